package com.quadenix.stuner.app.pantallas

import android.os.VibrationEffect

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.withFrameMillis

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.tablero.AjusteShift

/**
 * Cuenta los milisegundos desde que empezó el shift (0 si no hay shift) y,
 * si el ajuste lo pide, vibra como mucho una vez por segundo.
 */
private suspend fun estadoShiftLoop(
    enShift: Boolean, ajuste: AjusteShift, app: EstadoApp,
    transcurrido: MutableLongState,
) {
    // Reset on every restart, so leaving shift shows 0.
    transcurrido.longValue = 0L
    if (!enShift) return
    val inicio = withFrameMillis { it }
    // Starting at -10 000 makes the first frame vibrate immediately.
    var ultimoClic = -10_000L
    while (true) {
        val frameMs = withFrameMillis { it }
        val t = frameMs - inicio
        transcurrido.longValue = t
        if (ajuste.vibrar && t - ultimoClic >= 1_000) {
            val plataforma = app.plataforma
            // A vibrator failure is swallowed so the frame loop keeps counting.
            runCatching {
                plataforma.vibrador().vibrate(VibrationEffect.createOneShot(150L, -1))
            }
            ultimoClic = t
        }
    }
}
