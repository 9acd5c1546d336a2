package com.quadenix.stuner.protocolo

import kotlinx.coroutines.withTimeoutOrNull

/** Lee hasta `maximo` bytes: espera el primero y sigue mientras no haya
 *  `silencioMs` sin datos, todo dentro de `esperaMs`. */
internal suspend fun leerHastaSilencio(
    enlace: Enlace, esperaMs: Long, silencioMs: Long, maximo: Int,
): ByteArray {
    val salida = ArrayList<Byte>()
    val b = ByteArray(maximo)
    withTimeoutOrNull(esperaMs) {
        while (salida.size < maximo) {
            // The first read waits only on esperaMs. Each later read gets silencioMs, and a silent
            // gap ends the loop.
            val n = if (salida.isEmpty()) enlace.leer(b, 0, b.size)
                else withTimeoutOrNull(silencioMs) { enlace.leer(b, 0, b.size) } ?: break
            if (n < 0) break
            for (j in 0 until n) salida.add(b[j])
        }
    }
    return salida.toByteArray()
}

/**
 * Clasifica lo recibido al sondear un puerto: una trama con largo y CRC32 válidos es TunerStudio,
 * un texto que menciona Speeduino al inicio es modo datos y el resto es basura.
 */
fun clasificarSondeo(datos: ByteArray): ModoPuerto {
    // Every start offset is tried, so a frame preceded by leftover bytes is still found. The last
    // offset tried leaves room for the 7-byte minimum: a 2-byte length, a 1-byte body and a 4-byte
    // CRC.
    val ultimo = datos.size - 7
    if (ultimo >= 0) {
        for (inicio in 0..ultimo) {
            // Length and CRC are big-endian. For example, a length of 3 needs 3 + 6 = 9 bytes from
            // the start offset.
            val largo = ((datos[inicio].toInt() and 0xFF) shl 8) or (datos[inicio + 1].toInt() and 0xFF)
            if (largo in 1..4096 && datos.size - inicio >= largo + 6) {
                val cuerpoInicio = inicio + 2
                val cuerpoFin = cuerpoInicio + largo
                val cuerpo = datos.copyOfRange(cuerpoInicio, cuerpoFin)
                val crc = ((datos[cuerpoFin].toLong() and 0xFF) shl 24) or
                        ((datos[cuerpoFin + 1].toLong() and 0xFF) shl 16) or
                        ((datos[cuerpoFin + 2].toLong() and 0xFF) shl 8) or
                        (datos[cuerpoFin + 3].toLong() and 0xFF)
                if (crc == Crc32.calcular(cuerpo)) {
                    return ModoPuerto.TUNERSTUDIO
                }
            }
        }
    }
    // A buffer that is exactly one frame with a plausible length, but whose CRC failed above, is
    // garbage. It never reaches the text check.
    if (datos.size >= 7) {
        val largo = ((datos[0].toInt() and 0xFF) shl 8) or (datos[1].toInt() and 0xFF)
        if (largo in 1..4096 && datos.size == largo + 6) {
            return ModoPuerto.BASURA
        }
    }
    // Text that starts with a zero byte is rejected. An empty buffer goes on to the search and
    // finds nothing.
    if (datos.isEmpty() || datos[0] != 0.toByte()) {
        val posicion = String(datos, Charsets.UTF_8).indexOf("peeduino")
        // The match may start at index 0 or 1, so one leading character is allowed. A match any
        // later counts as garbage.
        if (posicion in 0..1) {
            return ModoPuerto.DATOS
        }
    }
    return ModoPuerto.BASURA
}
