/*
 * Builds the enter and exit animation for the screen stack and the slide offset it uses. classId 0
 * turns an AnimatedContentTransitionScope into a transition: none when z is false, otherwise a 180
 * ms fade-in plus a 220 ms horizontal slide, paired with a 120 ms fade-out. Any other classId is
 * the offset function, where z holds the direction chosen by branch 0.
 */
package com.quadenix.stuner.app

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.togetherWith

import kotlin.Pair

internal class AppLambda4(
    private val classId: Int,
    private val z: Boolean,
) : kotlin.jvm.functions.Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any {
        return when (classId) {
            0 -> {
                val scope = p1 as AnimatedContentTransitionScope<*>
                if (!z) {
                    EnterTransition.None togetherWith ExitTransition.None
                } else {
                    // pila igual o más larga = entra desde la derecha; más corta = entra desde la izquierda
                    val avanza = ((scope.targetState as Pair<*, *>).second as Number).toInt() >=
                        ((scope.initialState as Pair<*, *>).second as Number).toInt()
                    fadeIn(
                        animationSpec = tween(180),
                    ) + slideInHorizontally(
                        animationSpec = tween(220),
                        initialOffsetX = AppLambda4(1, avanza) as (Int) -> Int,
                    ) togetherWith fadeOut(
                        animationSpec = tween(120),
                    )
                }
            }
            else -> {
                val entero = p1 as Int
                // Example: a width of 800 gives 100 when z is true, starting one eighth in from
                // the right, and -100 otherwise; integer division truncates.
                if (z) entero / 8 else -entero / 8
            }
        }
    }
}
