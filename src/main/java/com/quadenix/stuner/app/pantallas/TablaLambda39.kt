package com.quadenix.stuner.app.pantallas

// Modo 0 suma d; 1 resta d; 2 aplica d como porcentaje; otro fija d.
internal class TablaLambda39(
    private val d: Double,
    private val modo: Int,
) : (Celda, Double) -> Double {
    override fun invoke(celda: Celda, actual: Double): Double = when (modo) {
        0 -> actual + d
        1 -> actual - d
        // Example: d = 5 turns 200 into 210; d = -3 turns 200 into 194.
        2 -> (d / 100.0 + 1.0) * actual
        else -> d
    }
}
