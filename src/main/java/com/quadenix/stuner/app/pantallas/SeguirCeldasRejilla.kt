package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

/**
 * Mientras se sigue el punto de trabajo y la rejilla no se ve entera, cada punto nuevo mueve el
 * scroll hacia su celda ([TablaRejillaColector]), salvo con el dedo sobre la rejilla.
 */
internal suspend fun CoroutineScope.seguirCeldasRejilla(
    seguir: Boolean, toda: Boolean, punto: () -> Pair<Double, Double>?,
    scroll: ScrollState, xs: DoubleArray, celdaWpx: Float,
    scrollV: ScrollState, ny: Int, ys: DoubleArray, celdaHpx: Float, dedoAbajo: MutableState<Boolean>,
) {
    if (seguir && !toda) {
        // snapshotFlow reads punto() again on every snapshot change and drops equal consecutive
        // values, so a point that stays put triggers no new scroll step.
        snapshotFlow { punto() }.collect(TablaRejillaColector(scroll, xs, celdaWpx, scrollV, ny, ys, celdaHpx, dedoAbajo))
    }
}
