/*
 * Click action that assigns app.hoja a sheet composing TablaHojaContenido with the captured dato,
 * escala, grande and page. Unlike the aviso and peligro actions, it builds no change callback
 * itself.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.Escala
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero

    internal class MaximoHojaAccion(private val escala: Escala, private val grande: MedidorGrande, private val app: EstadoApp, private val tablero: PaginaTablero, private val dato: DatoTablero): () -> Unit {
        override fun invoke() {
            app.hoja = {
                TablaHojaContenido(app, dato, escala, grande, tablero)
            }
        }
    }
