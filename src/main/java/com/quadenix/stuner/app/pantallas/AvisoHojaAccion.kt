/*
 * Click action for a gauge's Aviso field. It assigns app.hoja an EditorCampoMedidor for
 * escala.aviso, with escala.maximo as maximoGlobal, and that editor's edits go through
 * CambiarMedidorCentral into grande.aviso.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.Escala
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero

    internal class AvisoHojaAccion(private val escala: Escala, private val grande: MedidorGrande, private val app: EstadoApp, private val tablero: PaginaTablero, private val dato: DatoTablero): () -> Unit {
        override fun invoke() {
            // The value and the callback are fixed once per tap, outside the sheet lambda, so
            // every recomposition of the sheet reuses the same starting value and callback.
            val aviso = escala.aviso
            val alCambiar = CambiarMedidorCentral(grande, app, tablero)
            app.hoja = {
                EditorCampoMedidor(
                    app,
                    "Aviso",
                    aviso,
                    alCambiar = alCambiar,
                    dato = dato,
                    maximoGlobal = escala.maximo,
                )
            }
        }
    }
