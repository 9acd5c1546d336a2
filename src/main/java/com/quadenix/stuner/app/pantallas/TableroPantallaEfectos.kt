package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.CanalesApp
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.ecu.DatosVivos

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Acumula los últimos 30 s de rpm y del canal del medidor grande. */
private fun actualizarHistorias(
    historiaRpm: MutableList<Pair<Long, Double>>,
    tablero: PaginaTablero,
    historiaGrande: MutableList<Pair<Long, Double>>,
    estado: State<DatosVivos?>,
) {
    estado.value?.let { v ->
        val t = v.instanteMs
        historiaRpm.add(t to v.o(0.0, "rpm"))
        // Keeps samples within 30 s of the newest one. With t = 40 000, anything before 10 000 is
        // dropped, and a sample exactly 30 s old stays.
        while (historiaRpm.isNotEmpty() && t - historiaRpm.first().first > 30_000) historiaRpm.removeAt(0)
        tablero.grande?.let { g ->
            CanalesApp.valor(v, g.canal)?.let { historiaGrande.add(t to it.toDouble()) }
        }
        // Trimmed even when no value was added, so the history still ages out when there is no big
        // gauge or its channel has no value.
        while (historiaGrande.isNotEmpty() && t - historiaGrande.first().first > 30_000) historiaGrande.removeAt(0)
    }
}

/** Lanza en [scope] la acción pendiente sobre [app]. */
private fun lanzarMutacion(
    app: EstadoApp,
    scope: CoroutineScope,
    accion: MutableState<(suspend EstadoApp.() -> Unit)?>,
    pendiente: MutableState<Boolean>,
) {
    scope.launch {
        // Read inside the coroutine. If there is no action, nothing runs and pendiente is left as
        // it was.
        val accionActual = accion.value ?: return@launch
        pendiente.value = true
        app.accionActual()
        pendiente.value = false
    }
}
