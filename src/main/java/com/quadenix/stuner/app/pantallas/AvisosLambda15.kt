/*
 * Draws a filled band for the header behind the card stack, then draws the stripes from
 * rayasTaller, all clipped to a region 12 dp wider on each side than the drawing area and starting
 * 6 dp above its top. The canvas is saved before clipping, and the saved draw size is handed to a
 * finally step, so that step runs even if drawing throws.
 */
package com.quadenix.stuner.app.pantallas

import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.emoji2.text.EmojiProcessor
import com.quadenix.stuner.app.tema.rayasTaller

class AvisosLambda15(
    val cabecera: Float,
    val top: Long,
    val fondo: Long,
    val oscuro: Boolean
) : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        val dpx = scope.toPx_0680j_4(12.0f)
        val bloque = scope.toPx_0680j_4(6.0f)
        val y1 = scope.toPx_0680j_4(cabecera) - bloque
        // Nothing is drawn when the header height in pixels does not exceed the 6 dp block; for
        // example, cabecera 5 gives a negative y1.
        if (y1 <= 0.0f) return
        val anchoTop = Float.fromBits((top shr 32).toInt())
        // This is half the gap between the stripe width packed in top and the drawing width: 400
        // against 360 gives 20, and translating by -20 centers the stripes.
        val centrado = (anchoTop - Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt())) / 2.0f
        val x0 = -dpx
        val y0 = -bloque
        val x1 = Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()) + dpx
        // Recorta a la franja de la cabecera, pinta el fondo y dibuja las rayas
        // centradas respecto al tamaño recibido.
        val drawContext = scope.drawContext
        val tamanoPrevio = drawContext.getSize_NH_jbRc()
        drawContext.canvas.save()
        try {
            ((drawContext.mSpanFactory as DrawResult).block as EmojiProcessor).canvas
                .clipRect_N_I0leg(x0, y0, x1, y1, 1)
            DrawScope.`drawRect_n_J9OG0$default`(
                scope,
                fondo,
                (x0.toRawBits().toLong() shl 32) or (y0.toRawBits().toLong() and 0xffffffffL),
                ((dpx * 2.0f + Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt())).toRawBits().toLong() shl 32)
                    or ((y1 + bloque).toRawBits().toLong() and 0xffffffffL),
                null,
                0,
                120
            )
            val desplazamiento = -centrado
            (scope.drawContext.mSpanFactory as DrawResult).translate(desplazamiento, y0)
            try {
                // The translation is reversed in finally so that later draws are not shifted.
                rayasTaller(scope, oscuro, anchoTop, Float.fromBits((top and 0xffffffffL).toInt()))
            } finally {
                (scope.drawContext.mSpanFactory as DrawResult).translate(-desplazamiento, -y0)
            }
        } finally {
            `ObjectListKt$$ExternalSyntheticOutline0`.m(drawContext, tamanoPrevio)
        }
    }

}
