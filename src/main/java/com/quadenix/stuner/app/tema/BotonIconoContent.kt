/*
 * Captures the label, icon, click action, tint and size for a BotonIcono call, and re-issues that
 * call on demand against a supplied composer.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.Color

private class BotonIconoContent(
    private val label: String,
    private val icon: String,
    private val onClick: Function0<Unit>,
    private val tint: Color,
    private val size: Float,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // Arguments keep the constructor's order, with the composer placed before the flags;
        // changedFlags gets bit 1 ORed in, and defaultFlags goes through as is.
        BotonIcono(
            label,
            icon,
            onClick,
            tint,
            size,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
