/*
 * Immutable holder of five values; the four boxed Integer and Double fields can hold null, while
 * alternado is a primitive boolean and always has a value.
 */
package com.quadenix.stuner.app.pantallas;

public final class DatosEcu {

    public final Integer cilindros;
    public final Integer divider;
    public final boolean alternado;
    public final Double mezcla;
    public final Double actual;

    public DatosEcu(Integer cilindros, Integer divider, boolean alternado, Double mezcla, Double actual) {
        this.cilindros = cilindros;
        this.divider = divider;
        this.alternado = alternado;
        this.mezcla = mezcla;
        this.actual = actual;
    }
}
