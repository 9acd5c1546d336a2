/*
 * Data from a tableGenerator line: a label, two unit texts, and low and high bounds for x and y.
 */
package com.quadenix.stuner.ini

data class GeneradorLineal(
    val etiqueta: String,
    val unidadX: String,
    val unidadY: String,
    val xBajo: Double,
    val xAlto: Double,
    val yBajo: Double,
    val yAlto: Double
)
