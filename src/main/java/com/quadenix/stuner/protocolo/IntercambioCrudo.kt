package com.quadenix.stuner.protocolo

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Intercambios crudos con el módulo sobre un [Enlace].
 */
class IntercambioCrudo(private val enlace: Enlace) {

    /** Lee exactamente `cantidad` bytes en `b` a partir de `desde`. Falso si
     *  se vence `esperaMs`; [EnlaceCerrado] si el cable se cierra. */
    suspend fun leerExactos(b: ByteArray, desde: Int, cantidad: Int, esperaMs: Long): Boolean =
        withTimeoutOrNull(esperaMs) {
            var hasta = 0
            while (hasta < cantidad) {
                // Each read asks only for what is still missing, so bytes beyond cantidad stay in
                // the link for the next read.
                val n = enlace.leer(b, desde + hasta, cantidad - hasta)
                if (n < 0) throw EnlaceCerrado()
                hasta += n
            }
            true
        } ?: false

}
