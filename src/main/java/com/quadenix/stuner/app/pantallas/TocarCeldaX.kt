package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Toque sobre el eje vertical: la fila bajo el dedo, contada desde abajo, se entrega como eje 1. */
internal class TocarCeldaX(
    private val ny: Int,
    private val scope: PointerInputScope,
    private val function: (Int, Int) -> Unit,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Rows count from the bottom: with ny = 4 and a 400 px height, y = 50 gives row 3.
        val i = ny - 1 - (offset.y / (scope.size.height.toFloat() / ny)).toInt()
        // Taps above or below the axis fall outside 0 until ny and are dropped.
        if (i in 0 until ny) function(1, i)
    }
}
