package com.quadenix.stuner.app.tema;

import androidx.compose.ui.graphics.Color;

import kotlin.ULong;

/** Paleta de acento: tono base (b), claro (l) y oscuro (d). */
public final class Paleta {
    public final long b;
    public final long l;
    public final long d;

    public Paleta(long b, long l, long d) {
        this.b = b;
        this.l = l;
        this.d = d;
    }

    /**
     * Colors are compared by their raw packed bits.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Paleta)) {
            return false;
        }
        Paleta paleta = (Paleta) other;
        return ULong.equals_impl0(this.b, paleta.b) && ULong.equals_impl0(this.l, paleta.l) && ULong.equals_impl0(this.d, paleta.d);
    }

    /**
     * equals, hashCode and toString cover the same three fields. Keep them in step.
     */
    public int hashCode() {
        return (((Long.hashCode(this.b) * 31) + Long.hashCode(this.l)) * 31) + Long.hashCode(this.d);
    }

    public String toString() {
        return "Paleta(b=" + ((Object) Color.toString_impl(this.b)) + ", l=" + ((Object) Color.toString_impl(this.l)) + ", d=" + ((Object) Color.toString_impl(this.d)) + ")";
    }
}
