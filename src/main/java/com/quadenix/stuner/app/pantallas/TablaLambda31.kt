/*
 * Handles the tap that starts a percentage change on the selected table cells. It warns when
 * nothing is selected and asks for tuning mode when that is off; otherwise it opens the percentage
 * editor sheet built by TablaLambda38.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Tabla3D

internal class TablaLambda31(
    private val min: Double,
    private val max: Double,
    private val cols: Int,
    private val app: EstadoApp,
    private val presion: VistaPresion,
    private val tabla: Tabla3D,
    private val seleccion: Set<Celda>,
    private val valores: DoubleArray,
) : () -> Unit {
    override fun invoke(): Unit {
        if (seleccion.isEmpty()) {
            app.avisar("Toca una celda primero", null)
            return
        }
        if (!app.enAfinacion) {
            pedirAfinacion(app, false)
            return
        }
        app.hoja = { TablaLambda38(min, max, cols, app, presion, tabla, seleccion, valores)() }
    }
}
