package com.quadenix.stuner.app.pantallas

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.avisos.AvisoApp

// Al soltar el arrastre: cierra el aviso si subió más de un tercio de su alto
// o si se lanzó hacia arriba más rápido que el umbral.
suspend fun deslizarParaCerrarAnimacion(
    dragY: MutableFloatState,
    altoCardPx: MutableIntState,
    velocidadY: Float,
    rapido: Float,
    animar: Boolean,
    app: EstadoApp,
    aviso: AvisoApp,
) {
    val duracionMs = 160
    // Rejected cards go 20% beyond their own height, so the whole card ends above its rest
    // position.
    val alturaRechazo = altoCardPx.intValue * 1.20f

    // A height of 0 never closes. Example: with height 300 the card closes above dragY -100, or on
    // an upward fling faster than rapido while above rest.
    val cerrar = altoCardPx.intValue > 0 && (
        dragY.floatValue < -altoCardPx.intValue / 3f ||
            (velocidadY < -rapido && dragY.floatValue < 0f))

    // With animation off, the card jumps straight to its final state.
    if (animar) {
        animate(
            initialValue = dragY.floatValue,
            targetValue = if (cerrar) -alturaRechazo else 0f,
            animationSpec = tween(
                durationMillis = duracionMs,
                easing = FastOutSlowInEasing,
            ),
        ) { valor, _ -> dragY.floatValue = valor }
    }

    // Closing waits for the exit animation to finish. Otherwise dragY resets to 0, with or without
    // animation.
    if (cerrar) app.cerrarAviso(aviso) else dragY.floatValue = 0f
}
