/*
 * Applies the chosen number to the selected cells through panelCeldaAplicar. Both branches pass
 * the same arguments and differ only in the second argument of TablaLambda39.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Tabla3D

/** Aplica a la selección un cambio con el número elegido; la variante decide cuál. */
class TablaAplicarValorLambda(
    private val numero: Double, private val seleccion: Set<Celda>,
    private val app: EstadoApp, private val valores: DoubleArray,
    private val presionA: VistaPresion, private val tabla3d: Tabla3D,
    private val minimo: Double, private val maximo: Double, private val indice: Int,
    private val variante: Int,
) : () -> kotlin.Unit {
    override fun invoke() {
        // Variant 0 builds TablaLambda39 with 1, and every other variant, negative ones included,
        // builds it with 0.
        when (variante) {
            0 -> panelCeldaAplicar(seleccion, app, valores, presionA, tabla3d, minimo, maximo, indice, false, TablaLambda39(numero, 1))
            else -> panelCeldaAplicar(seleccion, app, valores, presionA, tabla3d, minimo, maximo, indice, false, TablaLambda39(numero, 0))
        }
    }
}
