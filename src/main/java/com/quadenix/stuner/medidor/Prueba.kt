package com.quadenix.stuner.medidor

/**
 * Pruebas que mide el medidor GPS. El orden cuenta: las pantallas eligen el hito de cada prueba
 * por su posición.
 */
enum class Prueba(val texto: String) {
    CERO_CIEN("0-100"),
    CUARTO("1/4 de milla"),
    OCTAVO("1/8 de milla"),
    CIEN_DOSCIENTOS("100-200"),
    FRENADO("Frenado"),
}
