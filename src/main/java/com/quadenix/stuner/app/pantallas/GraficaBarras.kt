/*
 * Draws one bar per value, each an equal slice of the width and scaled against the largest value;
 * values above 1.5 × umbral turn amber, the rest lime.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas

// === GRÁFICA DE BARRAS =================================================================
internal fun DrawScope.graficaBarras(valores: List<Long>, umbral: Double) {
    if (valores.isEmpty()) return
    // Kept at least 1 so all-zero input never divides by zero; values 2 and 4 at height 100 give
    // bars of 50 and 100.
    val max = (valores.maxOrNull() ?: 1L).coerceAtLeast(1L)
    val ancho = size.width / valores.size
    valores.forEachIndexed { i, v ->
        val h = size.height * v / max
        val color = if (v > umbral * 1.5) Marca.ambar else Paletas.lima.b
        drawRect(color, topLeft = Offset(i * ancho, size.height - h),
            size = Size((ancho - 1f).coerceAtLeast(1f), h))
    }
}
