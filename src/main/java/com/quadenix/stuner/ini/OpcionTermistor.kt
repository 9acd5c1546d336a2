package com.quadenix.stuner.ini

/**
 * Una opción de termistor: nombre, resistencia de la tarjeta y puntos de su curva.
 */
data class OpcionTermistor(
    val nombre: String,
    val resistenciaTarjeta: Double,
    val puntos: List<Pair<Int, Double>>
)
