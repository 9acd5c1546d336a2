package com.quadenix.stuner.ini

/** Estructura de interfaz de usuario genérica */
data class Dialogo(
    val nombre: String,
    val titulo: String,
    val disposicion: String?,
    val elementos: List<*>,
    val ayuda: String?,
    val linea: Int
)
