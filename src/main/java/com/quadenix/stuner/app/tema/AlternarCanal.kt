package com.quadenix.stuner.app.tema

import androidx.compose.runtime.MutableState

/** Marca o desmarca el canal; como máximo quedan 8 canales seleccionados. */
private class AlternarCanal(private val state: MutableState<List<Int>>, private val channel: Int) :
    Function0<Unit> {
    override fun invoke() {
        val max = 8
        val lista = state.value
        state.value = when {
            // Removal is always allowed, even at the limit. A new list is assigned each time, so
            // observers of state see the change.
            channel in lista -> lista - channel
            // Appends at the end, keeping selection order. With 8 already selected, a new channel
            // is ignored.
            lista.size < max -> lista + channel
            else -> lista
        }
    }
}
