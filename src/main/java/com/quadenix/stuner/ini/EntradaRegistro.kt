package com.quadenix.stuner.ini

/** Definición de un canal registrado. */
data class EntradaRegistro(
    /** Nombre interno del canal. */
    val canal: String,
    /** Título del canal. */
    val titulo: String,
    /** Tipo del canal. */
    val tipo: String,
    /** Formato de salida. */
    val formato: String,
    /** Condición de registro, o null. */
    val condicion: Expresion?,
)
