/*
 * Value holding a burn step description and its completed fraction, compared and hashed by both
 * fields.
 */
package com.quadenix.stuner.ecu;

/**
 * Cuánto se lleva de una quemada y en qué anda.
 */
public final class ProgresoQuemado {
    public final String paso;
    public final float fraccion;

    public ProgresoQuemado(float fraccion, String paso) {
        this.paso = paso;
        this.fraccion = fraccion;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ProgresoQuemado)) {
                return false;
            }
            ProgresoQuemado otro = (ProgresoQuemado) obj;
            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches Float.hashCode below.
            return this.paso.equals(otro.paso) && Float.compare(this.fraccion, otro.fraccion) == 0;
        }
        return true;
    }

    public final int hashCode() {
        // A null paso makes both equals and hashCode throw.
        return Float.hashCode(this.fraccion) + this.paso.hashCode() * 31;
    }

    public final String toString() {
        return "ProgresoQuemado(paso=" + this.paso + ", fraccion=" + this.fraccion + ")";
    }
}
