/*
 * Equality and hashing use all three fields, so two instances with equal colors and name are
 * interchangeable as map keys or set members.
 */
package com.quadenix.stuner.app.pantallas;

import androidx.compose.ui.graphics.Color;

/**
 * Value type pairing two colors with a name.
 */
public final class TintaTabla {
    public final Color halo;
    public final String nombre;
    public final Color tinta;

    public TintaTabla(Color tinta, Color halo, String nombre) {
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
        return this.tinta.equals(tintaTabla.tinta) && this.halo.equals(tintaTabla.halo) && this.nombre.equals(tintaTabla.nombre);
    }

    public final int hashCode() {
        // Combines the fields as (tinta × 31 + halo) × 31 + nombre, which stays consistent with
        // equals because it uses the same three fields.
        return this.nombre.hashCode() + (this.tinta.hashCode() * 31 + this.halo.hashCode()) * 31;
    }

    public final String toString() {
        return "TintaTabla(tinta=" + this.tinta + ", halo=" + this.halo + ", nombre=" + this.nombre + ")";
    }
}
