package com.quadenix.stuner.avisos

/**
 * Nivel de un aviso, del más alto al más bajo: el ordinal menor es el más
 * importante (el timbre toca el de ordinal menor; la lista se ordena así).
 *
 * [seVaMs] = cuánto dura un aviso que no es fijo; null = no vence.
 */
enum class NivelAviso(val etiqueta: String, val seVaMs: Long?) {
    PELIGRO("Peligro", null),
    ADVERTENCIA("Advertencia", 10_000L),
    INFORMACION("Información", 6_000L),
    HECHO("Hecho", 4_000L);

    companion object {
        /** Nivel de un mensaje suelto: lo que no se pudo hacer es advertencia; lo demás, información. */
        fun deMensaje(texto: String): NivelAviso {
            val t = texto.lowercase()
            return if (t.startsWith("no ") || "no se pudo" in t || "error" in t || "falló" in t) ADVERTENCIA
            else INFORMACION
        }
    }
}
