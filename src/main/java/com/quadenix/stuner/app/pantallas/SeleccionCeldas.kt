package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.dp
import kotlin.math.floor

/**
 * Selección y arrastre de celdas en una rejilla de [nx]×[ny]. Un toque fuera de
 * la rejilla no hace nada. Sobre el agarre de un rango de varias celdas, lo
 * arrastra; si no, según [unDedo] espera el recorrido del dedo o el largo-pulso
 * y selecciona, marca la celda o desplaza la vista vía [mover].
 * [dedo] recibe `true` mientras dura el gesto y `false` al terminar.
 */
suspend fun AwaitPointerEventScope.gestoSeleccion(
    nx: Int, ny: Int,
    dedo: (Boolean) -> Unit,
    rango: () -> Rango?,
    agarro: (Celda) -> Unit,
    cambiar: (Rango) -> Unit,
    seleccionando: (Boolean) -> Unit,
    mover: (((ArrastreSeleccion) -> Unit)?),
    unDedo: () -> UnDedo,
) {
    // The down is accepted even when another handler already consumed it.
    val first = awaitFirstDown(requireUnconsumed = false)
    val geo = GeometriaRejilla(size.width, size.height, nx, ny)
    // Celda bajo el toque; la fila 0 es la de abajo.
    val col = floor(first.position.x / geo.w).toInt()
    val fila = floor(first.position.y / geo.h).toInt()
    // Screen y grows downward, so rows are flipped. With ny = 8, the top strip (fila 0) becomes
    // row 7.
    val c0 = if (col >= 0 && col < nx && fila >= 0 && fila < ny) Celda(col, ny - 1 - fila) else null
    if (c0 == null) return
    // It is consumed only after the grid check, so taps outside stay available to other handlers.
    first.consume()
    dedo(true)
    try {
        val actual = rango()
        // A stored range that no longer fits nx×ny is treated as no selection.
        val seleccion = actual?.takeIf { it.cabeEn(nx, ny) }
        val agarre = seleccion?.takeIf { it.cantidad > 1 }
            ?.let { geo.agarreEn(first.position, it, 22.dp.toPx()) }
        if (agarre != null) {
            // Un dedo sobre el agarre de un rango ya hecho arrastra su extremo móvil.
            agarro(agarre.movil)
            // The offset keeps the moving end from jumping under the finger.
            seguir(first.id, ArrastreSeleccion(geo, agarre, geo.centro(agarre.movil) - first.position), actual, cambiar, seleccionando, mover)
        } else {
            val unDedoActual = unDedo()
            // Umbral efectivo: al menos 10dp, aunque el slop del sistema sea menor.
            val slopEfectivo = maxOf(viewConfiguration.touchSlop, 10.dp.toPx())
            val rec = RecorridoDedo(slopEfectivo)
            // Si no es MUEVE, null = se cumplió el largo-pulso sin que el dedo hiciera nada.
            val sel = if (unDedoActual == UnDedo.MUEVE) esperarDedo(first.id, rec) else withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                esperarDedo(first.id, rec)
            }
            if (sel == null) {
                // Un rango de una sola celda se extiende hasta la tocada; si no, empieza en ella.
                agarro(c0)
                val curso = if (seleccion != null && seleccion.cantidad == 1 && seleccion.fija != c0) Rango(seleccion.fija, c0) else Rango(c0, c0)
                seguir(first.id, ArrastreSeleccion(geo, curso), actual, cambiar, seleccionando, mover)
            } else
                when {
                    sel.first == Dedo.SOLTO -> cambiar(Rango(c0, c0))
                    sel.first == Dedo.MOVIO && unDedoActual == UnDedo.SELECCIONA -> {
                        agarro(c0)
                        val selBravo = ArrastreSeleccion(geo, Rango(c0, c0)).also { it.mover(sel.second) }
                        seguir(first.id, selBravo, actual, cambiar, seleccionando, mover)
                    }
                    // With mover null, two fingers, or a move outside SELECCIONA, end the gesture
                    // without effect.
                    mover != null && (sel.first == Dedo.DOS || sel.first == Dedo.MOVIO) -> desplazar(mover)
                }
        }
    } finally {
        // This runs even if the gesture is cancelled, so dedo(false) always follows dedo(true).
        dedo(false)
    }
}
