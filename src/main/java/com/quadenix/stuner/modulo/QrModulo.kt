/*
 * Parses the text of a module QR code into a serial and an optional PIN. It accepts two forms: a
 * custom-scheme link with query fields, or a web address on two fixed hosts with a /bt/ path. Both
 * forms percent-decode their text through desescapar and keep the serial only if serieValida
 * passes. Any failure returns null rather than a partial result, and the web form never carries a
 * PIN.
 */
package com.quadenix.stuner.modulo

/** Contenido del QR de la caja. */
data class QrModulo(
    val serie: String,
    val pin: String?,
) {
    // Nombre BLE "SpeedTech-XXXX": los 4 últimos caracteres de la serie.
    val nombreBluetooth: String get() = "SpeedTech-${serie.takeLast(4)}"
}

/** Lee el contenido de un código QR de módulo: enlace "stuner://bt?s=…&p=…" o dirección web "/bt/<serie>". */
fun leer(s: String): QrModulo? {
    val limpio = s.trim()
    if (limpio.startsWith("stuner://bt", ignoreCase = true)) {
        // The fragment after '#' is dropped, and text with no '?' gives an empty query, so the
        // link is rejected.
        val consulta = limpio.substringAfter('?', "").substringBefore('#')
        if (consulta.isEmpty()) {
            return null
        }
        val pares = ArrayList<Pair<String, String>>()
        for (parte in consulta.split('&')) {
            val igual = parte.indexOf('=')
            // Parts with no '=' or with an empty key are skipped, but a single bad escape in any
            // value rejects the whole link.
            if (igual <= 0) {
                continue
            }
            val clave = parte.substring(0, igual)
            val valor = desescapar(parte.substring(igual + 1)) ?: return null
            pares.add(Pair(clave, valor))
        }
        // When a key appears twice, toMap keeps the last value.
        val campos = pares.toMap()
        val serie = campos["s"]?.takeIf { serieValida(it) } ?: return null
        var pin: String? = null
        val pinTexto = campos["p"]
        if (pinTexto != null) {
            // A PIN, when present, must be exactly six ASCII digits; anything else rejects the
            // whole QR instead of dropping only the PIN.
            if (pinTexto.length != 6 || pinTexto.any { it < '0' || it > '9' }) {
                return null
            }
            pin = pinTexto
        }
        return QrModulo(serie, pin)
    }
    val resto = when {
        limpio.startsWith("https://", ignoreCase = true) -> limpio.substring(8)
        limpio.startsWith("http://", ignoreCase = true) -> limpio.substring(7)
        else -> return null
    }
    val host = resto.substringBefore('/').lowercase()
    if (host != "modulo.example" && host != "www.modulo.example") {
        return null
    }
    val ruta = resto.substringAfter('/', "").substringBefore('?').substringBefore('#').trimEnd('/')
    if (!ruta.startsWith("bt/", ignoreCase = true)) {
        return null
    }
    val serie = desescapar(ruta.substring(3))?.takeIf { serieValida(it) } ?: return null
    return QrModulo(serie, null)
}

/** Decodifica el escape por porcentaje de una URL ('+' es espacio); null si el escape está mal formado. */
fun desescapar(s: String): String? {
    val bytes = ArrayList<Byte>(s.length)
    var i = 0
    while (i < s.length) {
        val c = s[i]
        if (c != '%') {
            if (c != '+') {
                for (b in c.toString().encodeToByteArray()) {
                    bytes.add(b)
                }
            } else {
                bytes.add(' '.code.toByte())
            }
            i++
            continue
        }
        // There must be two characters after '%', so a trailing "%4" returns null.
        if (i + 2 > s.length - 1) {
            return null
        }
        val inicio = i + 1
        i += 3
        val valor = s.substring(inicio, i).toIntOrNull(16) ?: return null
        bytes.add(valor.toByte())
    }
    return String(bytes.toByteArray(), Charsets.UTF_8)
}

/** Una serie válida tiene de 1 a 16 caracteres ASCII visibles y ninguna barra. */
fun serieValida(serie: String): Boolean {
    if (serie.length !in 1..16) {
        return false
    }
    for (c in serie) {
        if (c < '!' || c > '\u007e') {
            return false
        }
    }
    return !serie.contains('/')
}
