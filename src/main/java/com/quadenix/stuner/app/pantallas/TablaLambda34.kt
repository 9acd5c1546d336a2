/*
 * Interpolates a cell's value bilinearly from the four corner values of a selected range. The data
 * is stored row by row, so column x and row y sit at index x + y * stride.
 */
package com.quadenix.stuner.app.pantallas

// Interpolación bilineal entre las esquinas del rango seleccionado.
internal class TablaLambda34(
    private val xHi: Int,
    private val xLo: Int,
    private val xs: DoubleArray,
    private val yHi: Int,
    private val yLo: Int,
    private val ys: DoubleArray,
    private val data: DoubleArray,
    private val stride: Int,
) : (Celda, Double) -> Double {

    override operator fun invoke(celda: Celda, gradiente: Double): Double {
        // A zero-width axis (hi equal to lo) gives a factor of 0, so only the lo column or row is
        // used.
        val fx: Double =
            if (xHi > xLo) (xs[celda.x] - xs[xLo]) / (xs[xHi] - xs[xLo])
            else 0.0
        val fy: Double =
            if (yHi > yLo) (ys[celda.y] - ys[yLo]) / (ys[yHi] - ys[yLo])
            else 0.0
        val top: Double = data[xLo + yHi * stride]
        // Blends each row along x, then mixes the rows by fy. With corners 10 and 20 on row lo, 30
        // and 40 on row hi, and fx = fy = 0.5, the result is 15 + (35 - 15) * 0.5 = 25.
        return (
            top +
                (data[xHi + yHi * stride] - top) * fx -
                (
                    data[xLo + yLo * stride] +
                        (data[xHi + yLo * stride] - data[xLo + yLo * stride]) * fx
                    )
            ) * fy +
            (
                data[xLo + yLo * stride] +
                    (data[xHi + yLo * stride] - data[xLo + yLo * stride]) * fx
                )
    }
}
