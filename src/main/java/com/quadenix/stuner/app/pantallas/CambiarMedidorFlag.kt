package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero

    /**
     * Writes the switch state into grande.pico and saves it with cambiarMedidorGrande.
     */
    internal class CambiarMedidorFlag(private val grande: MedidorGrande, private val app: EstadoApp, private val tablero: PaginaTablero): (Boolean) -> Unit {
        override fun invoke(marcado: Boolean) {
            cambiarMedidorGrande(app, tablero, grande.copy(pico = marcado))
        }
    }
