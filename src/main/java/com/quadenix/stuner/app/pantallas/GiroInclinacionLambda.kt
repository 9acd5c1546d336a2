package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.FloatState
import androidx.compose.runtime.MutableState

/** Guarda el giro y la inclinación actuales como vista ajustada. */
internal class GiroInclinacionLambda(
    private val giro: FloatState,
    private val inclinacion: FloatState,
    private val vistaAjuste: MutableState<Pair<Float, Float>?>,
) : () -> Unit {
    override fun invoke() {
        // The pair is stored in the order (giro, inclinacion), and one assignment updates both
        // values together.
        vistaAjuste.value = giro.floatValue to inclinacion.floatValue
    }
}
