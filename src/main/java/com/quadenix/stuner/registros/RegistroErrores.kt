package com.quadenix.stuner.registros

/**
 * Registro en memoria de las últimas líneas de error.
 *
 * @property hora reloj en ms.
 * @property persistir guarda el texto completo.
 * @property alAnotar aviso de cambio.
 */
internal class RegistroErrores(
    val hora: () -> Long,
    val persistir: (String) -> Unit,
    val alAnotar: Function4<*, *, *, *, *>,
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
    }
}
