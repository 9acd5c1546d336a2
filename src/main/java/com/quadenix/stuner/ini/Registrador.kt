package com.quadenix.stuner.ini

/**
 * Un registrador de datos: comandos de inicio, fin y lectura, espera entre lecturas,
 * tamaño de los datos y de cada registro, sus campos y una expresión opcional 'listo'.
 */
data class Registrador(
    val nombre: String,
    val titulo: String,
    val tipo: String,
    val inicio: String?,
    val fin: String?,
    val lectura: String?,
    val esperaMs: Int,
    val largoDatos: Int,
    val bytesPorRegistro: Int,
    val campos: List<CampoRegistrador>,
    val listo: Expresion?
)
