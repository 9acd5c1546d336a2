package com.quadenix.stuner.app.iconos

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import com.quadenix.stuner.ini.Magnitud

/**
 * SVG mínimo para Compose: la caja de vista y sus elementos ya convertidos
 * a path.
 */
internal class Svg(
    val caja: Rect,
    val elementos: ArrayList<Elemento>,
) {
    /**
     * Dibuja cada elemento con su propio ancho, extremo y unión, escalando
     * [caja] al tamaño de [d]. [gris] y [magnitudes] resuelven los colores
     * de relleno y trazo; sin color no se pinta.
     */
    fun dibujar(d: DrawScope, gris: Color, magnitudes: Map<String, Any> = emptyMap()) {
        // Each axis scales separately, so the aspect ratio is not kept: a 24×24 caja drawn at
        // 48×96 gives sx = 2, sy = 4.
        val sx = d.size.width / caja.width
        val sy = d.size.height / caja.height
        d.scale(sx, sy, Offset.Zero) {
            // Translation runs inside the scale, so a point maps to (p − caja.left) × sx. The
            // caja's top-left lands at (0, 0).
            d.translate(-caja.left, -caja.top) {
                elementos.forEach { el ->
                    Magnitud.color(el.relleno, gris, magnitudes)?.let {
                        // The two opacities multiply, for example 0.5 × 0.8 = 0.4, clamped to
                        // 0..1.
                        d.drawPath(el.path, it, (el.opacidad * el.opacidadRelleno).coerceIn(0f, 1f))
                    }
                    Magnitud.color(el.trazo, gris, magnitudes)?.let {
                        d.drawPath(
                            el.path, it,
                            (el.opacidad * el.opacidadTrazo).coerceIn(0f, 1f),
                            Stroke(el.anchoTrazo, cap = el.extremo, join = el.union),
                        )
                    }
                }
            }
        }
    }

    /** Estilo base de un pintado: relleno, trazo, ancho, extremo y unión. */
    data class Base(
        val relleno: String,
        val trazo: String?,
        val anchoTrazo: Float,
        val extremo: StrokeCap,
        val union: StrokeJoin,
    )

    class Elemento(
        val path: AndroidPath,
        val relleno: String,
        val trazo: String?,
        val anchoTrazo: Float,
        val opacidad: Float,
        val opacidadRelleno: Float,
        val opacidadTrazo: Float,
        val extremo: StrokeCap,
        val union: StrokeJoin,
    )

    private companion object {
        val cache = HashMap<String, Svg>()

        class Estado(
            val relleno: String,
            val trazo: String?,
            val ancho: Float,
            val opacidad: Float,
            val opacidadRelleno: Float,
            val opacidadTrazo: Float,
            val extremo: StrokeCap,
            val union: StrokeJoin,
            val matriz: Afin,
            val parImpar: Boolean,
        )
    }
}
