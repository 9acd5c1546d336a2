/*
 * Uses the same replay pattern as BotonPanelContent, but for BotonSecundario. There the fourth
 * argument is a Dp value held in the field weight rather than an active state.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

private class BotonSecundarioContent(
    private val text: String,
    private val modifier: Modifier,
    private val subtitle: String?,
    private val weight: Dp,
    private val enabled: Boolean,
    private val extra: Boolean?,
    private val onClick: Function0<Unit>,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // Forwards the stored flags with bit 1 added and the default mask untouched; a null
        // subtitle or extra is passed on as null.
        BotonSecundario(
            text,
            modifier,
            subtitle,
            weight,
            enabled,
            extra,
            onClick,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
