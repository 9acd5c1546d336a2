/*
 * Replays a Chip call with its stored text and two colour longs, forwarding the stored flags with
 * bit 0 added.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class ChipContent(val text: String, val container: Long, val content: Long, val changed: Int, val default: Int) : Function2<GapComposer, Int, Unit>{
    override fun invoke(composer: GapComposer, composer_changed: Int) {
        val changed = Updater.updateChangedFlags(changed or 0b1)
        Chip(text, container, content, composer, changed, default)
    }
}
