package com.quadenix.stuner.vehiculos

/** Deja un nombre con caracteres Latin-1 imprimibles, espacios simples y a lo sumo 40 caracteres. */
fun limpiarNombre(s: String): String {
    // Any whitespace becomes a plain space before filtering, so tabs and line breaks end up as
    // spaces rather than being dropped.
    val conEspacios = Regex("\\s").replace(s, " ")
    val builder = StringBuilder()
    for (c in conEspacios) {
        // Keeps printable ASCII and U+00A0..U+00FF. Control characters and anything outside
        // Latin-1 are removed.
        if (c in ' '..'\u007e' || c in '\u00a0'..'\u00ff') {
            builder.append(c)
        }
    }
    val compacto = Regex(" +").replace(builder.toString(), " ")
    // Trims again in case the 40-character cut lands just after a space.
    return compacto.trim().take(40).trim()
}

/** Nombre visible de un mapa a partir de su archivo, o "Mapa" si no se puede sacar. */
fun nombreDeArchivo(archivo: String): String {
    val nombre = MisMapas.patron.matchEntire(archivo)?.groupValues?.get(1)?.replace('_', ' ')?.trim() ?: ""
    return if (nombre.isEmpty()) "Mapa" else nombre
}
