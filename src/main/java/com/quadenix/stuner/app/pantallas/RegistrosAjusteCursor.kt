package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableFloatState

/** mueve la FRACCIÓN del cursor un paso de 1/divisiones: hacia atrás sin bajar de 0, hacia
 *  adelante sin pasar de 1. */
internal val RegistrosAjusteCursor = { state: MutableFloatState, divisiones: Int, delta: Int ->
    val f2 = state.floatValue + delta * (1f / divisiones.toFloat())
    state.floatValue = if (delta < 0) (if (f2 < 0f) 0f else f2) else (if (f2 > 1f) 1f else f2)
}
