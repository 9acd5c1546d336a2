package com.quadenix.stuner.avisos

import androidx.compose.foundation.gestures.`UpdatableAnimationState$$ExternalSyntheticLambda0`
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.selection.SelectionHandleAnchor
import androidx.compose.foundation.text.selection.SelectionHandleInfo
import androidx.compose.foundation.text.selection.SelectionHandlesKt
import androidx.compose.material3.RippleDefaults
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.MathKt

class ColaAvisosLambda0(
    private val classId: Int,
    private val valor: Long,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? =
        when (classId) {
            // Matches the aviso with this id only if it is neither fija nor PELIGRO.
            0 -> { val aviso = arg as AvisoApp; aviso.id == valor && !aviso.fija && aviso.nivel != NivelAviso.PELIGRO }
            1 -> {
                val scope = arg as CacheDrawScope
                val espejoRadio = scope.size.width / 2f
                val espejo = MathKt.createHandleImage(scope, espejoRadio)
                // valor carries the packed colour bits that Color takes as a ULong.
                val tint = BlendModeColorFilter(Color(valor.toULong()), BlendMode.SrcIn)
                scope.onDrawWithContent(`UpdatableAnimationState$$ExternalSyntheticLambda0`(espejoRadio, espejo, tint))
            }
            2 -> {
                val posicion = valor
                (arg as SemanticsPropertyReceiver)[SelectionHandlesKt.SelectionHandleInfoKey] =
                    SelectionHandleInfo(Handle.Cursor, Offset(posicion), SelectionHandleAnchor.Middle, true)
                Unit
            }
            3 -> {
                val scope = arg as DrawScope
                // Stroke is 4dp unless the height is smaller.
                val trazo = minOf(with(scope) { 4.dp.toPx() }, scope.size.height)
                val seisDp = with(scope) { 6.dp.toPx() }
                val libre = (scope.size.height - trazo) / 2f
                // Margin is half the leftover height, capped at 6dp: height 20dp with a 4dp stroke
                // leaves 8dp, so 6dp is used.
                val margen = if (libre > seisDp) seisDp else libre
                if (scope.layoutDirection == LayoutDirection.Rtl) {
                    // En RTL se dibuja espejado sobre el centro
                    scope.scale(-1f, 1f, scope.center) {
                        RippleDefaults.`drawStopIndicator_EgI2THU$drawIndicator`(scope, valor, trazo, margen)
                    }
                } else {
                    RippleDefaults.`drawStopIndicator_EgI2THU$drawIndicator`(scope, valor, trazo, margen)
                }
                Unit
            }
            4 -> {
                val espera = arg as BroadcastFrameClock.FrameAwaiter<Any?>
                val onFrame = espera.onFrame
                // A waiter missing its callback or continuation is skipped without error.
                if (onFrame != null) {
                    val continuacion = espera.continuation
                    if (continuacion != null) {
                        // runCatching hands any exception from onFrame to the continuation as a
                        // failure instead of throwing it here.
                        continuacion.resumeWith(runCatching { onFrame(valor) })
                    }
                }
                Unit
            }
            5 -> {
                val scope = arg as LayoutNodeDrawScope
                scope.drawContent()
                // SrcIn only colours pixels already drawn, so drawContent has to run first.
                scope.drawRect(color = Color(valor.toULong()), blendMode = BlendMode.SrcIn)
                Unit
            }
            6 -> {
                val scope = arg as DrawScope
                // Points sit on a 24-unit grid scaled to the width: width 48 gives u = 2, so the
                // first point is at (24, 7).
                val u = scope.size.width / 24f
                val puntas = listOf(
                    12f to 3.5f, // punta superior
                    14.6f to 9f,
                    20.6f to 9.8f,
                    16.2f to 13.9f,
                    17.3f to 19.8f,
                    12f to 17f,
                    6.7f to 19.8f,
                    7.8f to 13.9f,
                    3.4f to 9.8f,
                    9.4f to 9f
                )
                val path = Path()
                puntas.forEachIndexed { i, (vx, vy) ->
                    val x = vx * u
                    val y = vy * u
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                path.close()
                scope.drawPath(path, Color(valor.toULong()))
                Unit
            }
            7 -> {
                val scope = arg as DrawScope
                // Slant is 45% of the height: height 20 and width 100 put the top edge at 9..100
                // and the bottom at 0..91.
                val p = scope.size.height * 0.45f
                val path = Path().apply {
                    moveTo(p, 0f)                // arriba izquierda
                    lineTo(scope.size.width, 0f)
                    lineTo(scope.size.width - p, scope.size.height)
                    lineTo(0f, scope.size.height)
                    close()
                }
                scope.drawPath(path, Color(valor.toULong()))
                Unit
            }
            // Matches on id alone, so fija and PELIGRO avisos match too.
            8 -> { (arg as AvisoApp).id == valor }
            else -> { val vence = (arg as AvisoApp).vence; vence != null && vence <= valor }
        }
}
