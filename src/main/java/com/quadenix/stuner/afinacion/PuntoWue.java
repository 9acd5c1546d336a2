/*
 * Immutable value for one warm-up curve point that AutoWue.propuesta emits. indice is the position
 * on the temperature axis, never the last one, and temperatura is that axis value. actual is the
 * working WUE value, propuesta the target clamped to 100..255 and differing by at least 0.5, and
 * peso the accumulated dwell time, at least 5. Equality, hash and text cover all five fields.
 */
package com.quadenix.stuner.afinacion;

/** Punto de la curva WUE con su valor actual y el propuesto. */
public final class PuntoWue {
    public final int indice;
    public final double temperatura;
    public final double actual;
    public final double propuesta;
    public final double peso;

    public PuntoWue(int indice, double temperatura, double actual, double propuesta, double peso) {
        this.indice = indice;
        this.temperatura = temperatura;
        this.actual = actual;
        this.propuesta = propuesta;
        this.peso = peso;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PuntoWue)) return false;
        PuntoWue o = (PuntoWue) obj;
        if (this.indice != o.indice) return false;
        // Double.compare, not ==, so NaN fields compare equal and 0.0 differs from -0.0, in line
        // with Double.hashCode.
        if (java.lang.Double.compare(temperatura, o.temperatura) != 0) return false;
        if (java.lang.Double.compare(actual, o.actual) != 0) return false;
        if (java.lang.Double.compare(propuesta, o.propuesta) != 0) return false;
        if (java.lang.Double.compare(peso, o.peso) != 0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = java.lang.Integer.hashCode(indice);
        result = 31 * result + java.lang.Double.hashCode(temperatura);
        result = 31 * result + java.lang.Double.hashCode(actual);
        result = 31 * result + java.lang.Double.hashCode(propuesta);
        result = 31 * result + java.lang.Double.hashCode(peso);
        return result;
    }

    @Override
    public String toString() {
        return "PuntoWue(indice=" + indice + ", temperatura=" + temperatura + ", actual=" + actual
                + ", propuesta=" + propuesta + ", peso=" + peso + ")";
    }
}
