/*
 * Turns an option index from a choice editor into shift.pantallaCompleta and saves the resulting
 * copy with cambiarShiftLight.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.tablero.AjusteShift

    /**
     * Index 1 sets pantallaCompleta. Any other index, including 0, clears it.
     */
    internal class CambiarAjusteEntero(private val app: EstadoApp, private val tablero: ConfigTablero, private val shift: AjusteShift): (Int) -> Unit {
        override fun invoke(indice: Int) {
            val nuevo = shift.copy(pantallaCompleta = indice == 1)
            // All other shift fields come from the shift captured when this callback was built.
            cambiarShiftLight(app, tablero, nuevo)
        }
    }
