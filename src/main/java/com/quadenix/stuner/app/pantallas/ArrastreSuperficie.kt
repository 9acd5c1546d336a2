package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Gestos de la superficie 3D: arrastrar cambia el giro y la inclinación y, al terminar o cancelar
 * el arrastre, los guarda como vista ajustada. La otra variante atiende pulsaciones y toques.
 */
internal class ArrastreSuperficie(
    private val kind: Int,
    private val giro: Any,
    private val inclinacion: Any,
    private val vistaAjuste: MutableState<*>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // With kind 0, giro and inclinacion must be MutableFloatState. Any other kind reads giro
        // as a CoroutineScope, inclinacion as the tap callback holder and vistaAjuste as the
        // pressed flag.
        when (kind) {
            0 -> {
                val g = giro as MutableFloatState
                val i = inclinacion as MutableFloatState
                val vista = vistaAjuste as MutableState<Pair<Float, Float>?>
                // Both end and cancel store the view, so an interrupted drag keeps the angles it
                // reached.
                detectDragGestures(
                    onDragStart = {},
                    onDragEnd = GiroInclinacionLambda(g, i, vista),
                    onDragCancel = GiroInclinacionLambda(g, i, vista),
                    // 200 px son un radián; la inclinación va de casi de lado a casi desde arriba.
                    onDrag = { _, arrastre ->
                        g.floatValue += arrastre.x / 200f
                        i.floatValue = (i.floatValue + arrastre.y / 200f).coerceIn(0.1f, 1.5f)
                    },
                )
            }
            else -> {
                val corrutinas = giro as CoroutineScope
                val presionado = vistaAjuste as MutableState<Boolean>
                // The holder is read at each tap, so a callback replaced after the gesture started
                // is still the one called.
                val alTocar = inclinacion as MutableState<(Offset) -> Unit>
                detectTapGestures(
                    onPress = {
                        presionado.value = true
                        corrutinas.launch {
                            // This runs in a separate coroutine so onPress returns at once, and
                            // the flag clears on release and on cancellation alike.
                            tryAwaitRelease()
                            presionado.value = false
                        }
                    },
                    onTap = { alTocar.value(it) },
                )
            }
        }
    }
}
