/*
 * Immutable activation policy made of three values: whether it is mandatory, a number of grace
 * days, and whether it applies only with an ECU. equals, hashCode and toString all use these
 * three.
 */
package com.quadenix.stuner.cuenta;

public final class PoliticaActivacion {
    public final boolean obligatoria;
    public final int graciaDias;
    public final boolean soloConEcu;

    /**
     * The arguments start with graciaDias, unlike the field order, and the two booleans follow as
     * obligatoria and then soloConEcu, which callers must not swap.
     */
    public PoliticaActivacion(int graciaDias, boolean obligatoria, boolean soloConEcu) {
        this.obligatoria = obligatoria;
        this.graciaDias = graciaDias;
        this.soloConEcu = soloConEcu;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PoliticaActivacion)) {
            return false;
        }
        PoliticaActivacion activacion = (PoliticaActivacion) obj;
        if (this.obligatoria != activacion.obligatoria) {
            return false;
        }
        if (this.graciaDias != activacion.graciaDias) {
            return false;
        }
        return this.soloConEcu == activacion.soloConEcu;
    }

    @Override
    public final int hashCode() {
        // Computed as (hash(obligatoria) * 31 + graciaDias) * 31 + hash(soloConEcu), so objects
        // that are equal always share a hash.
        return Boolean.hashCode(this.soloConEcu) + (this.graciaDias + Boolean.hashCode(this.obligatoria) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "PoliticaActivacion(obligatoria=" + this.obligatoria + ", graciaDias=" + this.graciaDias
                + ", soloConEcu=" + this.soloConEcu + ")";
    }
}
