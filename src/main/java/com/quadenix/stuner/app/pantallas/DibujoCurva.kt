/*
 * Draws a curve chart in a Compose DrawScope. Each call computes a plot area inside fixed dp
 * margins. Values map to y through pixelY and indexes map to x through pixelX. Layers are painted
 * in order: the Y grid with labels, some X labels, the dashed reference, the ECU line and its
 * dots, then the live-position marker, so later layers cover earlier ones. seleccion is read on
 * every draw to pick the enlarged white dot, so setting its value elsewhere moves the highlight.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.ecu.Ejes
import kotlin.math.abs

/**
 * Dibuja el gráfico de una curva: rejilla, curva ECU en azul con puntos,
 * curva de referencia en punteado, y el punto activo indicado con una
 * línea roja vertical y un punto rojo sobre la curva.
 */
class DibujoCurva(
    private val minimo: Double,
    private val maximo: Double,
    private val colores: Colores,
    private val medidor: TextMeasurer,
    private val decimalesEjeY: Int,
    private val estilo: TextStyle,
    private val ejeX: DoubleArray,
    private val decimalesEjeX: Int,
    private val curvaReferencia: DoubleArray?,
    private val curva: DoubleArray,
    private val punto: Double?,
    private val seleccion: MutableIntState
) : (DrawScope) -> Unit {
    override fun invoke(dibujo: DrawScope) {
        with(dibujo) {
            val margenIzq = 34.dp.toPx()
            val margenInf = 18.dp.toPx()
            val margenDer = 8.dp.toPx()
            val margenSup = 6.dp.toPx()
            val ancho = dibujo.size.width - margenIzq - margenDer
            val alto = dibujo.size.height - margenInf - margenSup
            // A flat or inverted range falls back to 1.0, which keeps pixelY from dividing by
            // zero. For example, minimo = maximo = 5 maps 5 to the bottom edge.
            val rango = (maximo - minimo).takeIf { it > 0.0 } ?: 1.0

            // Values outside [minimo, maximo] are clamped to the plot edges. Y grows downward, so
            // minimo maps to margenSup + alto and maximo maps to margenSup.
            fun pixelY(valor: Double): Float =
                margenSup + alto * (1f - ((valor - minimo) / rango).toFloat().coerceIn(0f, 1f))

            // The divisor is at least 1, so a single-point axis puts index 0 at margenIzq. For
            // example, 11 points across 300 px gives 30 px per step.
            fun pixelX(i: Int): Float = margenIzq +
                ancho * (i.toFloat() / (ejeX.size - 1).coerceAtLeast(1))

            // Rejilla horizontal con rótulos del eje Y (4 niveles).
            for (nivel in 0..3) {
                // Levels 0 to 3 give minimo, one third, two thirds and maximo. This uses the raw
                // difference rather than rango, so a flat range stacks all four lines at the
                // bottom.
                val valor = minimo + (maximo - minimo) * nivel / 3.0
                val y = pixelY(valor)
                dibujo.drawLine(
                    colores.linea, Offset(margenIzq, y), Offset(margenIzq + ancho, y),
                    strokeWidth = 1f
                )
                val rotulo = medidor.measure(Ejes.formatear(valor, decimalesEjeY), estilo)
                // Right-aligns the label 4 dp left of the plot and centres it vertically on its
                // grid line.
                dibujo.drawText(rotulo, topLeft = Offset(margenIzq - rotulo.size.width - 4.dp.toPx(),
                    y - rotulo.size.height / 2))
            }
            // Rótulos del eje X (unos pocos, no todos apretados).
            ejeX.forEachIndexed { i, valor ->
                val rotulo = medidor.measure(Ejes.formatear(valor, decimalesEjeX), estilo)
                // With 14 points salto is 2, so labels go at 0, 2, ..., 12, plus 13 because the
                // last index is always labelled.
                val salto = (ejeX.size / 6).coerceAtLeast(1)
                if (i % salto == 0 || i == ejeX.size - 1) {
                    dibujo.drawText(
                        rotulo, topLeft = Offset(
                            pixelX(i) - rotulo.size.width / 2, dibujo.size.height - rotulo.size.height
                        )
                    )
                }
            }
            // Curva de referencia, punteada.
            curvaReferencia?.let { ref ->
                val camino = Path()
                // Reference values use the same pixelX mapping as the ECU curve, so both curves
                // line up point by point.
                ref.forEachIndexed { i, v ->
                    if (i == 0) camino.moveTo(pixelX(i), pixelY(v)) else camino.lineTo(pixelX(i), pixelY(v))
                }
                dibujo.drawPath(
                    camino, color = colores.apagado,
                    style = Stroke(
                        1.5f.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f))
                    )
                )
            }
            // Curva ECU: línea + puntos; en ámbar los que difieren de la referencia.
            val camino = Path()
            curva.forEachIndexed { i, v ->
                if (i == 0) camino.moveTo(pixelX(i), pixelY(v)) else camino.lineTo(pixelX(i), pixelY(v))
            }
            dibujo.drawPath(camino, Marca.azul, style = Stroke(2.5f.dp.toPx(), cap = StrokeCap.Round))
            // Dots are drawn after the line so they sit on top. Selected (white, larger radius)
            // wins over changed (amber), which wins over plain blue.
            curva.forEachIndexed { i, v ->
                val cambiado = curvaReferencia != null && abs(curvaReferencia[i] - v) > 1e-9
                val color = when {
                    i == seleccion.intValue -> Color.White
                    cambiado -> Marca.ambar
                    else -> Marca.azul
                }
                dibujo.drawCircle(
                    color, radius = (if (i == seleccion.intValue) 7f else 4.5f).dp.toPx(),
                    center = Offset(pixelX(i), pixelY(v))
                )
            }
            // Punto activo: línea roja vertical + punto sobre la curva.
            punto?.let {
                // The result of Ejes.posicion is scaled exactly like an index in pixelX, so the
                // line can fall between two points. Unlike pixelY, this x is not clamped.
                val x = margenIzq + ancho * (Ejes.posicion(ejeX, it) / (ejeX.size - 1).coerceAtLeast(1)).toFloat()
                dibujo.drawLine(
                    Marca.rojo.copy(alpha = 0.8f), Offset(x, margenSup),
                    Offset(x, margenSup + alto), strokeWidth = 1.5f.dp.toPx()
                )
                // The dot's height comes from Ejes.curva for the same input and passes through
                // pixelY's clamping.
                dibujo.drawCircle(
                    Marca.rojo, radius = 6.dp.toPx(), center = Offset(x, pixelY(Ejes.curva(ejeX, curva, it)))
                )
            }
        }
    }
}
