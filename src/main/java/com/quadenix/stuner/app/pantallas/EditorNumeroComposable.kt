/*
 * Prepares the numeric editor for one element of a constant. It converts the limits and the step
 * into the pressure view's display units, then passes them to EditorNumero with a remembered
 * callback that converts an edited value back with presion.aEcu and writes it through app.cambiar.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Constante
import com.quadenix.stuner.ini.Escalar
import kotlin.math.abs

class EditorNumeroComposable(private val app: EstadoApp, private val titulo: String, private val valor: Double, private val unidad: String, private val presion: VistaPresion, private val minimo: Double, private val maximo: Double, private val constante: Constante, private val ecu: ContextoEcu, private val decimales: Int, private val ayuda: String?, private val soloLectura: Boolean, private val indice: Int) {
    @Composable
    operator fun invoke() {
        run {
            val mMin = presion.mostrar(minimo)
            val mMax = presion.mostrar(maximo)
            // Only Escalar and Arreglo carry a scale; any other constant uses 1.0.
            val magnitud = when (val actual = constante) {
                is Escalar -> abs(actual.escala.valor(ecu))
                is Arreglo -> abs(actual.escala.valor(ecu))
                else -> 1.0
            }
            // For example, a factor of 2.0 and a scale that evaluates to -0.1 give an escala of
            // 0.2, because the magnitude is taken as an absolute value.
            val escala = presion.factor * magnitud
            val equivalencia = presion.equivalencia
            // The callback is rebuilt only when app, constante, indice or presion change.
            val recordado = remember(app, constante, indice, presion) {
                { v: Double -> app.cambiar(constante.nombre, indice, presion.aEcu(v)) }
            }
            EditorNumero(
                app, titulo, valor, unidad, mMin, mMax, escala, decimales, ayuda, soloLectura,
                equivalencia,
                recordado
            )
        }
    }
}
