/*
 * Immutable bundle of serie, cert bytes, a RetoActivacion, firma bytes and an fw string; both
 * arrays are kept by reference.
 */
package com.quadenix.stuner.modulo;

public final class FirmaActivacion {

    public final RetoActivacion reto;
    public final byte[] cert;
    public final byte[] firma;
    public final String serie;
    public final String fw;

    public FirmaActivacion(String serie, byte[] cert, RetoActivacion reto, byte[] firma, String fw) {
        // getClass on null throws NullPointerException, so reto and firma must be non-null; serie,
        // cert and fw may be null.
        reto.getClass();
        firma.getClass();
        this.serie = serie;
        this.cert = cert;
        this.reto = reto;
        this.firma = firma;
        this.fw = fw;
    }
}
