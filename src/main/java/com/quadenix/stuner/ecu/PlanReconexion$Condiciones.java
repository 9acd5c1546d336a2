package com.quadenix.stuner.ecu;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;

/**
 * Lo que decide si se reconecta solo.
 */
public final class PlanReconexion$Condiciones {
    public final boolean encendida;
    public final boolean pausada;
    public final boolean equipoReal;
    public final boolean comprobado;
    public final boolean aLaVista;
    public final boolean vigilaAtras;

    public PlanReconexion$Condiciones(boolean encendida, boolean pausada, boolean equipoReal, boolean comprobado,
            boolean aLaVista, boolean vigilaAtras) {
        this.encendida = encendida;
        this.pausada = pausada;
        this.equipoReal = equipoReal;
        this.comprobado = comprobado;
        this.aLaVista = aLaVista;
        this.vigilaAtras = vigilaAtras;
    }

    /**
     * Value equality over all six flags. Any single difference makes two conditions unequal.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlanReconexion$Condiciones)) {
            return false;
        }
        PlanReconexion$Condiciones otras = (PlanReconexion$Condiciones) obj;
        return this.encendida == otras.encendida && this.pausada == otras.pausada
                && this.equipoReal == otras.equipoReal && this.comprobado == otras.comprobado
                && this.aLaVista == otras.aLaVista && this.vigilaAtras == otras.vigilaAtras;
    }

    public final int hashCode() {
        int m = ObjectListKt$$ExternalSyntheticOutline0.m(ObjectListKt$$ExternalSyntheticOutline0.m(ObjectListKt$$ExternalSyntheticOutline0.m(ObjectListKt$$ExternalSyntheticOutline0.m(ObjectListKt$$ExternalSyntheticOutline0.m(Boolean.hashCode(this.encendida)
                * 31, 31, this.pausada), 31, this.equipoReal), 31, this.comprobado), 31, this.aLaVista), 31, this.vigilaAtras);
        // Adds the hash of a soloDemostracion that is always false, as toString prints. Equal
        // flags still give equal hashes.
        return Boolean.hashCode(false) + m;
    }

    public final String toString() {
        // soloDemostracion has no field and is always printed as false.
        return "Condiciones(encendida=" + this.encendida + ", pausada=" + this.pausada + ", equipoReal=" + this.equipoReal
                + ", comprobado=" + this.comprobado + ", aLaVista=" + this.aLaVista + ", vigilaAtras=" + this.vigilaAtras
                + ", soloDemostracion=false)";
    }
}
