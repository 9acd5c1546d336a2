/*
 * Replays a TextoAjustable call for a plain string, forwarding every stored argument unchanged.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

class TextoAjustableContent(val text: String, val style: TextStyle, val modifier: Modifier, val fontSize: Long, val max: Int, val autoSize: TextAlign, val textOverflow: Int, val changed: Int, val default: Int) : Function2<GapComposer, Int, Unit>{
    override fun invoke(composer: GapComposer, composer_changed: Int) {
        val changed = Updater.updateChangedFlags(changed or 0b1)
        // Unlike the annotated variant, this call passes the stored default as an extra last
        // argument after the flags.
        TextoAjustable(text, style, modifier, fontSize, max, autoSize, textOverflow, composer, changed, default)
    }
}
