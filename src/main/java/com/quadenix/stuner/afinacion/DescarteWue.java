/*
 * Discard reasons for warm-up samples, each returning its display text through getTexto for the
 * Descarte interface. AutoWue keys its _descartes map by these constants.
 */
package com.quadenix.stuner.afinacion;

/** Motivos para descartar una muestra de la curva de calentamiento (WUE). */
public enum DescarteWue implements Descarte {
    APAGADO("Motor apagado o arrancando"),
    CALIENTE("Motor caliente: ya no hay calentamiento"),
    ACELERACION("Enriquecimiento por aceleración"),
    CORTE("Corte de inyección"),
    SONDA("AFR fuera de lo creíble para la sonda"),
    SONDA_QUIETA("La sonda no se mueve: congelada o desconectada");

    public final String texto;

    DescarteWue(String texto) {
        this.texto = texto;
    }

    @Override
    public String getTexto() {
        return texto;
    }
}
