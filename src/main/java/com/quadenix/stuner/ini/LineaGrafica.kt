/*
 * One graph line: a channel name with optional units and an optional minimum and maximum.
 */
package com.quadenix.stuner.ini

data class LineaGrafica(
    val canal: String,
    val unidades: String?,
    val minimo: Double?,
    val maximo: Double?
)
