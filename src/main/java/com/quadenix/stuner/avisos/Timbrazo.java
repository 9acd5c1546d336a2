/*
 * Immutable value pairing a warning level with whether it should play sound and vibrate; equality
 * and hash use all three fields.
 */
package com.quadenix.stuner.avisos;

public final class Timbrazo {

    public final NivelAviso nivel;
    public final boolean sonido;
    public final boolean vibracion;

    public Timbrazo(NivelAviso nivel, boolean sonido, boolean vibracion) {
        this.nivel = nivel;
        this.sonido = sonido;
        this.vibracion = vibracion;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Timbrazo)) {
            return false;
        }
        Timbrazo timbrazo = (Timbrazo) obj;
        if (this.nivel != timbrazo.nivel || this.sonido != timbrazo.sonido || this.vibracion != timbrazo.vibracion) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines nivel, sonido and vibracion with multiplier 31; nivel contributes its enum
        // identity hash, so the result is stable only within one run.
        return Boolean.hashCode(this.vibracion) + (this.nivel.hashCode() * 31 + Boolean.hashCode(this.sonido)) * 31;
    }

    public final String toString() {
        return "Timbrazo(nivel=" + this.nivel + ", sonido=" + this.sonido + ", vibracion=" + this.vibracion + ")";
    }
}
