/*
 * When invoked, it checks in order that some cell is selected and that tuning mode is on. Only
 * then does it set app.hoja to a lambda that shows TablaLambda37, built from all the table's
 * arguments.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Tabla3D

/** Abre la hoja de la celda tocada; sin modo afinación, primero lo pide. */
class TablaHojaLambda(
    private val minimo: Double, private val maximo: Double, private val paso: Double,
    private val decimales: Int, private val columnas: Int, private val app: EstadoApp,
    private val celda: Celda?, private val presion: VistaPresion, private val tabla3d: Tabla3D,
    private val nombre: String, private val seleccion: Set<Celda>, private val valores: DoubleArray,
) : () -> kotlin.Unit {
    override fun invoke() {
        if (seleccion.isEmpty()) {
            app.avisar("Toca una celda primero", null)
        } else if (!app.enAfinacion) {
            // This branch only asks for tuning mode and does not open the sheet. The sheet opens
            // only on a later invocation made while enAfinacion is true.
            pedirAfinacion(app, false)
        } else {
            val contenido = TablaLambda37(
                minimo, maximo, paso, decimales, columnas,
                app, celda, presion, tabla3d, nombre, seleccion, valores,
            )
            app.hoja = { contenido() }
        }
    }
}
