/*
 * Settings for the warm-up tuner, held as four fixed constants set by the no-argument constructor,
 * so every instance equals every other. Equality, hash and text cover all four fields.
 */
package com.quadenix.stuner.afinacion;

/** Opciones del afinador de la curva WUE. */
public final class OpcionesAutoWue {
    public final double desvioMax;
    public final double cambioMax;
    public final double pesoMin;
    public final double cambioTotalMax;

    public OpcionesAutoWue() {
        this.desvioMax = 0.25d;
        this.cambioMax = 0.1d;
        this.pesoMin = 5.0d;
        this.cambioTotalMax = 0.1d;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // Double.compare keeps NaN equal to itself, matching Double.hashCode.
            return (obj instanceof OpcionesAutoWue) && Double.compare(this.desvioMax, ((OpcionesAutoWue) obj).desvioMax) == 0 && Double.compare(this.cambioMax, ((OpcionesAutoWue) obj).cambioMax) == 0 && Double.compare(this.pesoMin, ((OpcionesAutoWue) obj).pesoMin) == 0 && Double.compare(this.cambioTotalMax, ((OpcionesAutoWue) obj).cambioTotalMax) == 0;
        }
        return true;
    }

    public int hashCode() {
        // Folds the fields with multiplier 31 in the order desvioMax, cambioMax, pesoMin,
        // cambioTotalMax, the same order equals checks them.
        return Double.hashCode(this.cambioTotalMax) + ((Double.hashCode(this.pesoMin) + ((Double.hashCode(this.cambioMax) + (Double.hashCode(this.desvioMax) * 31)) * 31)) * 31);
    }

    public String toString() {
        return "OpcionesAutoWue(desvioMax=" + this.desvioMax + ", cambioMax=" + this.cambioMax + ", pesoMin=" + this.pesoMin + ", cambioTotalMax=" + this.cambioTotalMax + ")";
    }
}
