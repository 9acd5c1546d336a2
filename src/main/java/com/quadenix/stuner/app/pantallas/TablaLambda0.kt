/*
 * Takes an edited axis bin value, converts it with presion.aEcu into the value stored for the ECU,
 * and writes it at indice through app.cambiar.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp

class TablaLambda0(
    private val app: EstadoApp,
    private val tabla: EjeTabla,
    private val indice: Int,
    private val presion: VistaPresion,
    private val caso: Int
) : (Double) -> Unit {

    override fun invoke(valor: Double) {
        when (caso) {
            // The X bins of tabla.t are chosen when tabla.eje is 0, and the Y bins for any other
            // axis.
            0 -> app.cambiar(
                if (tabla.eje == 0) tabla.t.binesX else tabla.t.binesY,
                indice,
                presion.aEcu(valor)
            )
            else -> app.cambiar(
                if (tabla.eje == 0) tabla.t.binesX else tabla.t.binesY,
                indice,
                presion.aEcu(valor)
            )
        }
    }
}
