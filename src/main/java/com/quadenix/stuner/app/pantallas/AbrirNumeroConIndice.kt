/*
 * A stored click handler that captures every argument of the numeric editor when built and
 * forwards them unchanged to abrirNumero each time it is invoked, so a no-argument function type
 * can open the editor on a chosen element of a constant.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.Constante

// Abre el editor numérico de la constante en el índice dado.
class AbrirNumeroConIndice(
    private val app: EstadoApp,
    private val ecu: ContextoEcu,
    private val constante: Constante,
    private val indice: Int,
    private val etiqueta: String,
    private val minimo: Double,
    private val unidad: String,
    private val decimales: Int,
    private val ayuda: String,
    private val editable: Boolean,
    private val presion: VistaPresion,
) : () -> Unit {
    override fun invoke() {
        abrirNumero(app, ecu, constante, indice, etiqueta, minimo, unidad, decimales, ayuda, editable, presion)
    }
}
