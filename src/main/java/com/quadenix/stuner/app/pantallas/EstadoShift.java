/*
 * Immutable holder of seven values set once in the constructor: punto, soft and hard are boxed
 * Doubles that may be null, while desde is a primitive double and the three flags are plain
 * booleans.
 */
package com.quadenix.stuner.app.pantallas;

public final class EstadoShift {
    public final Double punto;
    public final Double soft;
    public final Double hard;
    public final double desde;
    public final boolean enShift;
    public final boolean encendido;
    public final boolean pantallaCompleta;

    public EstadoShift(Double punto, Double soft, Double hard, double desde, boolean enShift, boolean encendido, boolean pantallaCompleta) {
        this.punto = punto;
        this.soft = soft;
        this.hard = hard;
        this.desde = desde;
        this.enShift = enShift;
        this.encendido = encendido;
        this.pantallaCompleta = pantallaCompleta;
    }
}
