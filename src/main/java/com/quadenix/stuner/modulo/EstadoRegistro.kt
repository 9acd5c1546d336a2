package com.quadenix.stuner.modulo

/** En qué estado tiene el sitio un módulo de la cuenta; [sitio] es el texto con que lo dice. */
enum class EstadoRegistro(@JvmField val sitio: String) {
    ACTIVADO("activado"),
    ASIGNADO("asignado"),
    BLOQUEADO("bloqueado");

    companion object {
        /** El estado que nombra el texto del sitio; null si no es ninguno. */
        @JvmStatic
        fun de(texto: String?): EstadoRegistro? =
            entries.firstOrNull { it.sitio == texto?.trim()?.lowercase() }
    }
}
