/*
 * Taps on the viewer shift a shared float cursor by 0.4: down for taps left of the horizontal
 * midpoint, up otherwise.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Un toque sobre el visor mueve el cursor según el lado tocado.
internal class PantallaVisorPointerHandler(private val cursor: MutableFloatState) : PointerInputEventHandler {
    /**
     * detectTapGestures keeps handling taps until this pointer input scope is cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
        // A tap exactly on the midpoint counts as right: with width 400, x = 200 adds 0.4.
        val st: MutableFloatState = cursor
        detectTapGestures(onTap = { lado ->
            val centro = (size.width / 2f); val izq = lado.x < centro
            st.floatValue = if (izq) (st.floatValue - 0.4f) else (st.floatValue + 0.4f)
        })
    }
}
