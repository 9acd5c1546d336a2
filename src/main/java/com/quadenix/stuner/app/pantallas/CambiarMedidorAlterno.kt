/*
 * Setter callback for a large gauge's peligro. It copies grande with the new value and saves it on
 * the page through cambiarMedidorGrande; PeligroHojaAccion passes it to the Peligro editor.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero

    internal class CambiarMedidorAlterno(private val grande: MedidorGrande, private val app: EstadoApp, private val tablero: PaginaTablero): (Double) -> Unit {
        override fun invoke(valor: Double) {
            cambiarMedidorGrande(app, tablero, grande.copy(peligro = valor))
        }
    }
