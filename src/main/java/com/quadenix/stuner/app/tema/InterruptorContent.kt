/*
 * Replays an Interruptor call with the captured checked and enabled states and the optional change
 * callback on the supplied composer.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

private class InterruptorContent(
    private val checked: Boolean,
    private val enabled: Boolean,
    private val onCheckedChange: Function1<Boolean, Unit>?,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // A null onCheckedChange is forwarded as null; the flags follow the shared pattern of
        // setting bit 1 on the stored changed mask.
        Interruptor(
            checked,
            enabled,
            onCheckedChange,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
