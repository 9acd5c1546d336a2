/*
 * Replays a Led call with the captured color and modifier on a supplied composer; unlike most
 * wrappers here it passes no default mask.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

private class LedContent(
    private val color: Color,
    private val modifier: Modifier,
    private val changedFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // The changed flags get bit 1 ORed in before Updater.updateChangedFlags.
        Led(
            color,
            modifier,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
        )
    }
}
