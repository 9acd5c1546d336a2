/*
 * Each mode carries texto, a fixed display label given in its constructor.
 */
package com.quadenix.stuner.app.tema;

public enum Modo {
    AFINACION("Afinación"),
    MONITOREO("Monitoreo"),
    PRUEBA("Prueba activa"),
    TABLERO("Solo dashboard"),
    SIN_CONEXION("Sin conexión");

    public final String texto;

    Modo(String texto) {
        this.texto = texto;
    }
}
