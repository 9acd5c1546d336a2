/*
 * Draws a 30-second sparkline without labels. Tendencia copies the history, finds its largest
 * value and builds a TendenciaDibujo, which the Canvas invokes on each draw. The drawer always
 * paints two grid lines. When there are at least two points, it maps time onto the width and value
 * onto the height. It then paints a gradient fill, the line, and a white dot on the last point.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca

/** Sparkline de la tendencia dibujado con Path (sin textos). */
private class TendenciaDibujo(
    private val valorMaximo: Double,
    private val colores: Colores,
    private val puntos: List<Pair<Long, Double>>,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) = with(scope) {
        // The scale gets 10% headroom and a floor of 2000. For example, a maximum of 1500 gives
        // 2000, and a maximum of 5000 gives 5500.
        val maxEscala = maxOf(valorMaximo * 1.1, 2000.0)
        // Grilla horizontal
        for (i in 1..2) {
            // With i = 1 and 2, the lines fall at one third and two thirds of the height.
            val y = size.height * i / 3f
            drawLine(colores.linea, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
        }
        // A line needs two points, so with fewer only the grid is drawn.
        if (puntos.size < 2) return@with
        // The window ends at the last element's time, and list order is the drawing order. Points
        // older than 30 s get a negative x.
        val tInicio = puntos.last().first - 30_000L

        fun punto(t: Long, rpm: Double): Offset {
            // For example, t = tInicio + 15 000 gives x = width / 2.
            val x = ((t - tInicio) / 30_000f) * size.width
            // The y axis is inverted, so 0 sits at the bottom and maxEscala or more sits at the
            // top.
            val y = (1f - (rpm / maxEscala).toFloat().coerceIn(0f, 1f)) * size.height
            return Offset(x, y)
        }

        val linea = Path()
        puntos.forEachIndexed { i, (t, rpm) ->
            val o = punto(t, rpm)
            if (i == 0) linea.moveTo(o.x, o.y) else linea.lineTo(o.x, o.y)
        }
        // Relleno bajo la curva
        val relleno = Path().apply {
            addPath(linea)
            // The fill drops straight down from the last point and runs back to under the first
            // point before closing.
            lineTo(punto(puntos.last().first, puntos.last().second).x, size.height)
            lineTo(punto(puntos.first().first, puntos.first().second).x, size.height)
            close()
        }
        drawPath(
            relleno,
            Brush.verticalGradient(listOf(Marca.azul.copy(alpha = 0.32f), Marca.azul.copy(alpha = 0.05f))),
        )
        drawPath(linea, color = Marca.azul, style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round))
        // Punto actual
        drawCircle(Color.White, 4.dp.toPx(), punto(puntos.last().first, puntos.last().second))
    }
}

/** La tendencia de las rpm de los últimos 30 s. */
@Composable
fun Tendencia(historial: List<Pair<Long, Double>>, modifier: Modifier) {
    val colores = LocalColores.current
    // The copy means later mutations of historial do not reach this drawer.
    val puntos = historial.toList()
    // An empty history gives a maximum of 0.0, so the scale falls back to 2000.
    val dibujo = TendenciaDibujo(puntos.maxOfOrNull { it.second } ?: 0.0, colores, puntos)
    Canvas(modifier) { dibujo(this) }
}
