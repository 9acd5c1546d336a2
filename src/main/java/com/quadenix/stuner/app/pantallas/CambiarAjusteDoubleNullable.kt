/*
 * Setter callback for shift.aMano. It writes the edited Double onto a copy of the captured shift
 * and saves it with cambiarShiftLight, so after any edit aMano is non-null.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.tablero.AjusteShift

    internal class CambiarAjusteDoubleNullable(private val app: EstadoApp, private val tablero: ConfigTablero, private val shift: AjusteShift): (Double) -> Unit {
        override fun invoke(valor: Double) {
            val nuevo = shift.copy(aMano = valor)
            cambiarShiftLight(app, tablero, nuevo)
        }
    }
