/*
 * Immutable holder of a name, an explanation and a function that turns any value into a summary
 * string.
 */
package com.quadenix.stuner.app.pantallas;

import kotlin.jvm.functions.Function1;

public final class TextoFiltro {
    public final Function1<Object, String> resumen;
    public final String nombre;
    public final String explica;

    public TextoFiltro(Function1<Object, String> resumen, String nombre, String explica) {
        this.resumen = resumen;
        this.nombre = nombre;
        this.explica = explica;
    }
}
