/*
 * Stores a full set of BotonInclinado arguments, including two colors, a Dp height, a Boolean
 * switch and the click action. Invoking this object with a composer emits the button again.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

private class BotonInclinadoContent(
    private val text: String,
    private val color1: Color,
    private val modifier: Modifier,
    private val color2: Color,
    private val height: Dp,
    private val flag: Boolean,
    private val onClick: Function0<Unit>,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // The changed mask is recomputed on every invoke from the same stored value with bit 1
        // set, so each replay sends identical flags.
        BotonInclinado(
            text,
            color1,
            modifier,
            color2,
            height,
            flag,
            onClick,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
