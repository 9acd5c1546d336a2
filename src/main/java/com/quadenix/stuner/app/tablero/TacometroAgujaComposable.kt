/*
 * Keeps the arguments of one TacometroAguja call and replays them against whichever composer it is
 * given.
 */
package com.quadenix.stuner.app.tablero

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Lambda de recomposición: vuelve a invocar TacometroAguja con los argumentos capturados.
class TacometroAgujaComposable(
    val rango: Double,
    val valor: Double,
    val modifier: Modifier,
    val alTocar: (() -> Unit)?,
    val aviso: Double?,
    val changed: Int,
): (GapComposer, Int) -> Unit {
    /**
     * The flags passed on are the stored changed value with its lowest bit set, run through
     * updateChangedFlags.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        TacometroAguja(rango, valor, modifier, alTocar, aviso, composer, updateChangedFlags(this.changed or 0x1),)
    }
}
