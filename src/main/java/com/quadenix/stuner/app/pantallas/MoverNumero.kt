/*
 * Binds a number's value, limits, step, scale, index and text state into a button callback that
 * forwards them to editorNumeroMover.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableState

class MoverNumero(
    private val valor: Double?, private val minimo: Double, private val maximo: Double, private val paso: Double,
    private val escala: Double, private val indice: Int, private val estado: MutableState<String>, private val id: Int,
) : () -> Unit {
    // id 0 mueve con -1; cualquier otro, con 1.
    override fun invoke() { editorNumeroMover(valor, minimo, maximo, paso, escala, indice, estado, if (id == 0) -1 else 1) }
}
