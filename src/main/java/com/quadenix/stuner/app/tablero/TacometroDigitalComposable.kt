/*
 * Keeps the arguments of one TacometroDigital call, including the animado and mostrarUnidad
 * switches, and replays them against the composer it is given.
 */
package com.quadenix.stuner.app.tablero

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Lambda de recomposición: vuelve a invocar TacometroDigital con los argumentos capturados.
class TacometroDigitalComposable(
    val valor: Double,
    val aviso: Double?,
    val maximo: Double,
    val peligro: Double?,
    val mostrarUnidad: Boolean,
    val animado: Boolean,
    val modifier: Modifier,
    val changed: Int,
): (GapComposer, Int) -> Unit {
    /**
     * The flags passed on are the stored changed value with its lowest bit set, run through
     * updateChangedFlags.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        TacometroDigital(valor, aviso, maximo, peligro, mostrarUnidad, animado, modifier, composer, updateChangedFlags(this.changed or 0x1),)
    }
}
