/*
 * Paints a heat-map grid of numbers onto a Compose canvas, and the instance is itself the
 * DrawScope lambda. Each draw pass first measures the sample string to pick one font scale for
 * every cell. It then walks screen rows top to bottom and columns left to right. For each cell it
 * fills a tile with a Calor colour set by the value's place between lo and hi, centres the
 * formatted value in a contrasting colour, and marks cells that differ from reference with a
 * corner triangle in the TintaTabla colours.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp

import com.quadenix.stuner.app.tema.Calor
import com.quadenix.stuner.ecu.Ejes

import kotlin.math.abs
import kotlin.math.min

/**
 * values must hold at least cols*rows entries, stored bottom row first, and reference, when
 * present, uses the same indexing.
 */
class DibujoCeldasRejilla(
    val cols: Int,
    val rows: Int,
    val measurer: TextMeasurer,
    val text: String,
    val style: TextStyle,
    val values: DoubleArray,
    val hi: Double,
    val lo: Double,
    val decimals: Int,
    val reference: DoubleArray?,
    val tabla: TintaTabla,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // Cell pitch in pixels; pad is taken off each tile so neighbouring tiles leave a 2 dp
            // gap.
            val ancho: Float = drawScope.size.width / cols
            val alto: Float = drawScope.size.height / rows
            val pad: Float = 2.0f.dp.toPx()
            val medida: TextLayoutResult = measurer.measure(text, style)
            val anchoTexto: Float = ancho - pad
            val altoTexto: Float = alto - pad
            // Shrink the text so the sample fits a cell, but never below 45 %
            var escala: Float = min(
                1.0f,
                min(
                    (anchoTexto - 4.0f.dp.toPx()) / medida.size.width,
                    (altoTexto - 1.0f.dp.toPx()) / medida.size.height
                )
            )
            // Example at 1 px per dp: 50 px columns leave 48 - 4 = 44 px for text, so an 88 px
            // wide sample scales to 0.5, while a 150 px sample would give about 0.29 and is raised
            // to 0.45 even though the text then runs wider than the tile.
            if (escala < 0.45f) {
                escala = 0.45f
            }
            val estiloFinal: TextStyle =
                if (escala < 1.0f) style.copy(
                    fontSize = style.fontSize * escala,
                    lineHeight = style.fontSize * escala
                )
                else style
            var fila = 0
            val filas = rows
            while (fila < filas) {
                var col = 0
                val cols = cols
                while (col < cols) {
                    // Array row 0 is drawn at the bottom: with rows=4 and cols=3, screen row 0 col
                    // 2 reads index 3*3+2 = 11.
                    val indice = (filas - 1 - fila) * cols + col
                    val valor = values[indice]
                    // Equal or inverted bounds fall back to 0.5, which also avoids dividing by
                    // zero; lo=10, hi=30 and value 25 give 0.75. Values outside the bounds give t
                    // outside 0..1, passed on unchanged.
                    val t: Float = if (hi > lo) ((valor - lo) / (hi - lo)).toFloat() else 0.5f
                    val color = Color(Calor.color(t).toULong())
                    val margen: Float = pad / 2.0f
                    val origen = Offset(col * ancho + margen, fila * alto + margen)
                    val tamano: Size = Size(anchoTexto, altoTexto)
                    drawScope.drawRect(
                        color = color,
                        topLeft = origen,
                        size = tamano
                    )
                    val texto: String = Ejes.formatear(valor, decimals)
                    // Rec. 709 luminance weights; tiles brighter than 0.55 get the fixed ARGB
                    // constant as text colour, the rest white.
                    val brilloDef = 0.2126f * color.red + 0.7152f * color.green + 0.0722f * color.blue
                    val resultado: TextLayoutResult = measurer.measure(
                        text = texto,
                        style = estiloFinal.copy(
                            color = if (brilloDef > 0.55f) Color(
                                4279506715L
                            ) else Color.White
                        )
                    )
                    drawScope.drawText(
                        textLayoutResult = resultado,
                        topLeft = Offset(
                            origen.x + ((anchoTexto - resultado.size.width) / 2.0f),
                            origen.y + ((altoTexto - resultado.size.height) / 2.0f)
                        )
                    )
                    // Differences under 1e-9 count as equal, so rounding noise between the two
                    // arrays does not mark a cell.
                    val de: DoubleArray? = reference
                    // Mark cells that differ from the reference with a corner triangle
                    if (de != null && abs(de[indice] - valor) > 1.0E-9) {
                        val lado: Float = min(
                            12.0f.dp.toPx(),
                            min(anchoTexto * 0.45f, 0.6f * altoTexto)
                        )
                        // Right edge of the filled tile (col*ancho + pad/2 + anchoTexto), so the
                        // triangle, with side at most 12 dp, sits in the tile's top-right corner.
                        val borde: Float = origen.x + ancho - pad
                        val ruta: Path = Path()
                        ruta.moveTo(borde - lado, origen.y)
                        ruta.lineTo(borde, origen.y)
                        ruta.lineTo(borde, origen.y + lado)
                        ruta.close()
                        drawScope.drawPath(ruta, tabla.tinta)
                        drawScope.drawPath(
                            ruta,
                            tabla.halo,
                            style = Stroke(width = 1.2f.dp.toPx())
                        )
                    }
                    col += 1
                }
                fila += 1
            }
        }
    }
}
