package com.quadenix.stuner.app.pantallas;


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
        return this.tinta == tintaTabla.tinta && this.halo == tintaTabla.halo && this.nombre.equals(tintaTabla.nombre);
    }

    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects hash alike. nombre
        // must be non-null.
        return this.nombre.hashCode() + (Long.hashCode(this.tinta) * 31 + Long.hashCode(this.halo)) * 31;
    }

    public final String toString() {
        return "TintaTabla(tinta=" + Long.toHexString(this.tinta) + ", halo=" + Long.toHexString(this.halo) + ", nombre=" + this.nombre + ")";
    }
}
