/*
 * Draws text inside a box, picking one of two line limits by first measuring the text against the
 * box's width.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit

class BasicTextContent(val text: AnnotatedString, val style: TextStyle, val fontSize: TextUnit, val max: Int, val modifier: Int, val autoSize: AjusteRapido) : Function3<BoxWithConstraintsScopeImpl, GapComposer, Int, Unit>{
    override fun invoke(
        box: BoxWithConstraintsScopeImpl,
        composer: GapComposer,
        composer_changed: Int,
    ) {
        var composer_changed = composer_changed
        // When both bits in mask 6 are clear, the box's state is unknown, so the composer is asked
        // and the result is recorded as 4 if the box changed or 2 if not.
        if(composer_changed and 6 == 0) {
            composer_changed = composer_changed or (if(composer.changed(box)) 4 else 2)
        }
        // Composition runs unless bits 0, 1 and 4 read exactly 18 (bit 4 and bit 1 set, bit 0
        // clear). For example, flags of 2 give 2 & 0b10011 = 2, which is not 18, so it runs.
        if (composer.shouldExecute(composer_changed and 0b10011 != 18, composer_changed and 1)) {
            val measurer = rememberTextMeasurer()
            // Only the trial measurement uses fontSize; BasicText draws with the unmodified style.
            val measureStyle = style.copy(fontSize = fontSize)
            // Only the width is bounded; the height stays open, so overflow is judged against the
            // width and the line count.
            val l = Constraints(maxWidth = box.constraints.maxWidth)
            // Measured at the given font size within the available width; overflowing text gets the second line limit.
            BasicText(
                text = text,
                style = style,
                maxLines = if(!measurer.measure(text, measureStyle, maxLines = max, constraints = l).hasVisualOverflow) max else modifier,
                autoSize = autoSize
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
