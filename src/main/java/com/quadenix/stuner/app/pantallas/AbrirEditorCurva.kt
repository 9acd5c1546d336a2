/*
 * Serves as a tap action for a curve point. Outside tuning mode it calls pedirAfinacion with false
 * and leaves the sheet alone. In tuning mode it sets app.hoja to a composable that shows
 * EditorPunto with the captured index, values, limits and pressure view.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.DefinicionIni

/**
 * Abre el editor del punto tocado; fuera de afinación pide entrar
 * en ella primero.
 */

class AbrirEditorCurva(
    private val app: EstadoApp,
    private val indice: Int,
    private val valores: DoubleArray,
    private val titulo: String,
    private val minimo: Double,
    private val maximo: Double,
    private val paso: Double,
    private val decimales: Int,
    private val ini: DefinicionIni,
    private val arreglo: Arreglo,
    private val presion: VistaPresion
) : () -> Unit {
    override fun invoke() {
        // Unlike SeleccionarPunto, this changes no selection state, so the highlighted point stays
        // where it was.
        if (!app.enAfinacion) {
            pedirAfinacion(app, false)
        } else {
            app.hoja = { EditorPunto(app, indice, valores, titulo, minimo, maximo, paso, decimales, ini, arreglo, presion) }
        }
    }
}
