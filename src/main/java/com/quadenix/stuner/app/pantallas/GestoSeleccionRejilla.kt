/*
 * Connects the selection gesture to shared Compose state: invoke passes the grid size, a set of
 * callbacks and an optional scroll helper to gestoSeleccion. Each callback only writes into one of
 * the MutableState fields or restarts the pulse animation. The finger position, current range,
 * grabbed cell, change point and final range all reach the rest of the screen through these
 * states.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Selección de celdas por gestos. Cuando la rejilla no se ve entera, el gesto también desplaza
 * ambos scrolls.
 */
internal class GestoSeleccionRejilla(
    private val nx: Int,
    private val ny: Int,
    private val toda: Boolean,
    private val unDedo: MutableState<Offset?>,
    private val scroll: ScrollState,
    private val scrollV: ScrollState,
    private val alUsarDedos: MutableState<Boolean>,
    private val rangoAhora: MutableState<Offset?>,
    private val alCambiar: MutableState<Offset?>,
    private val arrastrando: MutableState<ArrastreRango?>,
    private val alSeleccionar: MutableState<ArrastreRango?>,
    private val corrutinas: CoroutineScope,
    private val celdaAgarrada: MutableState<Pair<Int, Int>?>,
    private val alVibrar: MutableState<Boolean>,
    private val pulso: Animatable<Float, AnimationVector1D>,
    private val dedoAbajo: MutableState<Offset?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When the whole grid is visible, no scroll helper is passed. Otherwise ScrollCambio
        // receives both scroll states and alUsarDedos.
        val mover = if (toda) null else ScrollCambio(scroll, scrollV, alUsarDedos)
        gestoSeleccion(
            nx, ny,
            { dedoAbajo.value = it },
            { rangoAhora.value = it },
            { celda ->
                celdaAgarrada.value = celda
                // The vibrate flag follows whether a cell is held, so a null cell clears it.
                alVibrar.value = celda != null
                corrutinas.launch {
                    // snapTo stops any running pulse and jumps to 1, so each grab restarts the
                    // full fade down to 0.
                    pulso.snapTo(1f)
                    pulso.animateTo(0f)
                }
            },
            { alCambiar.value = it },
            { rango ->
                arrastrando.value = rango
                alSeleccionar.value = rango
                // The finished range goes to both arrastrando and alSeleccionar. alUsarDedos,
                // which is also shared with ScrollCambio, is then reset.
                alUsarDedos.value = false
            },
            mover,
            { unDedo.value = it },
        )
    }
}
