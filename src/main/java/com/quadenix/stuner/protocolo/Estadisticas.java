package com.quadenix.stuner.protocolo;

/**
 * Public mutable counters. Every field starts at zero, and the latency starts at 0.0.
 */
public final class Estadisticas {
    public long bytesEnviados;
    public long bytesRecibidos;
    public double latenciaPromedioMs;
    public long peticiones;
    public long rechazos;
    public long reintentos;
    public long respuestas;
    public long sinRespuesta;
    public long tramasDanadas;
}
