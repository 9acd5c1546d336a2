/*
 * Paints a tachometer dial onto a DrawScope using geometry, tick lists and text layouts that are
 * prepared beforehand and passed to the constructor. Each call draws three zone arcs, then ticks
 * and labels, then the needle and hub, and finally the reading with a second layout beneath it.
 * The needle angle comes from calling the function held in valorActual at draw time, while the
 * printed number comes from valor, so the two states can change independently.
 */
package com.quadenix.stuner.app.tablero

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

import com.quadenix.stuner.app.pantallas.agrupar
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca

/**
 * Dibujo del tacómetro: zonas de color, marcas, etiquetas, aguja y lectura numérica.
 */
internal class DibujoMedidor(
    private val medidor: TextMeasurer,
    private val colores: Colores,
    private val centro: Offset,
    private val radio: Float,
    private val limite: Double,
    private val maximo: Double,
    private val valorActual: MutableState<() -> Double>,
    private val valor: MutableState<Double>,
    private val resultado: TextLayoutResult,
    private val estilo: TextStyle,
    private val marcas: List<Triple<Boolean, Offset, Offset>>,
    private val etiquetas: List<Pair<TextLayoutResult, Offset>>,
) {
    operator fun invoke(dibujar: DrawScope) = with(dibujar) {
        val grosorArco = 9.dp.toPx()
        // anguloAguja maps 0 to 135° and maximo to 405°, and because y grows downward this sweeps
        // clockwise from lower left over the top. The zones split at 72% of limite and at limite:
        // limite 6000 with maximo 8000 gives blue 0–4320, amber 4320–6000 and red 6000–8000. A
        // maximo of 0 makes the division yield infinity or NaN rather than throw.
        arco(centro, radio - 4.dp.toPx(), anguloAguja(0.0), anguloAguja(limite * 0.72), Marca.azul, grosorArco)
        arco(centro, radio - 4.dp.toPx(), anguloAguja(limite * 0.72), anguloAguja(limite), Marca.ambar, grosorArco)
        arco(centro, radio - 4.dp.toPx(), anguloAguja(limite), anguloAguja(maximo), Marca.rojo, grosorArco)

        marcas.forEach { (mayor, desde, hasta) ->
            drawLine(
                color = if (mayor) Color(0xFF8A93A1) else colores.linea,
                start = desde, end = hasta,
                strokeWidth = if (mayor) 2.2.dp.toPx() else 1.4.dp.toPx(),
            )
        }

        etiquetas.forEach { (texto, posicion) -> drawText(texto, topLeft = posicion) }

        // The tip sits 20 dp inside radio and the tail 18 dp beyond the center at the angle plus
        // π. The dark 8 dp stroke is drawn first, so it shows as an outline around the white 3.5
        // dp stroke.
        val angulo = anguloAguja(valorActual.value())
        val punta = puntoAguja(angulo, radio - 20.dp.toPx())
        val cola = puntoAguja(angulo + Math.PI, 18.dp.toPx())
        drawLine(color = Color(0xFF0C0E11), start = cola, end = punta, strokeWidth = 8.dp.toPx(), cap = StrokeCap.Round)
        drawLine(color = Color.White, start = cola, end = punta, strokeWidth = 3.5.dp.toPx(), cap = StrokeCap.Round)

        // The hub is drawn after the needle so it covers the point where tail and tip meet.
        drawCircle(color = Color(0xFF20252C), radius = 11.dp.toPx(), center = centro)
        drawCircle(color = Color(0xFF59616D), radius = 11.dp.toPx(), center = centro, style = Stroke(width = 2.dp.toPx()))

        // The reading is centered on centro.x with its top 0.30·radio below the center. resultado
        // goes directly beneath it, offset by the reading's measured height.
        val numero = medirHasta(medidor, agrupar(valor.value), estilo, radio * 1.45f)
        drawText(
            numero,
            topLeft = Offset(
                centro.x - numero.size.width / 2,
                centro.y + radio * 0.30f,
            ),
        )
        drawText(
            resultado,
            topLeft = Offset(
                centro.x - resultado.size.width / 2,
                centro.y + radio * 0.30f + numero.size.height,
            ),
        )
    }

    /** Ángulo en radianes que corresponde a [valor] sobre la escala de 0 a [maximo]. */
    private fun anguloAguja(valor: Double): Double =
        Math.toRadians(135.0 + 270.0 * (valor / maximo))

    /** Punto a [distancia] del centro en la dirección de [angulo]. */
    private fun puntoAguja(angulo: Double, distancia: Float): Offset =
        Offset(
            centro.x + (cos(angulo) * distancia).toFloat(),
            centro.y + (sin(angulo) * distancia).toFloat(),
        )
}
