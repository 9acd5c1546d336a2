/*
 * Immutable value for one VE table cell that AutoVe.propuesta emits when the cell's corrected
 * value moves at least half a point. fila is the load index and columna the rpm index. actual is
 * the working VE value, propuesta the target clamped to 0..255, and peso the accumulated dwell
 * time. Equality, hash and text cover all five fields.
 */
package com.quadenix.stuner.afinacion;

/** Celda de la tabla VE con su valor actual y el propuesto. */
public final class CeldaVe {
    public final int fila;
    public final int columna;
    public final double actual;
    public final double propuesta;
    public final double peso;

    public CeldaVe(int fila, int columna, double actual, double propuesta, double peso) {
        this.fila = fila;
        this.columna = columna;
        this.actual = actual;
        this.propuesta = propuesta;
        this.peso = peso;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CeldaVe)) return false;
        CeldaVe o = (CeldaVe) obj;
        if (this.fila != o.fila) return false;
        if (this.columna != o.columna) return false;
        // Double.compare, not ==, makes NaN equal to NaN and tells 0.0 from -0.0, which keeps
        // equals consistent with Double.hashCode below.
        if (java.lang.Double.compare(actual, o.actual) != 0) return false;
        if (java.lang.Double.compare(propuesta, o.propuesta) != 0) return false;
        if (java.lang.Double.compare(peso, o.peso) != 0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = java.lang.Integer.hashCode(fila);
        result = 31 * result + java.lang.Integer.hashCode(columna);
        result = 31 * result + java.lang.Double.hashCode(actual);
        result = 31 * result + java.lang.Double.hashCode(propuesta);
        result = 31 * result + java.lang.Double.hashCode(peso);
        return result;
    }

    @Override
    public String toString() {
        return "CeldaVe(fila=" + fila + ", columna=" + columna + ", actual=" + actual
                + ", propuesta=" + propuesta + ", peso=" + peso + ")";
    }
}
