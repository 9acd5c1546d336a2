package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

import com.quadenix.stuner.ecu.Ejes

import kotlinx.coroutines.flow.FlowCollector

class TablaRejillaColector(
    val `$scroll`: ScrollState,
    val `$xs`: DoubleArray,
    val `$celdaWpx`: Float,
    val `$scrollV`: ScrollState,
    val `$ny`: Int,
    val `$ys`: DoubleArray,
    val `$celdaHpx`: Float,
    val `$dedoAbajo$delegate`: MutableState<Boolean>
) : FlowCollector<Pair<Double, Double>?> {
    override suspend fun emit(
        value: Pair<Double, Double>?
    ) {
        // A null value means there is no point to follow, so the scroll stays where it is.
        if (value == null) {
            return
        }
        // Mientras el dedo está sobre la rejilla no se mueve el desplazamiento
        if (`$dedoAbajo$delegate`.value) {
            return
        }
        // Centra la celda del punto: primero en horizontal, luego en vertical (las filas van de abajo hacia arriba)
        val x = ((Ejes.posicion(`$xs`, value.first) + 0.5) * `$celdaWpx`).toInt()
        llevarA(`$scroll`, x - `$scroll`.viewportSize / 2)
        // With $ny of 10 and posicion 0, y is 9.5 cells, the bottom row.
        val y = ((`$ny` - 0.5 - Ejes.posicion(`$ys`, value.second)) * `$celdaHpx`).toInt()
        llevarA(`$scrollV`, y - `$scrollV`.viewportSize / 2)
    }
}
