/*
 * Replays a Pestana call with the captured color, modifier and Dp height against the composer
 * supplied to invoke.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

private class PestanaContent(
    private val color: Color,
    private val modifier: Modifier,
    private val height: Dp,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // The stored changed flags receive bit 1 through the or before Updater.updateChangedFlags;
        // defaultFlags is forwarded untouched.
        Pestana(
            color,
            modifier,
            height,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
