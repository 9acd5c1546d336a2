/*
 * Paints a grid of colored cells sampled from a 3D table's values. When live data has both axis
 * channels and a positive rpm, it also paints a ring marker at the current operating point.
 * Columns follow the X axis left to right and rows follow the Y axis bottom to top, and the marker
 * uses the same orientation so it lands over the matching cells.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.quadenix.stuner.app.tema.Calor
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.Tabla3D

// Mapa de calor de la tabla 3D reducido a columnas × filas celdas.
internal class MiniMapaDibujo(
    val columnas: Int,
    val filas: Int,
    val ejeX: DoubleArray,
    val ejeY: DoubleArray,
    val valores: DoubleArray,
    val maximo: Double,
    val minimo: Double,
    val tabla: Tabla3D,
    val estado: State<DatosVivos?>,
) : Function1<DrawScope, Unit> {
    override fun invoke(dibujo: DrawScope) {
        val md = with(dibujo) { 2.dp.toPx() }
        // Gaps of md pixels sit only between cells. For example, 300 px wide with md of 6 px and 4
        // columns gives (300 - 18) / 4 = 70.5 px per cell.
        val cw = (dibujo.size.width - md * (columnas - 1)) / columnas
        val ch = (dibujo.size.height - md * (filas - 1)) / filas
        for (f in 0 until filas) {
            for (c in 0 until columnas) {
                // Integer division spreads the sampled indices evenly: 9 X points over 4 columns
                // picks 0, 2, 5 and 8. maxOf keeps a single column from dividing by zero.
                val xi = (ejeX.size - 1) * c / maxOf(1, columnas - 1)
                // Row 0 is drawn at the top, so it reads the last Y index.
                val yi = (ejeY.size - 1) * (filas - 1 - f) / maxOf(1, filas - 1)
                // valores is laid out row by row with X varying fastest, so it needs at least
                // ejeX.size * ejeY.size entries.
                val v = valores[yi * ejeX.size + xi]
                // t is 0 at minimo and 1 at maximo, and it is not clamped here. A flat table gets
                // 0.5.
                val t = if (maximo > minimo) ((v - minimo) / (maximo - minimo)).toFloat() else 0.5f
                dibujo.drawRect(
                    color = Color(Calor.color(t).toULong()),
                    topLeft = Offset((cw + md) * c, (ch + md) * f),
                    size = Size(cw, ch),
                )
            }
        }
        // Puntero en el punto de operación actual (canales X/Y de la tabla),
        // solo con el motor girando.
        val canalX = tabla.canalX
        val canalY = tabla.canalY
        val xNow = if (canalX != null) estado.value?.valorOrDefault(0.0, canalX) else null
        val yNow = if (canalY != null) estado.value?.valorOrDefault(0.0, canalY) else null
        // With no channel or no live data, only the grid is drawn.
        if (xNow == null || yNow == null) return
        val rpm = estado.value?.valorOrDefault(0.0, "rpm") ?: 0.0
        // The negated comparison also returns when rpm is NaN.
        if (!(rpm > 0.0)) return
        // The axis position is scaled by width / (size - 1). coerceAtLeast keeps a one-point axis
        // from dividing by zero.
        val px = (Ejes.posicion(ejeX, xNow) / (ejeX.size - 1).coerceAtLeast(1) * dibujo.size.width).toFloat()
        // Y is flipped to match the row order of the grid.
        val py = ((1 - Ejes.posicion(ejeY, yNow) / (ejeY.size - 1).coerceAtLeast(1)) * dibujo.size.height).toFloat()
        dibujo.drawCircle(Color.White, radius = with(dibujo) { 7.dp.toPx() }, center = Offset(px, py))
        // The outline is drawn after the white fill at the same radius, so it stays visible on
        // top.
        dibujo.drawCircle(
            color = Color(0xFF14171B),
            radius = with(dibujo) { 7.dp.toPx() },
            center = Offset(px, py),
            style = Stroke(width = with(dibujo) { 2.dp.toPx() }),
        )
    }
}
