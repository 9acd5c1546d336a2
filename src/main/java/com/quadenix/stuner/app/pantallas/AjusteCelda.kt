/*
 * Serves as a step action for one cell. It moves valores[indice] by one paso, clamps the result,
 * converts it with presion.aEcu and sends it through app.cambiar under the arreglo's name.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Arreglo

/** Resta (disminuir) o suma (aumentar) un paso a la celda indicada. */

class AjusteCelda(
    private val app: EstadoApp,
    private val arreglo: Arreglo,
    private val indice: Int,
    private val presion: VistaPresion,
    private val valores: DoubleArray,
    private val paso: Double,
    private val minimo: Double,
    private val maximo: Double,
    private val tipo: Int
) : () -> Unit {
    override fun invoke() {
        when (tipo) {
            // Clamping happens before aEcu, so minimo and maximo apply in the units of valores.
            // For example, value 1.0 with paso 0.5 and minimo 0.8 gives 0.8.
            0 -> app.cambiar(arreglo.nombre, indice, presion.aEcu((valores[indice] - paso).coerceIn(minimo, maximo)))
            else -> app.cambiar(arreglo.nombre, indice, presion.aEcu((valores[indice] + paso).coerceIn(minimo, maximo)))
        }
    }
}
