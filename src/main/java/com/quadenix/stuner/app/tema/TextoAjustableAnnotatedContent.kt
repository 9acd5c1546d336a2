/*
 * Replays a TextoAjustable call for annotated text, forwarding the stored style, modifier, size,
 * line limit, alignment and overflow arguments unchanged.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

/**
 * fontSize is carried as a raw Long and passed through as is.
 */
class TextoAjustableAnnotatedContent(val text: AnnotatedString, val style: TextStyle, val modifier: Modifier, val fontSize: Long, val max: Int, val autoSize: TextAlign, val textOverflow: Int, val changed: Int, val ambush: Int) : Function2<GapComposer, Int, Unit>{
    override fun invoke(composer: GapComposer, composer_changed: Int) {
        // Every ambush value leads to the same call, so the variant does not change what gets
        // drawn.
        when(ambush){
            0 ->{
                // The stored flags get bit 0 added and pass through updateChangedFlags; the
                // incoming composer_changed is never read.
                val changed = Updater.updateChangedFlags(changed or 0b1)
                TextoAjustable(text, style, modifier, fontSize, max, autoSize, textOverflow, composer, changed)
            }
            else -> {
                val changed = Updater.updateChangedFlags(changed or 0b1)
                TextoAjustable(text, style, modifier, fontSize, max, autoSize, textOverflow, composer, changed)
            }
        }

    }
}
