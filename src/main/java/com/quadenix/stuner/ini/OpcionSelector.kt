package com.quadenix.stuner.ini

/**
 * Una opción de un selector: la etiqueta mostrada y las asignaciones que aplica, en orden.
 */
data class OpcionSelector(
    val etiqueta: String,
    val asignaciones: LinkedHashMap<String, String>
)
