/*
 * Draws the warm-up curve chart on a Compose DrawScope. It first draws three horizontal guide
 * lines, then the current curve in a translucent soft colour, then the proposed curve in amber on
 * top. Last comes one dot per position, placed at its proposed value. Both curves and all dots are
 * positioned against actuales, minimo and maximo, so they share one scale.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.afinacion.AutoWue
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca

// Dibujo de la curva de calentamiento: tres líneas guía, dos curvas (suave y
// ámbar) y un punto por posición. El punto es ámbar si ese punto cambia; si no,
// su color depende de las lecturas (5 o más, alguna, ninguna).

class AutoAfinacionCanvas(
    private val colores: Colores,
    private val actuales: DoubleArray,
    private val propuestos: DoubleArray,
    private val cambios: LinkedHashMap<Int, *>,
    private val lecturas: DoubleArray,
    autoWue: AutoWue,
    private val minimo: Double,
    private val maximo: Double,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // The guides sit at quarters of the height: with a height of 400 px they land at y = 100,
        // 200 and 300.
        for (i in 1..3) {
            val width = scope.size.width
            val height = scope.size.height
            scope.drawLine(
                color = colores.linea,
                start = Offset(0.0f, (height * i) / 4.0f),
                end = Offset(width, (height * i) / 4.0f),
                strokeWidth = 1.0f,
            )
        }
        val gris: Color = colores.textoSuave.copy(alpha = 0.6f)
        val grosor = scope.run { 2.0f.dp.toPx() }
        curvaLinea(scope, actuales, minimo, maximo, actuales, gris, grosor)
        curvaLinea(scope, actuales, minimo, maximo, propuestos, Marca.ambar, scope.run { 2.5f.dp.toPx() })
        val length = actuales.size
        // Index i reads actuales, propuestos and lecturas alike, so the latter two must be at
        // least as long as actuales.
        for (i in 0..<length) {
            val color: Color
            if (cambios.containsKey(i)) {
                color = Marca.ambar
            } else {
                val cuenta: Double = lecturas[i]
                // A count of exactly 5 is already green; any count of 0 or less falls to the
                // grid-line colour.
                color = if (cuenta >= 5.0) Marca.verde else if (cuenta > 0.0) colores.textoSuave else colores.linea
            }
            scope.drawCircle(
                color = color,
                radius = scope.run { 4.0f.dp.toPx() },
                center = Offset(
                    curvaX(scope, actuales, i),
                    curvaY(minimo, maximo, propuestos[i], scope),
                ),
            )
        }
    }
}
