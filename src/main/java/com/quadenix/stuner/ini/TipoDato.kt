package com.quadenix.stuner.ini

/**
 * Tipo de un dato en la memoria de la ECU: ancho en bytes, si es flotante y el rango del valor
 * crudo que cabe en él.
 */
enum class TipoDato(val bytes: Int, val flotante: Boolean, val minimoCrudo: Double, val maximoCrudo: Double) {
    U08(1, false, 0.0, 255.0),
    S08(1, false, -128.0, 127.0),
    U16(2, false, 0.0, 65535.0),
    S16(2, false, -32768.0, 32767.0),
    U32(4, false, 0.0, 4294967295.0),
    S32(4, false, -2147483648.0, 2147483647.0),
    F32(4, true, -Float.MAX_VALUE.toDouble(), Float.MAX_VALUE.toDouble()),
    ASCII(1, false, 0.0, 255.0);

    companion object {
        /** El tipo por su nombre en el INI (`U08`, `S16`, `F32`, `ASCII`…), o `null`. */
        fun de(texto: String): TipoDato? = entries.firstOrNull { it.name.equals(texto.trim(), ignoreCase = true) }
    }
}
