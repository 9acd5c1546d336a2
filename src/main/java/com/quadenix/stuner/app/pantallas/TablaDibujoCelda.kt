package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.ecu.Ejes

/**
 * Dibuja sobre la tabla la marca de la lectura en vivo: una cruz en la posición
 * que dan los ejes y un punto rojo con halo encima.
 */
class TablaDibujoCelda(
    private val marca: () -> Pair<Double, Double>?,
    private val columnas: Int,
    private val filas: Int,
    private val ejeX: DoubleArray,
    private val ejeY: DoubleArray,
    private val tinta: TintaTabla,
    ) : (DrawScope) -> Unit {

    override fun invoke(ds: DrawScope) {
        val (vx, vy) = marca() ?: return
        val ancho = ds.size.width / columnas
        val alto = ds.size.height
        // Each column gets an equal share of the width, and the +0.5 puts the mark at the centre
        // of its column position. For example, position 2.0 with 30 px columns gives cx = 75 px.
        val cx = ((Ejes.posicion(ejeX, vx) + 0.5) * ancho).toFloat()
        // La fila 0 queda abajo: el eje Y se dibuja de abajo hacia arriba.
        val cy = ((filas - 0.5 - Ejes.posicion(
            ejeY, vy
        )) * (alto / filas)).toFloat()
        val color = Marca.rojo
        ds.drawLine(color.copy(alpha = 0.7f), Offset(cx, 0f), Offset(cx, alto), with(ds) { 1.2.dp.toPx() })
        ds.drawLine(
            color.copy(alpha = 0.7f), Offset(0f, cy),
            Offset(ds.size.width, cy), with(ds) { 1.2.dp.toPx() }
        )
        // The circles go largest first (halo, ink ring, red dot) so each smaller one stays visible
        // on top of the last.
        ds.drawCircle(tinta.halo, with(ds) { 10.5.dp.toPx() }, Offset(cx, cy))
        ds.drawCircle(tinta.tinta, with(ds) { 9.dp.toPx() }, Offset(cx, cy))
        ds.drawCircle(color, with(ds) { 6.5.dp.toPx() }, Offset(cx, cy))
    }
}
