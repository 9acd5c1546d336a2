package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Toque sobre el eje horizontal: la columna bajo el dedo se entrega como eje 0. */
internal class TocarCeldaY(
    private val scope: PointerInputScope,
    private val ny: Int,
    private val function: (Int, Int) -> Unit,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Columns count from the left: with ny = 4 and a 400 px width, x = 250 gives column 2.
        val i = (offset.x / (scope.size.width.toFloat() / ny)).toInt()
        if (i in 0 until ny) function(0, i)
    }
}
