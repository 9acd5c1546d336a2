package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.tablero.AjusteShift

    /**
     * Sets vibrar on a copy of the captured shift and saves it with cambiarShiftLight. Other
     * fields keep their captured values.
     */
    internal class CambiarAjusteBoolean(private val app: EstadoApp, private val tablero: ConfigTablero, private val shift: AjusteShift): (Boolean) -> Unit {
        override fun invoke(valor: Boolean) {
            val nuevo = shift.copy(vibrar = valor)
            cambiarShiftLight(app, tablero, nuevo)
        }
    }
