package com.quadenix.stuner.app

/**
 * Textos de ayuda de un idioma: [etiquetas] de la interfaz de ayuda, la ayuda de cada pantalla
 * por su clave y la de cada función (los ⓘ) por la suya.
 */
data class TextosAyuda(
    val etiquetas: Map<String, String>,
    val pantallas: Map<String, AyudaPantalla>,
    val funciones: Map<String, AyudaFuncion>,
)

/** Ayuda de una pantalla: para qué sirve, los pasos, los cuidados y las notas. */
data class AyudaPantalla(
    val titulo: String,
    val para: String,
    val pasos: List<String>,
    val cuidado: List<String>,
    val notas: List<String>,
)

/** Ayuda de una función: para qué sirve y su cuidado. */
data class AyudaFuncion(
    val titulo: String,
    val para: String,
    val cuidado: String,
)
