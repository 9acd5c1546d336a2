package com.quadenix.stuner.app.tema;

import androidx.compose.ui.graphics.Color;

import kotlin.ULong;

/** Colores semánticos del tema, como valores empaquetados de Color. */
public final class Colores {
    public final long fondo;
    public final long panelArriba;
    public final long panelAbajo;
    public final long fila;
    public final long baldosa;
    public final long texto;
    public final long textoSuave;
    public final long tenue;
    public final long apagado;
    public final long linea;
    public final long vacio;
    public final boolean oscuro;
    public final long ambarTexto;

    /**
     * Twelve of the thirteen parameters are longs, so swapping two of them still compiles and
     * silently swaps colors. Keep the call sites in this order.
     */
    public Colores(long fondo, long panelArriba, long panelAbajo, long fila, long baldosa, long texto, long textoSuave, long tenue, long apagado, long linea, long vacio, boolean oscuro, long ambarTexto) {
        this.fondo = fondo;
        this.panelArriba = panelArriba;
        this.panelAbajo = panelAbajo;
        this.fila = fila;
        this.baldosa = baldosa;
        this.texto = texto;
        this.textoSuave = textoSuave;
        this.tenue = tenue;
        this.apagado = apagado;
        this.linea = linea;
        this.vacio = vacio;
        this.oscuro = oscuro;
        this.ambarTexto = ambarTexto;
    }

    /**
     * ULong.equals_impl0 compares the raw packed bits of each color. oscuro is compared as a plain
     * boolean.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Colores)) {
            return false;
        }
        Colores colores = (Colores) other;
        return ULong.equals_impl0(this.fondo, colores.fondo) && ULong.equals_impl0(this.panelArriba, colores.panelArriba) && ULong.equals_impl0(this.panelAbajo, colores.panelAbajo) && ULong.equals_impl0(this.fila, colores.fila) && ULong.equals_impl0(this.baldosa, colores.baldosa) && ULong.equals_impl0(this.texto, colores.texto) && ULong.equals_impl0(this.textoSuave, colores.textoSuave) && ULong.equals_impl0(this.tenue, colores.tenue) && ULong.equals_impl0(this.apagado, colores.apagado) && ULong.equals_impl0(this.linea, colores.linea) && ULong.equals_impl0(this.vacio, colores.vacio) && this.oscuro == colores.oscuro && ULong.equals_impl0(this.ambarTexto, colores.ambarTexto);
    }

    /**
     * Every field takes part in equals, hashCode and toString. A new field must be added to all
     * three and to the constructor, or equal objects could hash differently.
     */
    public int hashCode() {
        return (((((((((((((((((((((((Long.hashCode(this.fondo) * 31) + Long.hashCode(this.panelArriba)) * 31) + Long.hashCode(this.panelAbajo)) * 31) + Long.hashCode(this.fila)) * 31) + Long.hashCode(this.baldosa)) * 31) + Long.hashCode(this.texto)) * 31) + Long.hashCode(this.textoSuave)) * 31) + Long.hashCode(this.tenue)) * 31) + Long.hashCode(this.apagado)) * 31) + Long.hashCode(this.linea)) * 31) + Long.hashCode(this.vacio)) * 31) + Boolean.hashCode(this.oscuro)) * 31) + Long.hashCode(this.ambarTexto);
    }

    /**
     * Colors print through Color.toString_impl instead of as raw longs.
     */
    public String toString() {
        return "Colores(fondo=" + ((Object) Color.toString_impl(this.fondo)) + ", panelArriba=" + ((Object) Color.toString_impl(this.panelArriba)) + ", panelAbajo=" + ((Object) Color.toString_impl(this.panelAbajo)) + ", fila=" + ((Object) Color.toString_impl(this.fila)) + ", baldosa=" + ((Object) Color.toString_impl(this.baldosa)) + ", texto=" + ((Object) Color.toString_impl(this.texto)) + ", textoSuave=" + ((Object) Color.toString_impl(this.textoSuave)) + ", tenue=" + ((Object) Color.toString_impl(this.tenue)) + ", apagado=" + ((Object) Color.toString_impl(this.apagado)) + ", linea=" + ((Object) Color.toString_impl(this.linea)) + ", vacio=" + ((Object) Color.toString_impl(this.vacio)) + ", oscuro=" + this.oscuro + ", ambarTexto=" + ((Object) Color.toString_impl(this.ambarTexto)) + ")";
    }
}
