/*
 * Holds the VE auto-tuner settings: an axes set chosen by a flag bit, plus fixed thresholds that
 * no constructor argument can change. AutoVe keeps one instance, and its propuesta skips any cell
 * whose accumulated time is below pesoMin. Equality, hash and text cover all eight fields.
 */
package com.quadenix.stuner.afinacion;

import java.util.Set;

import kotlin.collections.EmptySet;

/** Opciones del afinador automático de la tabla VE. */
public final class OpcionesAutoVe {
    public final Set ejes;

    public final double tpsDotMax;
    public final double desvioMax;
    public final long retardoMs;
    public final long estabilidadMs;
    public final double cambioMax;
    public final double pesoMin;
    public final double cambioTotalMax;

    /**
     * Bit 0 of i replaces the given set with the empty set and ignores set. With i = 1, ejes is
     * empty even if set has items; with i = 0, it is set as passed, which then must not be null
     * for equals and hashCode.
     */
    public OpcionesAutoVe(Set set, int i) {
        this.ejes = (i & 1) != 0 ? EmptySet.INSTANCE : set;
        this.tpsDotMax = 30.0d;
        this.desvioMax = 0.25d;
        this.retardoMs = 120L;
        this.estabilidadMs = 300L;
        this.cambioMax = 0.1d;
        // With pesoMin at 5.0, a cell needs at least 5 units of summed dwell time before propuesta
        // divides suma by peso to get its mean λ.
        this.pesoMin = 5.0d;
        this.cambioTotalMax = 0.1d;
    }

    @Override
    public boolean equals(Object other) {
        boolean z;
        boolean z2;
        if (this != other) {
            if (other instanceof OpcionesAutoVe) {
                OpcionesAutoVe opciones = (OpcionesAutoVe) other;
                // Double.compare treats NaN as equal to itself, so equals stays consistent with
                // Double.hashCode.
                z2 = java.lang.Double.compare(this.tpsDotMax, opciones.tpsDotMax) == 0;
                if (!z2) return false;
                if (!this.ejes.equals(opciones.ejes)) return false;
                if (java.lang.Double.compare(this.desvioMax, opciones.desvioMax) != 0) return false;
                if (this.retardoMs != opciones.retardoMs) return false;
                if (this.estabilidadMs != opciones.estabilidadMs) return false;
                if (java.lang.Double.compare(this.cambioMax, opciones.cambioMax) != 0) return false;
                z = java.lang.Double.compare(this.pesoMin, opciones.pesoMin) == 0;
                if (!z) return false;
                z2 = java.lang.Double.compare(this.cambioTotalMax, opciones.cambioTotalMax) == 0;
                if (!z2) return false;
                return true;
            }
            return false;
        }
        z2 = true;
        return z2;
    }

    @Override
    public int hashCode() {
        int result = ejes.hashCode();
        result = 31 * result + java.lang.Double.hashCode(tpsDotMax);
        result = 31 * result + java.lang.Double.hashCode(desvioMax);
        result = 31 * result + java.lang.Long.hashCode(retardoMs);
        result = 31 * result + java.lang.Long.hashCode(estabilidadMs);
        result = 31 * result + java.lang.Double.hashCode(cambioMax);
        result = 31 * result + java.lang.Double.hashCode(pesoMin);
        return 31 * result + java.lang.Double.hashCode(cambioTotalMax);
    }

    @Override
    public String toString() {
        return "OpcionesAutoVe(ejes=" + ejes + ", tpsDotMax=" + tpsDotMax + ", desvioMax=" + desvioMax
                + ", retardoMs=" + retardoMs + ", estabilidadMs=" + estabilidadMs + ", cambioMax=" + cambioMax
                + ", pesoMin=" + pesoMin + ", cambioTotalMax=" + cambioTotalMax + ")";
    }
}
