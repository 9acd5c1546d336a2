package com.quadenix.stuner.app.pantallas

import android.os.VibrationEffect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.tablero.AjusteShift
import com.quadenix.stuner.tablero.CortesRpm
import com.quadenix.stuner.tablero.OrigenShift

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

/**
 * El estado del shift light con la lectura [vivos]: los cortes de la ECU (soft y hard, del tune),
 * el punto según el origen elegido, si se pasó del punto y la fase del parpadeo (5 por segundo).
 */
@Composable
fun rememberEstadoShift(app: EstadoApp, vivos: DatosVivos?): EstadoShift {
    val ajuste = app.tablero.shift
    val rpm = vivos?.valorOrDefault(0.0, "rpm") ?: 0.0
    // Sin tune cargado los cortes no se conocen.
    val conTune = app.sesion.definicion != null && app.sesion.contexto != null
    val soft = if (conTune) runCatching { CortesRpm.softCut(TableroLambda44(app, 0)) }.getOrNull() else null
    val hard = if (conTune) runCatching {
        CortesRpm.hardCut(TableroLambda44(app, 1), TableroLambda44(app, 2), vivos?.valores?.get("coolant"))
    }.getOrNull() else null
    val punto = when (ajuste.origen) {
        OrigenShift.SOFT_CUT -> soft?.let { it - ajuste.antes }
        OrigenShift.HARD_CUT -> hard?.let { it - ajuste.antes }
        OrigenShift.A_MANO -> ajuste.aMano
    }
    val enShift = punto != null && rpm >= punto
    val transcurrido = remember { mutableLongStateOf(0L) }
    LaunchedEffect(enShift, ajuste) { estadoShiftLoop(enShift, ajuste, app, transcurrido) }
    val encendido = enShift && (transcurrido.longValue / 100L) % 2L == 0L
    return EstadoShift(punto, soft, hard, ajuste.ledsDesde, enShift, encendido, ajuste.pantallaCompleta)
}
