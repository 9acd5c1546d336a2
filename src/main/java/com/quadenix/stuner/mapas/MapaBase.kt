package com.quadenix.stuner.mapas

/**
 * Entrada del catálogo de mapas base. `archivo` puede ser null.
 */
data class MapaBase(
    val id: String,
    val motor: String,
    val titulo: String,
    val firma: String,
    val archivo: String?,
    val ejemplo: Boolean,
    val notas: String,
    val origen: String,
)
