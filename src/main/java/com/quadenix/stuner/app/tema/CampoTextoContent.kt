/*
 * Replays a CampoTexto call with arguments captured at construction, so the text field can be
 * recomposed later with the same inputs.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class CampoTextoContent(val text: String, val value: String, val onChange: Function1<*, *>, val modifier: Modifier, val onValueChange: String, val enabled: Boolean, val readableLetters: Boolean, val lines: Int, val changed: Int, val default: Int) : Function2<GapComposer, Int, Unit>{
    override fun invoke(composer: GapComposer, composer_changed: Int) {
        // The incoming composer_changed is ignored; the stored flags, with bit 0 added, pass
        // through updateChangedFlags, and default is forwarded as is.
        val changed = Updater.updateChangedFlags(changed or 0b1)
        CampoTexto(text, value, onChange, modifier, onValueChange, enabled, readableLetters, lines, composer, changed, default)
    }
}
