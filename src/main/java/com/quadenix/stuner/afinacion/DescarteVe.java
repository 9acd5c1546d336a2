/*
 * Fixed set of reasons a VE sample is thrown out. Each constant carries its display text and
 * returns it through getTexto, which is how the Kotlin interface's texto property is implemented.
 */
package com.quadenix.stuner.afinacion;

/** Motivos para descartar una muestra de la tabla VE. */
public enum DescarteVe implements Descarte {
    APAGADO("Motor apagado o arrancando"),
    FUERA("Fuera de los ejes de la tabla"),
    CALENTAMIENTO("Con enriquecimiento de calentamiento"),
    ACELERACION("Enriquecimiento por aceleración"),
    TRANSICION("Acelerador moviéndose"),
    CORTE("Corte de inyección"),
    SONDA("AFR fuera de lo creíble para la sonda"),
    INESTABLE("RPM o carga cambiando"),
    SONDA_QUIETA("La sonda no se mueve: congelada o desconectada");

    public final String texto;

    DescarteVe(String texto) {
        this.texto = texto;
    }

    @Override
    public String getTexto() {
        return this.texto;
    }
}
