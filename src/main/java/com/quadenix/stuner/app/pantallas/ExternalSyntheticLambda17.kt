/*
 * Draws two overlays on the value grid: a highlight of a selected range of cells, and a short
 * pulse that grows and fades around one selected cell. Both branches rebuild a GeometriaRejilla
 * from the current canvas size on every call, so the overlays follow the grid when it resizes.
 * Their frames use the TintaTabla pair as a wider halo stroke with a narrower tinta stroke drawn
 * on top. The mutable states are read at draw time, so a redraw picks up their latest values.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * One function object that runs one of two routines chosen by classId: range highlight (0) or
 * selection pulse (any other id). Fields change meaning per id and each branch casts them back, so
 * a mismatched id and arguments fails with ClassCastException.
 */
class ExternalSyntheticLambda17 : (Any?) -> Any? {
    // Selects which of the merged lambdas this instance runs
    val classId: Int
    /**
     * A Rango? for classId 0, otherwise an Animatable whose value must be a Number.
     */
    val source: Any?
    val cols: Int
    /**
     * Holds the TintaTabla passed to the constructor.
     */
    val item: Any?
    val rows: Int
    /**
     * The state read as mostrarMovil for classId 0, and as the selected Celda? otherwise.
     */
    val extra: Any?

    override fun invoke(obj: Any?): Any? {
        when (classId) {
            0 -> {
                val rango = source as Rango?
                val tintaTabla = item as TintaTabla
                val mostrarMovil = extra as MutableState<*>
                val drawScope = obj as DrawScope
                // A null range draws nothing, and Unit is still returned.
                if (rango != null) {
                    with(drawScope) {
                        val rejilla = GeometriaRejilla(
                            size.width,
                            size.height,
                            cols,
                            rows
                        )
                        val pad: Float = 2.0f.dp.toPx()
                        val trazo: Float = 1.5f.dp.toPx()
                        val iterator = rango.celdas.iterator()
                        while (iterator.hasNext()) {
                            val celda = iterator.next()
                            val sx: Float = (rejilla.w * celda.x) + (pad / 2.0f)
                            // Cell y counts from the bottom: with rows=8, y=0 starts at 7*h, the
                            // last screen row.
                            val sy: Float = (rejilla.h * (rows - 1 - celda.y)) + (pad / 2.0f)
                            val tamano: Size = Size(rejilla.w - pad, rejilla.h - pad)
                            drawRect(
                                tintaTabla.tinta.copy(alpha = 0.24f),
                                Offset(sx, sy),
                                tamano
                            )
                            // Inset by half the stroke width so the whole stroke stays inside the
                            // tinted tile.
                            drawRect(
                                color = tintaTabla.tinta,
                                topLeft = Offset(sx, sy) + Offset(trazo / 2.0f, trazo / 2.0f),
                                size = Size(tamano.width - trazo, tamano.height - trazo),
                                style = Stroke(trazo)
                            )
                        }
                        // The range bounds get a 5 dp halo under a 2.5 dp tinta frame.
                        val sel: Rect = rejilla.rect(rango)
                        drawRect(
                            color = tintaTabla.halo,
                            topLeft = sel.topLeft,
                            size = sel.size,
                            style = Stroke(5.0f.dp.toPx())
                        )
                        drawRect(
                            color = tintaTabla.tinta,
                            topLeft = sel.topLeft,
                            size = sel.size,
                            style = Stroke(2.5f.dp.toPx())
                        )
                        // Only multi-cell ranges get markers at the top-left and bottom-right
                        // corners of the bounds: halo 10 dp, tinta 8 dp, then halo 3 dp, drawn
                        // largest first so each ring shows around the next.
                        if (rango.cantidad > 1) {
                            val extremos: Rect = rejilla.rect(rango)
                            val esquinas: List<Offset> = listOf(
                                extremos.topLeft,
                                Offset(extremos.right, extremos.bottom)
                            )
                            for (esquina in esquinas) {
                                drawCircle(color = tintaTabla.halo, radius = 10.0f.dp.toPx(), center = esquina)
                                drawCircle(color = tintaTabla.tinta, radius = 8.0f.dp.toPx(), center = esquina)
                                drawCircle(color = tintaTabla.halo, radius = 3.0f.dp.toPx(), center = esquina)
                            }
                        }
                        // The state must hold a Boolean or the cast throws. When true, the movil
                        // cell gets a 0.3-alpha fill and its own two-tone frame, with its bounds
                        // taken from a one-cell Rango.
                        if (mostrarMovil.value as Boolean) {
                            val movil = rango.movil
                            val m: Rect = rejilla.rect(Rango(movil, movil))
                            drawRect(
                                tintaTabla.tinta.copy(alpha = 0.3f),
                                m.topLeft,
                                m.size
                            )
                            drawRect(
                                color = tintaTabla.halo,
                                topLeft = m.topLeft,
                                size = m.size,
                                style = Stroke(4.5f.dp.toPx())
                            )
                            drawRect(
                                color = tintaTabla.tinta,
                                topLeft = m.topLeft,
                                size = m.size,
                                style = Stroke(2.5f.dp.toPx())
                            )
                        }
                    }
                }
            }
            else -> {
                val trans = source as Animatable<*, *>
                val tintaTabla = item as TintaTabla
                val celdaSeleccionada = extra as MutableState<*>
                val drawScope = obj as DrawScope
                val t: Float = (trans.value as Number).toFloat()
                val celda = celdaSeleccionada.value as Celda?
                if (celda != null && !(t >= 1.0f)) {
                    with(drawScope) {
                        val rejilla = GeometriaRejilla(
                            size.width,
                            size.height,
                            cols,
                            rows
                        )
                        // The square grows from the cell's own size at t=0 toward 2.3 times it as
                        // t nears 1; at t=0.5 it is 1.65 times.
                        val s: Float = 1.3f * t + 1.0f
                        val tamano: Size = Size(rejilla.w * s, rejilla.h * s)
                        val c = Offset(rejilla.centro(celda))
                        // Cell centre minus half the scaled size, so the pulse grows evenly around
                        // the cell.
                        val sel: Offset = c - Offset(tamano.width / 2.0f, tamano.height / 2.0f)
                        // Opacity fades linearly: at t=0.5 the fill alpha is 0.175 and both
                        // strokes are at 0.5.
                        val restante: Float = 1.0f - t
                        drawRect(
                            tintaTabla.tinta.copy(alpha = 0.35f * restante),
                            sel,
                            tamano
                        )
                        drawRect(
                            color = tintaTabla.halo.copy(alpha = restante),
                            topLeft = sel,
                            size = tamano,
                            style = Stroke(5.0f.dp.toPx())
                        )
                        drawRect(
                            color = tintaTabla.tinta.copy(alpha = restante),
                            topLeft = sel,
                            size = tamano,
                            style = Stroke(3.0f.dp.toPx())
                        )
                    }
                }
            }
        }
        return Unit
    }

    /**
     * source must be a Rango? with a Boolean state for classId 0, or an Animatable with a Celda?
     * state for any other id.
     */
    constructor(source: Any?, cols: Int, rows: Int, tintaTabla: TintaTabla, estado: MutableState<*>, classId: Int) {
        this.classId = classId
        this.source = source
        this.cols = cols
        this.rows = rows
        this.item = tintaTabla
        this.extra = estado
    }
}
