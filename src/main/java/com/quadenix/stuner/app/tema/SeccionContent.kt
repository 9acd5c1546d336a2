/*
 * Replays a Seccion call with its stored title, accent, subtitle, modifier and content.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class SeccionContent(val title: String, val accent: Long, val modifier: Modifier, val subtitle: String, val content: Function0<*>, val changed: Int, val default: Int) : Function2<GapComposer, Int, Unit>{
    override fun invoke(composer: GapComposer, composer_changed: Int) {
        // Bit 0 is added to the stored flags before updateChangedFlags; the incoming
        // composer_changed is not used.
        val changed = Updater.updateChangedFlags(changed or 0b1)
        Seccion(title, accent, modifier, subtitle, content, composer, changed, default)
    }
}
