package com.quadenix.stuner.simulador;

/**
 * Estado en vivo del simulador.
 */
public final class MotorSimulado {
    
    /**
     * AFR emulado.
     */
    public double afr;
    
    /**
     * AFR objetivo.
     */
    public double afrObjetivo;
    
    public double ae;
    
    /**
     * Presión de aceite.
     */
    public double aceite;
    
    /**
     * Eficiencia volumétrica emulada.
     */
    public double ve;
    public double wue;
    public double gamma;
    public double avance;
    /**
     * MAP.
     */
    public double map;
    /**
     * TPS.
     */
    public double tps;
    /**
     * Temperatura del refrigerante.
     */
    public double clt;
    /**
     * Temperatura del aire de admisión.
     */
    public double iat;
    /**
     * PW inyectores.
     */
    public double pw;
    /**
     * RPM actuales.
     */
    public double rpm;
    public double tpsDot;
    public double rpmDot;
    /**
     * encendido, dfco and corteRpm are plain flags, and this class does not keep them consistent
     * with rpm or tps.
     */
    public boolean encendido;
    /**
     * Corte por desaceleración.
     */
    public boolean dfco;
    public boolean corteRpm;
    public double segundos;
    public double velocidad;
    public double soplo;
    public double bateria;
    public int marcha;
    
    /**
     * Every field starts at its Java default: 0.0, false, or 0 for marcha.
     */
    public MotorSimulado() {
        super();
    }
}
