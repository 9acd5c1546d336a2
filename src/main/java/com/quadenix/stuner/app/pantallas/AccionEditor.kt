/*
 * Packs one of three editor actions into a no-argument callback, and the constructor used decides
 * which one it is: a keypad key that edits a text state, the end of a swipe on the ECU card, or
 * stepping a selection forward. Each constructor records its branch in id. It stores the state and
 * the captured value in untyped fields, and invoke casts them back according to id.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState

import com.quadenix.stuner.app.EstadoApp

/** Tecla del editor numérico, deslizamiento de la tarjeta de ECU o avance de índice, con el índice capturado. */
class AccionEditor : () -> Unit {
    private val id: Int
    private val indice: Int
    private val estado: MutableState<*>
    private val captura: Any

    constructor(indice: Int, desliz: MutableState<Float>, app: EstadoApp) {
        this.id = 1
        this.estado = desliz
        this.captura = app
        this.indice = indice
    }

    constructor(indice: Int, txt: MutableState<String>, simbolo: String) {
        this.id = 0
        this.captura = simbolo
        this.indice = indice
        this.estado = txt
    }

    constructor(indice: Int, valores: DoubleArray, seleccion: MutableIntState) {
        this.id = 2
        this.indice = indice
        this.captura = valores
        this.estado = seleccion
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (id) {
            0 -> {
                val txt = estado as MutableState<String>
                val simbolo = captura as String
                val s = txt.value
                // The minus key toggles a leading '-'. A '.' is added only once and never at index
                // 0. A digit replaces a lone "0", so "0" then 7 gives "7", while "12" then 7 gives
                // "127".
                txt.value = when (simbolo) {
                    "\u2212" -> if (s.startsWith("-")) s.drop(1) else "-$s"
                    "." -> if ("." in s || indice == 0) s else "$s."
                    else -> if (s == "0") simbolo else s + simbolo
                }
            }
            1 -> {
                val desliz = estado as MutableState<Float>
                val app = captura as EstadoApp
                // Un deslizamiento de más de 60 cambia de ECU.
                if (desliz.value > 60f) {
                    tarjetaElegirEcuMover(app, indice, -1)
                } else if (desliz.value < -60f) {
                    tarjetaElegirEcuMover(app, indice, 1)
                }
                // The offset goes back to 0 after every release, whether or not the ECU changed.
                desliz.value = 0f
            }
            else -> {
                val valores = captura as DoubleArray
                val seleccion = estado as MutableIntState
                // The result is clamped to the last index, so with 4 values, index 3 stays at 3.
                seleccion.intValue = minOf(indice + 1, valores.size - 1)
            }
        }
    }
}
