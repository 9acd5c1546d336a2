package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

/**
 * Mientras se sigue al dedo y la rejilla no se ve entera, cada punto nuevo mueve el scroll hacia
 * la celda que queda bajo el dedo.
 */
internal suspend fun CoroutineScope.seguirCeldasRejilla(
    seguir: Boolean, toda: Boolean, punto: () -> Offset?,
    scroll: ScrollState, xs: DoubleArray, celdaWpx: Float,
    scrollV: ScrollState, ny: Int, ys: DoubleArray, celdaHpx: Float, dedoAbajo: MutableState<Offset?>,
) {
    if (seguir && !toda) {
        // snapshotFlow reads punto() again on every snapshot change and drops equal consecutive
        // values, so a finger held still triggers no new scroll step.
        snapshotFlow { punto() }.collect { p ->
            seguimientoCelda(p, scroll, xs, celdaWpx, scrollV, ny, ys, celdaHpx, dedoAbajo)
        }
    }
}
