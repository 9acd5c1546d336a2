/*
 * A no-argument action on the app state, chosen by mode. It steps back one dashboard page without
 * going below zero, moves an ECU card by -1 or +1 through tarjetaElegirEcuMover, or jumps straight
 * to page index.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp

class TableroLambda47(private val app: EstadoApp, private val index: Int, private val mode: Int) : Function0<Unit> {

    override fun invoke() {
      when (mode) {
        0 -> {
          // Página anterior, sin bajar de la primera.
          val anterior = index - 1
          app.paginaTablero = if (anterior < 0) 0 else anterior
        }
        1 -> {
          tarjetaElegirEcuMover(app, index, -1)
        }
        2 -> {
          tarjetaElegirEcuMover(app, index, 1)
        }
        else -> {
          app.paginaTablero = index
        }
      }
    }
}
