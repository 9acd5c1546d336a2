/*
 * Calls Hueco with the stored Float on the given composer, always with the fixed changed value 7
 * and ignoring the Int argument.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

internal class HuecoRecomponer(
    val valor: Float,
) : Function2<GapComposer?, Int, Unit> {
    override fun invoke(p1: GapComposer?, p2: Int) {
        Hueco(valor, `$composer` = p1, `$changed` = Updater.updateChangedFlags(7))
    }
}
