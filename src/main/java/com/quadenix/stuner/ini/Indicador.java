/*
 * Immutable holder pairing an Expresion condition with two strings and a list of colours, with
 * value-style equals, hashCode and toString. The list is kept by the reference passed in, so later
 * changes to it by the caller show through colores and alter the equals and hashCode results.
 */
package com.quadenix.stuner.ini;

import java.util.ArrayList;

public final class Indicador {
    public final Expresion condicion;
    public final String apagado;
    public final String encendido;
    public final ArrayList<String> colores;

    public Indicador(Expresion condicion, String apagado, String encendido, ArrayList<String> colores) {
        this.condicion = condicion;
        this.apagado = apagado;
        this.encendido = encendido;
        this.colores = colores;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Indicador)) {
            return false;
        }
        Indicador indicador = (Indicador) obj;
        // condicion is compared by reference, so two Indicador built from distinct Expresion
        // objects are not equal even if those objects are equal; apagado, encendido and colores
        // must be non-null or this throws.
        return this.condicion == indicador.condicion && this.apagado.equals(indicador.apagado) && this.encendido.equals(indicador.encendido) && this.colores.equals(indicador.colores);
    }

    public final int hashCode() {
        return this.colores.hashCode() + (((this.condicion.hashCode() * 31 + this.apagado.hashCode()) * 31 + this.encendido.hashCode()) * 31);
    }

    public final String toString() {
        return "Indicador(condicion=" + this.condicion + ", apagado=" + this.apagado + ", encendido=" + this.encendido + ", colores=" + this.colores + ")";
    }
}
