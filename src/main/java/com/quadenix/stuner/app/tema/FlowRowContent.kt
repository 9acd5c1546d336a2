/*
 * Replays a FlowRow layout call on the supplied composer. It uses the captured modifier,
 * horizontal and vertical arrangements, vertical alignment, per-row item limit, line limit and
 * content lambda.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier

private class FlowRowContent(
    private val modifier: Modifier,
    private val horizontal: Arrangement.Horizontal,
    private val vertical: Arrangement.Vertical,
    private val alignment: BiasAlignment.Vertical,
    private val maxItemsInEachRow: Int,
    private val maxLines: Int,
    private val content: ComposableLambdaImpl,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // This wrapper stores no flags: the changed mask is always the fixed constant 1573297
        // passed through Updater.updateChangedFlags, so every replay sends the same value.
        FlowRow(
            modifier,
            horizontal,
            vertical,
            alignment,
            maxItemsInEachRow,
            maxLines,
            content,
            p1,
            Updater.updateChangedFlags(1573297),
        )
    }
}
