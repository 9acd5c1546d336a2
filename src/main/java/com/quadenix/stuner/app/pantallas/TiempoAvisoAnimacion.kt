package com.quadenix.stuner.app.pantallas

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.ui.geometry.Offset

/** El resorte de la lupa de texto (el de Compose es interno): umbral de 0,01 px por eje. */
private val MagnifierSpringSpec = SpringSpec(
    visibilityThreshold = Offset(Spring.DefaultDisplacementThreshold, Spring.DefaultDisplacementThreshold),
)

// Lleva el resto a cero de forma lineal, en proporción a la duración total (mínimo 1 ms).
suspend fun vaciarTiempoAviso(
    resto: Animatable<Float, AnimationVector1D>,
    duracionMs: Long,
) {
    // Example: resto 0.5 with duracionMs 4000 gives a 2000 ms run. The 1 ms floor covers resto 0
    // or values that truncate to 0.
    val ms = (resto.value * duracionMs).toInt().coerceAtLeast(1)
    resto.animateTo(0f, animationSpec = tween(
        durationMillis = ms,
        easing = LinearEasing,
    ))
}

/**
 * Springs resto to destino with the text magnifier's spring spec. A later animateTo on the same
 * Animatable cancels this one.
 */
suspend fun moverRestoTiempoAviso(
    resto: Animatable<Offset, AnimationVector2D>,
    destino: Offset,
) {
    resto.animateTo(
        targetValue = destino,
        animationSpec = MagnifierSpringSpec,
    )
}
