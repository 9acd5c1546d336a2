/*
 * A stored click handler that captures the numeric editor's arguments and hands them to
 * abrirNumero when invoked, with the element index fixed rather than supplied by the caller.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.Constante

// Abre el editor numérico de la constante en el índice 0.
class AbrirNumeroSinIndice(
    private val app: EstadoApp,
    private val ecu: ContextoEcu,
    private val constante: Constante,
    private val etiqueta: String,
    private val minimo: Double,
    private val unidad: String,
    private val decimales: Int,
    private val ayuda: String,
    private val editable: Boolean,
    private val presion: VistaPresion,
) : () -> Unit {
    override fun invoke() {
        // This is the same call as AbrirNumeroConIndice built with indice = 0.
        abrirNumero(app, ecu, constante, 0, etiqueta, minimo, unidad, decimales, ayuda, editable, presion)
    }
}
