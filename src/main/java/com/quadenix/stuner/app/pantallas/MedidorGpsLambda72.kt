/*
 * When invoked, launches TareaAbrirSinEcu in the given coroutine scope over the graphics layer,
 * with an EstadoAppLambda4 action built from the app state. The action's code is 25 when n is 0
 * and 19 otherwise.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.graphics.layer.GraphicsLayer
import com.quadenix.stuner.app.EstadoAppLambda4
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.TareaAbrirSinEcu

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lanza en el scope la tarea sobre la capa gráfica, con una acción de EstadoApp según el tipo. */
class MedidorGpsLambda72(private val app: EstadoApp, private val scope: CoroutineScope, private val capa: GraphicsLayer, private val n: Int) : Function0<Unit> {
    override fun invoke() {
        // Any n other than 0, including negative values, takes the else branch.
        when (n) {
            0 -> {
                val act = EstadoAppLambda4(app, 25)
                scope.launch(block = TareaAbrirSinEcu(app, capa, act, null))
            }
            else -> {
                val act = EstadoAppLambda4(app, 19)
                scope.launch(block = TareaAbrirSinEcu(app, capa, act, null))
            }
        }
    }
}
