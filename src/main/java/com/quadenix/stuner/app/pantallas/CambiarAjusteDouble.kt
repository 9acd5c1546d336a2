/*
 * Setter callback for shift.antes. Each number from the editor is written onto a copy of the shift
 * captured at construction, and the copy is saved with cambiarShiftLight.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.tablero.AjusteShift

    internal class CambiarAjusteDouble(private val app: EstadoApp, private val tablero: ConfigTablero, private val shift: AjusteShift): (Double) -> Unit {
        override fun invoke(valor: Double) {
            val nuevo = shift.copy(antes = valor)
            cambiarShiftLight(app, tablero, nuevo)
        }
    }
