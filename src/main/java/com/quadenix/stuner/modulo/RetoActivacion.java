/*
 * Immutable holder of three values fixed once in the constructor: reto, pase and the millisecond
 * value venceMs.
 */
package com.quadenix.stuner.modulo;

public final class RetoActivacion {

    public final String reto;
    public final String pase;
    public final long venceMs;

    public RetoActivacion(String reto, String pase, long venceMs) {
        this.reto = reto;
        this.pase = pase;
        this.venceMs = venceMs;
    }
}
