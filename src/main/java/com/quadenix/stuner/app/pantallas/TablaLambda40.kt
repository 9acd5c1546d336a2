/*
 * Paints one grid cell as a filled quadrilateral through its first four corners, then outlines it.
 * The fill color comes from Calor, applied to the value scaled by superficie3DNz between minimo
 * and maximo.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.tema.Calor

// Dibuja una celda de la grilla con su color y su borde.
internal class TablaLambda40(
    private val scope: DrawScope,
    private val valor: Double,
    private val esquinas: List<Offset>,
    private val minimo: Double,
    private val maximo: Double,
) : () -> Unit {
    override fun invoke(): Unit {
        val path: Path = Path()
        // esquinas must hold at least four points, or the indexing below throws.
        path.moveTo(esquinas[0].x, esquinas[0].y)
        for (i in 1..3) path.lineTo(esquinas[i].x, esquinas[i].y)
        path.close()
        val color = Color(Calor.color(superficie3DNz(minimo, maximo, valor).toFloat()).toULong())
        // The fill is drawn first, so the translucent 0.8 dp black border drawn next stays on top.
        scope.drawPath(path, color)
        scope.drawPath(
            path,
            Color.Black.copy(alpha = 0.35f),
            style = Stroke(width = with(scope) { 0.8f.dp.toPx() })
        )
    }
}
