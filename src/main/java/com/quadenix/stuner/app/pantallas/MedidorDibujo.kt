/*
 * Paints one frame of a circular gauge from geometry and text layouts prepared by the caller. The
 * current value is read once from the estado lambda. It decides which of the 56 ring segments are
 * lit and where the needle points. Labels and tick lines are drawn unchanged each frame. The
 * numeric readout comes from the separate valorTexto, so the text and the needle can disagree.
 * marcador_send sits under the readout, and marcador_receive sits below that inside a filled pill.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.tablero.medirHasta
import com.quadenix.stuner.app.tema.Colores
import kotlin.math.cos
import kotlin.math.sin

private fun DrawScope.MedidorDibujo(
    estado: MutableState<() -> Double>,
    segmentos: Array<AndroidPath>,
    rpmSegmentos: DoubleArray,
    colorEncendido: Array<Color>,
    colorApagado: Array<Color>,
    etiquetas: ArrayList<Pair<TextLayoutResult, Offset>>,
    rayos: ArrayList<Pair<Offset, Offset>>,
    colores: Colores,
    valorMaximo: Double,
    centroX: Offset,
    radio: Float,
    padX: Float,
    textMeasurer: TextMeasurer,
    valorTexto: MutableState<Double>,
    estiloValor: TextStyle,
    marcador_send: TextLayoutResult,
    marcador_receive: TextLayoutResult
) {
                // Read once so that the segments and the needle in this frame use the same value.
                val rpmActual = estado.value()
                // Segmentos encendidos por debajo del valor actual
                for (i in 0 until 56) {
                    // The loop count is fixed at 56, so every array indexed here needs at least 56
                    // entries. A segment lights only when its threshold is strictly below the
                    // value.
                    drawPath(segmentos[i], color = if (rpmSegmentos[i] < rpmActual) colorEncendido[i] else colorApagado[i])
                }
                etiquetas.forEach { (tl, ofs) -> drawText(tl, topLeft = ofs) }
                rayos.forEach { (a, b) -> drawLine(colores.apagado, a, b, strokeWidth = 2.dp.toPx()) }
                // Aguja
                val fraccion = (rpmActual / valorMaximo).coerceIn(0.0, 1.0)
                // The 0–1 fraction maps onto a 270° sweep that starts at 135°. For example, 0
                // gives 135° (lower left), 0.5 gives 270° (straight up, because screen y grows
                // downward), and 1 gives 405°, which is 45° (lower right).
                val ang = (270.0 * fraccion + 135.0) * Math.PI / 180.0
                // The needle runs radially from 4 dp beyond radio in to 4 dp short of radio −
                // padX.
                drawLine(
                    Color.White,
                    Offset((cos(ang) * (4.dp.toPx() + radio) + centroX.x).toFloat(),
                        (sin(ang) * (4.dp.toPx() + radio) + centroX.y).toFloat()),
                    Offset((cos(ang) * (radio - padX - 4.dp.toPx()) + centroX.x).toFloat(),
                        (sin(ang) * (radio - padX - 4.dp.toPx()) + centroX.y).toFloat()),
                    strokeWidth = 3.dp.toPx(),
                    cap = androidx.compose.ui.graphics.StrokeCap.Round,
                )
                val valorStr = agrupar(valorTexto.value)
                // The readout is measured against a width limit of 1.84 × (radio − padX).
                val medValor = medirHasta(textMeasurer, valorStr, estiloValor, (radio - padX) * 1.84f)
                // The readout is centred horizontally and raised so that 62% of its height lies
                // above the centre.
                drawText(medValor, topLeft = Offset(
                    centroX.x - medValor.size.width / 2,
                    centroX.y - medValor.size.height * 0.62f
                ))
                // The position depends on the readout's measured height, so it moves when that
                // height changes.
                drawText(marcador_send, topLeft = Offset(
                    centroX.x - marcador_send.size.width / 2,
                    centroX.y + medValor.size.height * 0.42f
                ))
                // Píldora
                val tituloAlto = marcador_receive
                val unidadAlto = marcador_send
                // The pill's top-left corner is 10 dp left of the centred marcador_receive and 8
                // dp below marcador_send.
                val v = Offset(
                    centroX.x - tituloAlto.size.width / 2 - 10.dp.toPx(),
                    centroX.y + medValor.size.height * 0.42f + unidadAlto.size.height + 8.dp.toPx()
                )
                // The size adds 10 dp on each side and 4 dp above and below, which matches the
                // text offset used at the draw below.
                val pildora = Size(tituloAlto.size.width + 20.dp.toPx(), tituloAlto.size.height + 8.dp.toPx())
                // The rectangle is drawn before the text so the text appears on top.
                drawRect(colores.panelArriba, v, pildora)
                drawText(tituloAlto, topLeft = Offset(
                    v.x + 10.dp.toPx(),
                    v.y + 4.dp.toPx()
                ))
}
