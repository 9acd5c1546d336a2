/*
 * Replays a Segmentado call with the item list, selected index, modifier and optional select
 * callback on the supplied composer.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

private class SegmentadoContent(
    private val items: List<Any>,
    private val selected: Int,
    private val modifier: Modifier,
    private val onSelect: Function1<Int, Unit>?,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // The list and index go through as captured, with no range check here; changedFlags gains
        // bit 1, and defaultFlags stays unchanged.
        Segmentado(
            items,
            selected,
            modifier,
            onSelect,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
