/*
 * Marks the current operating point on the 3D table surface. The point's axis values are turned
 * into fractional grid positions and scaled to the −1..1 plane, and the table value gives the
 * height. A red stem is drawn from the base plane up to the surface point, which is then capped
 * with a white-ringed red dot.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.ecu.Ejes

class TablaLambda13(
    private val punto: () -> Pair<Double, Double>?,
    private val datos: DoubleArray,
    private val nx: Int,
    private val datos1: DoubleArray,
    private val ny: Int,
    private val valores: DoubleArray,
    private val minimo: Double,
    private val maximo: Double,
    private val giro: MutableFloatState,
    private val inclinacion: MutableFloatState,
    private val escala: State<*>,
    private val ancho: State<*>,
    private val alto: State<*>,
) : (DrawScope) -> Unit
{
    override fun invoke(var1: DrawScope) {
        // With no current point, nothing is drawn.
        val actual = this.punto() ?: return
        val x = actual.first
        val y = actual.second
        // Fractional position 2.0 on a five-point axis maps to 2/4·2−1 = 0, the centre. The y
        // mapping is flipped, so the first row lands at +1.
        val px = Ejes.posicion(this.datos, x) / (this.nx - 1) * 2.0 - 1.0
        val py = 1.0 - Ejes.posicion(this.datos1, y) / (this.ny - 1) * 2.0
        val valor = Ejes.tabla(this.datos, this.datos1, this.valores, x, y)
        val pz = superficie3DNz(this.minimo, this.maximo, valor)
        // Punto sobre la superficie y su pie en el plano base
        val cima = superficie3DProyectar(giro, inclinacion, escala, ancho, alto, px, py, pz)
        val rojo = Marca.rojo
        with(var1) {
            drawLine(
                rojo,
                superficie3DProyectar(giro, inclinacion, escala, ancho, alto, px, py, 0.0),
                cima,
                2.dp.toPx()
            )
            // The white disc is drawn first and the 5.5 dp red disc on top, which leaves a 2.5 dp
            // white ring.
            drawCircle(Color.White, 8.dp.toPx(), cima)
            drawCircle(rojo, 5.5.dp.toPx(), cima)
        }
    }

}
