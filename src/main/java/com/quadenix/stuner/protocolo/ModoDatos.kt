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
