package com.quadenix.stuner.app.pantallas;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;
import androidx.compose.ui.graphics.Color;

import kotlin.ULong;

/**
 * Value type pairing two colors, held as packed longs, with a name.
 */
public final class TintaTabla {
    public final long halo;
    public final String nombre;
    public final long tinta;

    public TintaTabla(long tinta, long halo, String nombre) {
        this.tinta = tinta;
        this.halo = halo;
        this.nombre = nombre;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TintaTabla)) {
            return false;
        }
        TintaTabla tintaTabla = (TintaTabla) obj;
        // Colors compare as raw unsigned bits, so two colors are equal only if their packed values
        // match exactly.
        return ULong.equals_impl0(this.tinta, tintaTabla.tinta) && ULong.equals_impl0(this.halo, tintaTabla.halo) && this.nombre.equals(tintaTabla.nombre);
    }

    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects hash alike. nombre
        // must be non-null.
        return this.nombre.hashCode() + ObjectListKt$$ExternalSyntheticOutline0.m(Long.hashCode(this.tinta) * 31, 31, this.halo);
    }

    public final String toString() {
        return ObjectListKt$$ExternalSyntheticOutline0.m(ObjectListKt$$ExternalSyntheticOutline0.m_3("TintaTabla(tinta=",
                Color.toString_impl(this.tinta), ", halo=", Color.toString_impl(this.halo), ", nombre="), this.nombre, ")");
    }
}
