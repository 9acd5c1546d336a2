/*
 * Immutable min, max and default value triple, with equality and hashing based on the exact bits
 * of each double; nothing here checks that min ≤ porDefecto ≤ max.
 */
package com.quadenix.stuner.ini;

public final class LimiteReferencia {
    public final double min;
    public final double max;
    public final double porDefecto;

    public LimiteReferencia(double min, double max, double porDefecto) {
        this.min = min;
        this.max = max;
        this.porDefecto = porDefecto;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LimiteReferencia)) {
            return false;
        }
        LimiteReferencia limiteReferencia = (LimiteReferencia) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hashes below.
        return Double.compare(this.min, limiteReferencia.min) == 0 && Double.compare(this.max, limiteReferencia.max) == 0 && Double.compare(this.porDefecto, limiteReferencia.porDefecto) == 0;
    }

    public final int hashCode() {
        int parcial = (Double.hashCode(this.min) * 31 + Double.hashCode(this.max)) * 31;
        long bits = Double.doubleToLongBits(this.porDefecto);
        // This folds the 64 bits of porDefecto the same way Double.hashCode does for min and max.
        return ((int) (bits ^ (bits >>> 32))) + parcial;
    }

    public final String toString() {
        return "LimiteReferencia(min=" + this.min + ", max=" + this.max + ", porDefecto=" + this.porDefecto + ")";
    }
}
