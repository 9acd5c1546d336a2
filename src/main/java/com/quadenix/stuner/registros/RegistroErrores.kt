package com.quadenix.stuner.registros

/**
 * Registro en memoria de las últimas líneas de error.
 *
 * @property hora la hora de ahora, como texto para el comienzo de cada línea.
 * @property persistir guarda el texto completo.
 * @property alAnotar aviso de cambio: nivel, origen, texto y error de la línea anotada.
 */
internal class RegistroErrores(
    val hora: () -> String,
    val persistir: (String) -> Unit,
    val alAnotar: (Nivel, String, String, Throwable?) -> Any?,
) {
    val lineas = ArrayDeque<String>()

    /**
     * Non-empty text always ends in a newline.
     */
    fun texto(): String = lineas.joinToString("\n", postfix = if (lineas.isEmpty()) "" else "\n")

    companion object {
        // Group 1 keeps the path up to the user folder; the next segment, the user name, is
        // matched separately.
        val rutaWindows = Regex("""(?i)([a-z]:[\\/]+(?:users|usuarios|documents and settings)[\\/]+)[^\\/\r\n"']+""")
        val rutaUnix = Regex("""(/(?:home|Users)/)[^/\r\n"']+""")
        val correo = Regex("""[\w.+-]+@[\w-]+(\.[\w-]+)+""")
        val mac = Regex("""\b([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}\b""")

        /** Quita rutas, correos y direcciones de equipos de un texto de error. */
        @JvmStatic
        fun limpiar(s: String): String {
            val sinRutasWindows = RegistroErrores.rutaWindows.replace(s, "\$1\u2026")
            val sinRutasUnix = RegistroErrores.rutaUnix.replace(sinRutasWindows, "\$1\u2026")
            val sinCorreos = RegistroErrores.correo.replace(sinRutasUnix, "[correo]")
            return RegistroErrores.mac.replace(sinCorreos, "[equipo]")
        }
    }
}
