/*
 * Draws the tick labels along one axis of a table, either the vertical axis or the horizontal one,
 * chosen by which constructor built the instance. Each branch divides the canvas into `nx` equal
 * cells and measures the text. It then works out a step, in cells, that keeps labels from
 * overlapping, and draws only the labels that fall on that step.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import kotlin.math.ceil

class TablaLambda15 private constructor(
    private val id: Int,
    private val nx: Int,
    private val measurer: TextMeasurer,
    private val style: TextStyle,
    private val function: (Double) -> String,
    private val datos: DoubleArray,
) : (DrawScope) -> Unit
{
    // This constructor, with the measurer second, builds the vertical-axis variant. The next one,
    // with the data second, builds the horizontal variant. Only the parameter order tells them
    // apart.
    constructor(
        nx: Int,
        measurer: TextMeasurer,
        style: TextStyle,
        function: (Double) -> String,
        datos: DoubleArray,
    ) : this(0, nx, measurer, style, function, datos)

    constructor(
        nx: Int,
        datos: DoubleArray,
        measurer: TextMeasurer,
        function: (Double) -> String,
        style: TextStyle,
    ) : this(1, nx, measurer, style, function, datos)

    override fun invoke(var2: DrawScope) {
        when (id) {
            // Etiquetas del eje vertical, de abajo hacia arriba
            0 -> with(var2) {
                val altoCelda = size.height / nx
                // The step is the number of cells one line of text needs. For example, cells 10 px
                // high and text 24 px high give ceil(2.4) = 3, so every third value is labelled.
                var paso = ceil(measurer.measure("0", style).size.height / altoCelda).toInt()
                if (paso < 1) {
                    paso = 1
                }
                for (i in 0 until nx) {
                    // Screen row i shows index `nx − 1 − i`, so `datos[0]` sits at the bottom.
                    // Because the step is tested on the data index, index 0 always gets a label.
                    val indice = nx - 1 - i
                    if (indice % paso == 0) {
                        val result = measurer.measure(function(datos[indice]), style)
                        // Labels are right-aligned 6 dp from the right edge and centred vertically
                        // in their cell.
                        drawText(
                            result,
                            topLeft = Offset(
                                size.width - result.size.width - 6.dp.toPx(),
                                (altoCelda - result.size.height) / 2.0F + i * altoCelda
                            )
                        )
                    }
                }
            }

            // Etiquetas del eje horizontal
            else -> with(var2) {
                val anchoCelda = size.width / nx
                // The widest label over all the data sets the spacing. An empty `datos` makes
                // `maxOf` throw.
                val anchoMaximo = datos.maxOf { measurer.measure(function(it), style).size.width }
                val espacio = 4.dp.toPx() + anchoMaximo
                // For example, cells 20 px wide and a widest label of 30 px plus 8 px of gap give
                // 38/20, rounded up to 2, so every second value is labelled.
                var paso = ceil(espacio / anchoCelda).toInt()
                if (paso < 1) {
                    paso = 1
                }
                for (i in 0 until nx) {
                    val resto = i % paso
                    // La última etiqueta se dibuja sólo si no se encima con la anterior
                    if (resto == 0 || (i == nx - 1 && resto * anchoCelda >= espacio)) {
                        val result = measurer.measure(function(datos[i]), style)
                        // Each label is centred horizontally in its cell and placed 4 dp below the
                        // top.
                        drawText(
                            result,
                            topLeft = Offset(
                                (anchoCelda - result.size.width) / 2.0F + i * anchoCelda,
                                4.dp.toPx()
                            )
                        )
                    }
                }
            }
        }
    }

}
