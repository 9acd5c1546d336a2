/*
 * Immutable record of a key name, the publica byte array kept by reference, and the prueba flag.
 */
package com.quadenix.stuner.modulo;

public final class LlaveFabrica {
    public final String nombre;
    public final byte[] publica;
    public final boolean prueba;

    public LlaveFabrica(String nombre, byte[] publica, boolean prueba) {
        this.nombre = nombre;
        this.publica = publica;
        this.prueba = prueba;
    }
}
