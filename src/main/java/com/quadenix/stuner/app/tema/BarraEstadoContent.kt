/*
 * Replays a BarraEstado call with the captured text, optional value, color, optional mode and
 * optional click handler on the composer given at invoke time.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.Color

private class BarraEstadoContent(
    private val text: String,
    private val value: Double?,
    private val color: Color,
    private val modo: Modo?,
    private val onClick: Function0<Unit>?,
    i: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // No stored flags go in here: the changed mask is always Updater.updateChangedFlags(1),
        // and no default mask is passed.
        BarraEstado(
            text,
            value,
            color,
            modo,
            onClick,
            p1,
            Updater.updateChangedFlags(1),
        )
    }
}
