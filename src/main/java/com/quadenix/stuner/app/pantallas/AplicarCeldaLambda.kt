/*
 * Function object for the cell edit panel. It casts the incoming value to Double and wraps it in a
 * TablaLambda39 operation. It then passes that operation to panelCeldaAplicar, together with the
 * captured selection, state, value array, pressure view, table, limits and decimals.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Tabla3D

/** Aplica el valor escrito en el panel de edición de una celda. */
class AplicarCeldaLambda(
    private val seleccion: Set<*>, private val app: EstadoApp, private val valores: DoubleArray,
    private val presion: VistaPresion, private val tabla: Tabla3D,
    private val minimo: Double, private val maximo: Double, private val decimales: Int,
    private val classId: Int,
) : (Any?) -> Unit {
    override fun invoke(v: Any?) {
        // classId 0 builds the operation with code 2, and every other classId uses code 3;
        // otherwise the two branches are identical.
        when (classId) {
            0 -> {
                // A non-Double argument, including null, throws ClassCastException here.
                val valor = v as Double
                val operacion = TablaLambda39(valor, 2)
                panelCeldaAplicar(seleccion, app, valores, presion, tabla, minimo, maximo, decimales, true,
                    operacion)
            }
            else -> {
                val valor = v as Double
                val operacion = TablaLambda39(valor, 3)
                panelCeldaAplicar(seleccion, app, valores, presion, tabla, minimo, maximo, decimales, true,
                    operacion)
            }
        }
    }
}
