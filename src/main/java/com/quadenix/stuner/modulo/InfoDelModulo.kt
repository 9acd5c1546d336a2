package com.quadenix.stuner.modulo

/** Lo que el módulo informa de sí mismo. */
data class InfoDelModulo(
    val fw: String?,
    val llave: String?,
    val proto: Int,
    val chip: String?,
    val hw: String?,
    val serie: String?,
)
