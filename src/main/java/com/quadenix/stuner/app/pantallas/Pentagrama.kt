/*
 * Draws a trigger train as a square wave. esAlto puts each event at the high or the low level, and
 * graficaCompuestoX turns its time into x. Tick marks then go along the bottom edge for the events
 * belonging to the train picked by modo. Fewer than two events or a non-positive escala draws
 * nothing.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.ecu.EventoTrigger

// === PENTAGRAMA (TRIGGER VIEWER) ======================================================
internal fun DrawScope.pentagrama(lista: List<EventoTrigger>, escala: Double, color: Color, modo: Int,
                                 esAlto: (EventoTrigger) -> Boolean) {
    if (lista.size < 2 || escala <= 0) return
    val yArriba = 4.dp.toPx()
    val yAbajo = size.height - 10.dp.toPx()
    val trazo = Path()
    var previo = 0f
    // Traza escalonada: cada evento sube o baja el nivel en su instante.
    lista.forEachIndexed { i, ev ->
        val y = if (esAlto(ev)) yArriba else yAbajo
        val x = graficaCompuestoX(lista, escala, ev.ms)
        if (i == 0) trazo.moveTo(x, y) else {
            // First a flat segment at the previous level up to this event's x, then a vertical
            // jump. A high event followed by a low one draws along the top, then drops at the
            // second event.
            trazo.lineTo(graficaCompuestoX(lista, escala, ev.ms), previo)
            trazo.lineTo(x, y)
        }
        previo = y
    }
    drawPath(trazo, color, style = Stroke(width = 2.dp.toPx()))
    // Marcas de diente sobre el tren (solo de este tren).
    lista.forEach { ev ->
        if (ev.dePrimaria == (modo == 0)) {
            val x = graficaCompuestoX(lista, escala, ev.ms)
            drawLine(
                color.copy(alpha = 0.6f),
                Offset(x, size.height - 6.dp.toPx()),
                Offset(x, size.height),
                strokeWidth = 1.5f
            )
        }
    }
}
