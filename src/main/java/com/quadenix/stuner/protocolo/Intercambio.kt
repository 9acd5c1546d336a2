package com.quadenix.stuner.protocolo

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.TimeSource

/**
 * Intercambio comando/respuesta sobre un [Enlace], con timeout, tramas
 * con largo y CRC, y reintentos.
 *
 * Cada intercambio se serializa con un mutex.
 */
class Intercambio(val enlace: Enlace) {
    /** Avisado al terminar cada intercambio 'S', con si hubo respuesta. */
    var alTerminarS: ((respondio: Boolean) -> Unit)? = null

    var enModoDatos = false
    private set

    /** Veces que se envió 'S'. */
    var pedidosS = 0L
        private set

    /** Plazo de respuesta por defecto de [pedir]. */
    var esperaMs = 2000L
        private set
    val estadisticas = Estadisticas()
    private val candado = Mutex()

    /**
     * Envía [bs], devuelve la respuesta (contenido de la trama, sin cabecera
     * ni CRC).
     */
    suspend fun pedir(
        bs: ByteArray,
        timeoutMs: Long = esperaMs,
        intentos: Int = 3,
        longitudEsperada: Int? = null,
    ): Respuesta = candado.withLock {
        // Once set, every call throws. Nothing in this class clears the flag.
        if (enModoDatos) throw PuertoEnModoDatos()
        val esS = bs.firstOrNull() == 'S'.code.toByte()
        var completo = false
        try {
            val respuesta = pedirSinCandado(bs, timeoutMs, intentos, esS, longitudEsperada)
            completo = true
            respuesta
        } finally {
            // This runs even when an exception is thrown, with false in that case. Internal probes
            // also send 'S' and call the callback, so one call can notify it several times.
            if (esS) alTerminarS?.invoke(completo)
        }
    }

    /** Lee exactamente [cantidad] bytes o lanza EnlaceCerrado. */
    private suspend fun leerExacto(cantidad: Int): ByteArray {
        val bs = ByteArray(cantidad)
        var leido = 0
        while (leido < cantidad) {
            val n = enlace.leer(bs, leido, cantidad - leido)
            if (n < 0) throw EnlaceCerrado()
            leido += n
        }
        return bs
    }

    /** Una respuesta hasta [timeoutMs], o null si el plazo venció.
     *  Con el largo esperado: una trama de otro largo no es la respuesta
     *  y se sigue esperando la siguiente. */
    private suspend fun leerRespuesta(
        timeoutMs: Long,
        longitudEsperada: Int?,
    ): ByteArray? {
        suspend fun leerTrama(): ByteArray {
            val cabecera = leerExacto(2)
            // The length is a big-endian 16-bit value: header bytes 0x01 0x02 give 258 payload
            // bytes.
            val largo = ((cabecera[0].toInt() and 0xFF) shl 8) or (cabecera[1].toInt() and 0xFF)
            // Rejecting 0 or anything above 4096 before reading means a corrupt header never
            // causes a large allocation or a long blocking read.
            if (largo == 0 || largo > 4096) {
                throw TramaDanada("Largo de trama imposible: $largo")
            }
            // Payload plus a 4-byte CRC: a length of 5 reads 9 more bytes, so the whole frame is
            // 11.
            val cola = leerExacto(largo + 4)
            val carga = cola.copyOfRange(0, largo)
            // The CRC is assembled in a Long so a set top bit does not make the value negative.
            val recibido = ((cola[largo].toLong() and 0xFF) shl 24) or
                ((cola[largo + 1].toLong() and 0xFF) shl 16) or
                ((cola[largo + 2].toLong() and 0xFF) shl 8) or
                (cola[largo + 3].toLong() and 0xFF)
            val calculado = Crc32.calcular(carga, carga.size)
            if (recibido != calculado) {
                throw TramaDanada("CRC distinto: llegó ${hex32(recibido)}, calculado ${hex32(calculado)}")
            }
            return carga
        }
        // Sin largo esperado se acepta cualquier trama.
        if (longitudEsperada == null) return withTimeoutOrNull(timeoutMs) { leerTrama() }
        val inicio = TimeSource.Monotonic.markNow()
        while (true) {
            // The deadline covers every frame read in this call. Each discarded frame shortens the
            // wait for the next one.
            val restante = timeoutMs - inicio.elapsedNow().inWholeMilliseconds
            if (restante <= 0L) return null
            val carga = withTimeoutOrNull(restante) { leerTrama() } ?: return null
            // Una trama de un solo byte no nulo también vale.
            if (carga.size == longitudEsperada ||
                (carga.size == 1 && carga[0].toInt() != 0)
            ) {
                return carga
            }
            // Fragmento que no es la respuesta: se espera la siguiente.
        }
    }

    private suspend fun pedirSinCandado(
        bs: ByteArray,
        timeoutMs: Long,
        intentos: Int,
        contar: Boolean,
        longitudEsperada: Int?,
    ): Respuesta {
        var ultimoError: ErrorEcu? = null
        fun fallo(): ErrorEcu =
            ultimoError
                ?: SinRespuesta(
                    "Sin respuesta al comando '${bs[0].toInt().toChar()}'",
                )
        // Un intento anterior quedó sin respuesta válida: antes de reintentar
        // se sondea el puerto.
        var hayPrevio = false

        // With intentos of zero or less nothing is sent, and fallo() is thrown straight away.
        for (intento in 0 until intentos) {
            if (intento > 0) {
                estadisticas.reintentos++
                if (hayPrevio) {
                    // Se sondea el puerto y se actúa según eso antes de
                    // reenviar el comando.
                    when (sondearSinCandado(800L)) {
                        ModoPuerto.DATOS -> {
                            enModoDatos = true
                            throw PuertoEnModoDatos()
                        }
                        // Nada contestó: rendirse sin gastar los intentos restantes.
                        ModoPuerto.SILENCIO -> throw fallo()
                        // En otro caso se reenvía el comando abajo.
                        else -> Unit
                    }
                }
                // Linear backoff: 40 ms before the second attempt, 80 ms before the third.
                delay(40L * intento)
            }
            // Se descartan los bytes pendientes para no desfasar la respuesta.
            enlace.descartar()

            // Latency is measured from before framing and writing, so it includes send time.
            val inicio = TimeSource.Monotonic.markNow()
            val trama = Trama.envolver(bs)
            if (contar) pedidosS++
            enlace.escribir(trama)
            estadisticas.peticiones++
            estadisticas.bytesEnviados += trama.size

            // EnlaceCerrado from leerExacto is not caught here. It ends all attempts immediately.
            val carga = try {
                leerRespuesta(timeoutMs, longitudEsperada)
            } catch (e: SinRespuesta) {
                estadisticas.sinRespuesta++
                hayPrevio = true
                ultimoError = e
                continue
            } catch (e: TramaDanada) {
                estadisticas.tramasDanadas++
                hayPrevio = true
                ultimoError = e
                continue
            }

            if (carga == null) {
                estadisticas.sinRespuesta++
                hayPrevio = true
                ultimoError = SinRespuesta(
                    "La ECU no respondió al comando '${bs[0].toInt().toChar()}' en ${timeoutMs} ms",
                )
                continue
            }

            estadisticas.respuestas++
            // Carga más 6 bytes de enmarcado (largo y CRC).
            estadisticas.bytesRecibidos += carga.size + 6

            val latenciaMs =
                inicio.elapsedNow().inWholeMicroseconds / 1000.0
            // Media móvil exponencial; la primera respuesta la inicia.
            estadisticas.latenciaPromedioMs = if (estadisticas.respuestas == 1L) {
                latenciaMs
            } else {
                // Alpha is 0.1: an average of 20 ms and a new sample of 30 ms give 21 ms.
                estadisticas.latenciaPromedioMs * 0.9 + latenciaMs * 0.1
            }

            val respuesta = Respuesta(
                carga,
            )
            val codigo = carga[0].toInt() and 0xFF
            // These three codes are ECU rejections. They are retried without a probe, and the last
            // one is reported if every attempt is rejected.
            if (codigo == 0x85 || codigo == 0x82 || codigo == 0x80) {
                // Rechazo de la ECU: se guarda como error y se reintenta.
                estadisticas.rechazos++
                ultimoError = RespuestaRechazada(bs[0].toInt().toChar(), codigo)
                hayPrevio = false // la respuesta llegó completa
                continue
            }
            return respuesta
        }

        // Tras un intento sin respuesta válida, un último sondeo dice si el
        // puerto pasó a modo datos.
        if (hayPrevio) {
            // Only DATOS changes the outcome. SILENCIO or any other mode falls through to the last
            // recorded error.
            if (sondearSinCandado(800L) == ModoPuerto.DATOS) {
                enModoDatos = true
                throw PuertoEnModoDatos()
            }
        }
        throw fallo()
    }

    /**
     * ¿El puerto está respondiendo comandos, datos, o nada?
     * Envía 'S' hasta dos veces y clasifica lo que llegue.
     */
    suspend fun sondear(timeoutMs: Long): ModoPuerto {
        return candado.withLock {
            // Once data mode has been detected, the port is not probed again.
            if (enModoDatos) return ModoPuerto.DATOS
            val modo = sondearSinCandado(timeoutMs)
            if (modo == ModoPuerto.DATOS) enModoDatos = true
            modo
        }
    }

    private suspend fun sondearSinCandado(timeoutMs: Long): ModoPuerto {
        var respondio = false
        return try {
            // Up to two 'S' sends. Each one counts in pedidosS, but the callback runs only once
            // per probe.
            for (intento in 0 until 2) {
                // Se descartan los bytes pendientes antes de enviar.
                enlace.descartar()
                val trama = Trama.envolver(byteArrayOf('S'.code.toByte()))
                pedidosS++
                enlace.escribir(trama)
                estadisticas.peticiones++
                estadisticas.bytesEnviados += trama.size

                // These are raw bytes, not a decoded frame, so no framing overhead is added to the
                // count.
                val carga = leerHastaSilencio(enlace, timeoutMs, 120L, 4096)
                if (carga.isEmpty()) continue // sin respuesta: otro intento
                estadisticas.bytesRecibidos += carga.size
                respondio = true
                return clasificarSondeo(carga)
            }
            ModoPuerto.SILENCIO
        } finally {
            alTerminarS?.invoke(respondio)
        }
    }
}
