/*
 * One key=value line: its 1-based number, its section, and its trimmed key and value.
 */
package com.quadenix.stuner.ini

data class LineaIni(
    val numero: Int,
    val seccion: String,
    val clave: String,
    val valor: String
)
