/*
 * Keeps the arguments of one TiraLeds call, together with its changed and defaults flags, and
 * replays them against the composer it is given.
 */
package com.quadenix.stuner.app.tablero

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Lambda de recomposición: vuelve a invocar TiraLeds con los argumentos capturados.
class TiraLedsComposable(
    val minimo: Double,
    val maximo: Double,
    val valor: Double?,
    val activo: Boolean,
    val modifier: Modifier,
    val grosor: Float,
    val cantidad: Int,
    val changed: Int,
    val defaults: Int,
): (GapComposer, Int) -> Unit {
    /**
     * changed gets its lowest bit set before updateChangedFlags, while defaults is passed on
     * unchanged.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        TiraLeds(minimo, maximo, valor, activo, modifier, grosor, cantidad, composer, updateChangedFlags(this.changed or 0x1), defaults,)
    }
}
