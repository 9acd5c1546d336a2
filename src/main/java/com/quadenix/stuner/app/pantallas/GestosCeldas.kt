/*
 * Picks one of three pointer handlers by kind and casts the two untyped arguments to what that
 * kind needs. Kinds 0 and 1 expect callbacks, and the other kind expects a finger-position state
 * and the app state. In each tap kind, the tap and the long press report the same axis number.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.quadenix.stuner.app.EstadoApp

/**
 * Gestos sobre los ejes de la rejilla: un toque elige una celda del eje y una pulsación larga el
 * eje entero; la tercera variante sigue el arrastre del dedo.
 */
internal class GestosCeldas(
    private val kind: Int,
    private val onEjeCompleto: Any,
    private val onEje: Any,
    private val ny: Int,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        when (kind) {
            0 -> {
                val alEjeCompleto = onEjeCompleto as (Int) -> Unit
                // Example via TocarCeldaX with a height of 400 and ny 4: each row is 100 px, so a
                // tap at y 50 falls in row 0 from the top and index 3 is reported.
                detectTapGestures(
                    onLongPress = { alEjeCompleto(1) },
                    onTap = TocarCeldaX(ny, this, onEje as (Int, Int) -> Unit),
                )
            }
            1 -> {
                val alEjeCompleto = onEjeCompleto as (Int) -> Unit
                detectTapGestures(
                    onLongPress = { alEjeCompleto(0) },
                    onTap = TocarCeldaY(this, ny, onEje as (Int, Int) -> Unit),
                )
            }
            else -> {
                val dedo = onEjeCompleto as MutableState<Offset?>
                val app = onEje as EstadoApp
                // dedo is null whenever no drag is active. Every move updates it and passes ny and
                // the position to arrastrarEje.
                detectDragGestures(
                    onDragStart = { dedo.value = it },
                    onDragEnd = { dedo.value = null },
                    onDragCancel = { dedo.value = null },
                    onDrag = { change, _ ->
                        dedo.value = change.position
                        app.arrastrarEje(ny, change.position)
                    },
                )
            }
        }
    }
}
