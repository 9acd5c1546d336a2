/*
 * Draws a 3D surface for a row-major grid of values on a Compose canvas. Each pair of neighbouring
 * rows and columns gives a four-cornered face, projected through the shared rotation, tilt, scale
 * and size states. Each face is stored with a depth key and a deferred drawing closure. The
 * base-plane frame is stroked first, and then the faces are sorted and drawn so that nearer faces
 * cover farther ones.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.tablero.ComparadorTestigos
import kotlin.math.cos
import kotlin.math.sin

/**
 * `valores` must hold at least `filas * columnas` entries, and `minimo`/`maximo` set the range
 * that heights and colours are scaled against.
 */
class TablaLambda12(
    private val filas: Int,
    private val columnas: Int,
    private val valores: DoubleArray,
    private val colores: Colores,
    private val minimo: Double,
    private val maximo: Double,
    private val giro: MutableFloatState,
    private val inclinacion: MutableFloatState,
    private val escala: State<*>,
    private val ancho: State<*>,
    private val alto: State<*>,
) : (DrawScope) -> Unit
{
    override fun invoke(scope: DrawScope) {
        // Cada celda se guarda con su profundidad para dibujarla luego de atrás hacia adelante
        val caras = ArrayList<Pair<Double, () -> Unit>>()
        // A grid with fewer than two rows or columns makes no faces, and only the base frame is
        // drawn. A 3×4 grid gives 2×3 = 6 faces.
        for (fila in 0 until filas - 1) {
            for (columna in 0 until columnas - 1) {
                // Row-major indexing: with `columnas` = 4, cell (1, 2) reads index 6 and its right
                // neighbour 7, and the row below reads 10 and 11.
                val indiceArriba = fila * columnas + columna
                val v00 = valores[indiceArriba]
                val v01 = valores[indiceArriba + 1]
                val filaSiguiente = fila + 1
                val indiceAbajo = filaSiguiente * columnas + columna
                val v10 = valores[indiceAbajo]
                val v11 = valores[indiceAbajo + 1]
                val columnaSiguiente = columna + 1
                // Corners are listed in order around the face (top-left, top-right, bottom-right,
                // bottom-left), so the drawn outline does not cross itself.
                val esquinas: List<Offset> = listOf(
                    superficie3DProyectar(
                        giro, inclinacion, escala, ancho, alto,
                        superficie3DFx(columnas, columna),
                        superficie3DFy(filas, fila),
                        superficie3DNz(minimo, maximo, v00)
                    ),
                    superficie3DProyectar(
                        giro, inclinacion, escala, ancho, alto,
                        superficie3DFx(columnas, columnaSiguiente),
                        superficie3DFy(filas, fila),
                        superficie3DNz(minimo, maximo, v01)
                    ),
                    superficie3DProyectar(
                        giro, inclinacion, escala, ancho, alto,
                        superficie3DFx(columnas, columnaSiguiente),
                        superficie3DFy(filas, filaSiguiente),
                        superficie3DNz(minimo, maximo, v11)
                    ),
                    superficie3DProyectar(
                        giro, inclinacion, escala, ancho, alto,
                        superficie3DFx(columnas, columna),
                        superficie3DFy(filas, filaSiguiente),
                        superficie3DNz(minimo, maximo, v10)
                    ),
                )
                val centroX = (superficie3DFx(columnas, columnaSiguiente) + superficie3DFx(columnas, columna)) / 2.0
                val centroY = (superficie3DFy(filas, filaSiguiente) + superficie3DFy(filas, fila)) / 2.0
                // Depth comes from the face centre turned by the rotation angle only, and tilt
                // does not change the order. At `giro` = 0 the depth is simply `centroY`.
                val profundidad = centroY * cos(giro.floatValue) + centroX * sin(giro.floatValue)
                caras.add(
                    Pair(
                        profundidad,
                        TablaLambda40(scope, (v00 + v01 + v10 + v11) / 4.0, esquinas, minimo, maximo)
                    )
                )
            }
        }
        // Marco del plano base (z = 0)
        val base: List<Offset> = listOf(
            superficie3DProyectar(giro, inclinacion, escala, ancho, alto, -1.0, -1.0, 0.0),
            superficie3DProyectar(giro, inclinacion, escala, ancho, alto, 1.0, -1.0, 0.0),
            superficie3DProyectar(giro, inclinacion, escala, ancho, alto, 1.0, 1.0, 0.0),
            superficie3DProyectar(giro, inclinacion, escala, ancho, alto, -1.0, 1.0, 0.0),
        )
        // The frame is drawn before any face so that faces paint over it, and `(i + 1) % 4` joins
        // the last corner back to the first.
        for (i in 0 until 4) {
            scope.drawLine(
                colores.linea,
                base[i],
                base[(i + 1) % 4],
                with(scope) { 1.dp.toPx() }
            )
        }
        // `sortedWith` returns a new sorted list, and each face's closure runs in that order, so
        // the comparator decides which faces end up on top.
        caras.sortedWith(ComparadorTestigos(4)).forEach { it.second() }
    }

}
