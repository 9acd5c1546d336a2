package com.quadenix.stuner.ini;

import kotlin.jvm.functions.Function0;

/**
 * Una fuente de INI: su firma, de dónde viene, un nombre para mostrar
 * y cómo leer su texto.
 */
public final class FuenteIni {
    public final String firma;
    public final OrigenIni origen;
    /** Etiqueta corta para el menú. */
    public final String nombre;
    /** Lee el texto al usarse. */
    public final Function0 leer;

    public FuenteIni(String firma, OrigenIni origen, String nombre, Function0 leer) {
        this.firma = firma;
        this.origen = origen;
        this.nombre = nombre;
        // leer is only stored here, not called, so the text is read only when someone invokes it.
        this.leer = leer;
    }
}
