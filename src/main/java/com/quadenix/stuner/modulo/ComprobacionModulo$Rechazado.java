package com.quadenix.stuner.modulo;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;

/**
 * motivo compares by identity and detalle by content. Both must be non-null for hashCode, and
 * detalle for equals.
 */
public final class ComprobacionModulo$Rechazado extends ComprobacionModulo {
    public final ComprobacionModulo$Motivo motivo;
    public final String detalle;

    public ComprobacionModulo$Rechazado(ComprobacionModulo$Motivo motivo, String detalle) {
        this.motivo = motivo;
        this.detalle = detalle;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComprobacionModulo$Rechazado)) {
            return false;
        }
        ComprobacionModulo$Rechazado rechazado = (ComprobacionModulo$Rechazado) obj;
        return this.motivo == rechazado.motivo && this.detalle.equals(rechazado.detalle);
    }

    /**
     * The sentence is built from a fixed text and detalle only. motivo does not appear in it.
     */
    public final String getTexto() {
        return ObjectListKt$$ExternalSyntheticOutline0.m("Este módulo Bluetooth no es de NorteMotor (", this.detalle, ").");
    }

    public final int hashCode() {
        return this.detalle.hashCode() + (this.motivo.hashCode() * 31);
    }

    public final String toString() {
        return "Rechazado(motivo=" + this.motivo + ", detalle=" + this.detalle + ")";
    }
}
