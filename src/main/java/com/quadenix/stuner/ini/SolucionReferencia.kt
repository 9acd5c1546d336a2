package com.quadenix.stuner.ini

/**
 * Una solución con nombre de una tabla de referencia y su fórmula opcional.
 */
data class SolucionReferencia(
    val nombre: String,
    val formula: Expresion?
)
