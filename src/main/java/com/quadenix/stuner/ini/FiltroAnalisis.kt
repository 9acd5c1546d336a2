/*
 * One filter read from a multi-token `filter` line: name, label, channel, operator, numeric value
 * and an adjustable flag.
 */
package com.quadenix.stuner.ini

data class FiltroAnalisis(
    val nombre: String,
    val etiqueta: String,
    val canal: String,
    val operador: String,
    val valor: Double,
    val ajustable: Boolean
)
