/*
 * Runs a change over a range of selected cells. With fewer than four cells it only shows a
 * warning. Otherwise it takes the bounding rectangle of the selection and hands it, with both axes
 * and the values, to panelCeldaAplicar through a TablaLambda34.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Tabla3D

/** Aplica el cambio al rectángulo que abarca la rejilla pintada. */
class TablaAplicarLambda(
    private val ejeX: DoubleArray, private val ejeY: DoubleArray,
    private val valores: DoubleArray, private val indice: Int,
    private val seleccion: Set<Celda>, private val app: EstadoApp,
    private val presionA: VistaPresion, private val tabla3d: Tabla3D,
    private val minimo: Double, private val maximo: Double,
) : () -> kotlin.Unit {
    override fun invoke() {
        // Hace falta un rango de al menos cuatro celdas.
        if (seleccion.size < 4) app.avisar("Elige un rango: arrastra el dedo sobre la tabla", null)
        else {
            // The bounds come from the extreme coordinates. For example, cells (1,2), (3,2), (1,5)
            // and (3,5) give x from 1 to 3 and y from 2 to 5.
            val inicioX = seleccion.minOf { it.x }
            val finX = seleccion.maxOf { it.x }
            val inicioY = seleccion.minOf { it.y }
            val finY = seleccion.maxOf { it.y }
            panelCeldaAplicar(
                seleccion, app, valores, presionA, tabla3d, minimo, maximo, indice, false,
                TablaLambda34(finX, inicioX, ejeX, finY, inicioY, ejeY, valores, indice),
            )
        }
    }
}
