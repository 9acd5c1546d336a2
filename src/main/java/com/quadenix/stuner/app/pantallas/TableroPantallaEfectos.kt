package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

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
        historiaRpm.add(t to v.valorOrDefault(0.0, "rpm"))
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

/**
 * El tablero: las páginas de [EstadoApp.tablero] en un pager que recuerda la página en
 * [EstadoApp.paginaTablero], con el estado del shift y las historias de los últimos 30 s.
 */
@Composable
fun PantallaTablero(app: EstadoApp) {
    val config = app.tablero
    val lista = config.paginas
    val pager = rememberPagerState(app.paginaTablero.coerceIn(0, lista.size - 1)) { lista.size }
    LaunchedEffect(pager.currentPage) { app.paginaTablero = pager.currentPage }
    val estado = app.sesion.vivo.collectAsState()
    val editando = remember { mutableStateOf(false) }
    val historiaRpm = remember { mutableStateListOf<Pair<Long, Double>>() }
    val historiaGrande = remember { mutableStateListOf<Pair<Long, Double>>() }
    val pagina = lista[pager.currentPage.coerceIn(0, lista.size - 1)]
    // Una historia nueva por página: la del medidor grande es de su canal.
    LaunchedEffect(pagina.id) { historiaGrande.clear() }
    LaunchedEffect(estado.value) { actualizarHistorias(historiaRpm, pagina, historiaGrande, estado) }
    val shift = rememberEstadoShift(app, estado.value)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        TableroLambda40(0, pagina, app, shift, pager, lista, historiaRpm, historiaGrande, estado, editando)(this)
    }
}
