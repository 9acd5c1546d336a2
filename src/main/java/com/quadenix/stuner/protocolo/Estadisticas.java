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

    /** Vuelve todo a cero, como al empezar; la próxima respuesta inicia de nuevo la latencia. */
    public void reiniciar() {
        bytesEnviados = 0;
        bytesRecibidos = 0;
        latenciaPromedioMs = 0.0;
        peticiones = 0;
        rechazos = 0;
        reintentos = 0;
        respuestas = 0;
        sinRespuesta = 0;
        tramasDanadas = 0;
    }
}
