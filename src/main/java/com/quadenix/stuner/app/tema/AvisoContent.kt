/*
 * Holds every argument of one Aviso call so the call can be replayed later as a function that
 * takes a composer and an Int.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

private class AvisoContent(
    private val title: String?,
    private val color: Color,
    private val modifier: Modifier,
    private val message: String,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // The stored changed flags get bit 1 ORed in before Updater.updateChangedFlags, and
        // defaultFlags is passed through unchanged.
        Aviso(
            title,
            color,
            modifier,
            message,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
