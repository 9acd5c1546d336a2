package com.quadenix.stuner.app.tema

import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.GapBuffer

/** Línea del texto ya medido que contiene el desplazamiento dado. */
private class LineaParaOffset(private val holder: GapBuffer, private val offset: Int) : () -> Int {
    override fun invoke(): Int {
        // Reads holder.buffer at call time. It throws ClassCastException unless that holds a
        // TextLayoutResult.
        return (holder.buffer as TextLayoutResult).multiParagraph.getLineForOffset(offset)
    }
}
