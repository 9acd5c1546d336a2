/*
 * Wraps a Fila call and all ten of its arguments, so it can be replayed with a composer. These run
 * from title and color through selection, enabled state, a Float weight and an optional click
 * handler to an optional composable slot.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.Color

private class FilaContent(
    private val title: String,
    private val subtitle: String?,
    private val color: Color,
    private val selected: Boolean,
    private val unit: String?,
    private val enabled: Boolean,
    private val weight: Float,
    private val onClick: Function0<Unit>?,
    private val extra: Boolean?,
    private val content: Function3<Any?, GapComposer, Int, Unit>?,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // onClick, extra and content may each be null and are forwarded as null; the changed mask
        // gets bit 1 before Updater.updateChangedFlags.
        Fila(
            title,
            subtitle,
            color,
            selected,
            unit,
            enabled,
            weight,
            onClick,
            extra,
            content,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
