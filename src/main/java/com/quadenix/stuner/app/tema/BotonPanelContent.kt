/*
 * Replays a BotonPanel call. The text, modifier, optional subtitle, active and enabled states,
 * nullable extra flag and click handler are kept as fields and forwarded unchanged.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

private class BotonPanelContent(
    private val text: String,
    private val modifier: Modifier,
    private val subtitle: String?,
    private val active: Boolean,
    private val enabled: Boolean,
    private val extra: Boolean?,
    private val onClick: Function0<Unit>,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // The composer comes from whoever calls invoke; only the changed mask is altered, by
        // setting its lowest bit before Updater.updateChangedFlags.
        BotonPanel(
            text,
            modifier,
            subtitle,
            active,
            enabled,
            extra,
            onClick,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
