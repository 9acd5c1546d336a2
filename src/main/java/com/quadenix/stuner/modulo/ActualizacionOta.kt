package com.quadenix.stuner.modulo

import com.quadenix.stuner.android.EnlaceBleOta
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min

/**
 * Orquestador OTA contra el módulo.
 *
 * Corre sobre el adaptador [EnlaceBleOta] y anota, informa el progreso y pregunta si cancelar
 * por medio de callbacks.
 *
 * Manda la imagen por ventanas: INICIO con el tamaño y el SHA-256, DATOS en trozos que caben en
 * el MTU y FIN para que el módulo compruebe la firma. Entiende los acuses `0x86`, `0x84` y
 * `0x85`, y pide ESTADO cuando el módulo se queda callado.
 */
class ActualizacionOta(
    private val enlaceBle: EnlaceBleOta,
    private val imagen: ByteArray,
    private val sha: ByteArray,
    private val anotar: (String) -> Unit,
    private val progreso: (Int, Int) -> Unit,
    private val cancelar: () -> Boolean,
) {


    private var sesionAbierta = false

    suspend fun correr(): ResultadoOta = try {
        ejecutar()
    } catch (error: CancellationException) {
        // La salida por cancelación NO tiene que tragarse.
        throw error
    } catch (error: Exception) {
        // Any other error becomes a Fallo carrying its message, or the class name if there is no
        // message.
        ResultadoOta.Fallo("Se cortó: ${error.message ?: error::class.simpleName}")
    }

    private suspend fun ejecutar(): ResultadoOta {
        if (imagen.isEmpty()) return ResultadoOta.Fallo("La imagen está vacía")
        if (sha.size != 32) return ResultadoOta.Fallo("El SHA-256 tiene que tener 32 bytes")

        if (!enlaceBle.preparar()) {
            val porQue = enlaceBle.porQueNoPreparo
            return ResultadoOta.Fallo(
                "No se pudo suscribir a OTA_CTRL (¿el módulo tiene la 1.0 y el vínculo con PIN?)" +
                    (porQue?.let { " · $it" } ?: ""),
            )
        }
        // Se descarta lo que quedó pendiente en el canal antes de mandar INICIO.
        while (enlaceBle.respuesta(0) != null) {}

        anotar("INICIO: ${imagen.size} bytes, SHA-256 ${hex(sha.copyOf(4))}…")
        val largo = imagen.size
        // INICIO is 37 bytes: opcode 1, then the size as four little-endian bytes, then the 32 SHA
        // bytes. For example, a 70000-byte image is sent as 70 11 01 00.
        val inicio = byteArrayOf(1) +
            byteArrayOf(largo.toByte(), (largo ushr 8).toByte(), (largo ushr 16).toByte(), (largo ushr 24).toByte()) +
            sha
        if (!enlaceBle.orden(inicio)) return ResultadoOta.Fallo("No se pudo mandar INICIO")

        // Se espera la respuesta a INICIO hasta treinta segundos.
        val inicioData = esperarRespuesta(0x81, 30_000L)
            ?: return ResultadoOta.Fallo("El módulo no contestó INICIO")
        // When the status byte is missing, the value becomes 255 and is treated as a failure.
        val estado = (inicioData.getOrNull(1)?.toInt() ?: -1) and 0xFF
        anotar("← 81 · estado $estado: ${texto(estado)}")
        if (estado != 0) {
            // Con el estado 1 se sugiere reconectar para que el módulo cancele la sesión que
            // quedó abierta.
            val pista = when (estado) {
                1 ->
                    ". Si quedó otra abierta, desconecta y vuelve a conectar: el módulo la cancela"
                else -> ""
            }
            return ResultadoOta.Fallo("INICIO: ${texto(estado)} (estado $estado)$pista")
        }
        sesionAbierta = true

        // La ventana viene en la respuesta a INICIO; si no viene, se usa 4096.
        val ventana = (if (inicioData.size >= 4) {
            leerU16(inicioData)
        } else {
            0
        }).takeIf { it > 0 } ?: 4096
        anotar("Ventana: $ventana bytes")
        // Cada trozo tiene que caber en el MTU, con un mínimo de 16 bytes.
        val chunk = (enlaceBle.mtu - 7).coerceAtLeast(16)
        // Tres puntos:
        // - `pos`: borde de lo ya mandado
        // - `enviadoHasta`: borde de lo mandado hasta la última ventana
        // - `confirmado`: borde seguro, solo avanzado por `0x86` o `0x84`
        var confirmado = 0
        var enviadoHasta = 0
        // - punto más alto desde el que el módulo pidió reenviar o dijo haber recibido.
        var pedidoMax = -1
        var silencios = 0
        var pos = 0
        var inicioVentana = 0

        // Manda lo que falta de la ventana vigente y luego lee una respuesta.
        while (confirmado < imagen.size) {
            // Cancellation is checked once per window and not between pieces.
            if (cancelar()) return cancelarAhora()

            // La ventana empieza en lo confirmado y sigue desde lo ya enviado.
            inicioVentana = confirmado
            // enviadoHasta may have been moved back by 0x84 or 0x85, and those bytes are sent
            // again from here.
            pos = enviadoHasta
            while (pos < imagen.size && (pos - inicioVentana) < ventana) {
                // Each piece is limited by the chunk, by what is left of the image and by what is
                // left of the window. For example, with a 4096 window and a 240 chunk, a window is
                // sent as 17 pieces of 240 and one of 16.
                val tam = min(chunk, min(imagen.size - pos, ventana - (pos - inicioVentana)))
                val datos = byteArrayOf(pos.toByte(), (pos ushr 8).toByte(), (pos ushr 16).toByte(), (pos ushr 24).toByte()) +
                    imagen.copyOfRange(pos, pos + tam)
                if (!enlaceBle.datos(datos)) {
                    return ResultadoOta.Fallo("Se cortó al mandar los datos (en $pos de ${imagen.size})")
                }
                pos += tam
            }
            enviadoHasta = pos

            val data = enlaceBle.respuesta(2_000L)
            if (data == null) {
                // Sin respuesta: se pide ESTADO; con más de cinco silencios sin avance se abandona.
                silencios += 1
                // silencios is reset only when confirmado advances, so six timeouts of 2 s each
                // without progress end the transfer.
                if (silencios > 5) {
                    return fallar("El módulo dejó de contestar (en $confirmado de ${imagen.size})")
                }
                anotar("Sin respuesta en ${2_000L} ms: ESTADO")
                if (!enlaceBle.orden(byteArrayOf(4))) {
                    return ResultadoOta.Fallo("No se pudo mandar ESTADO")
                }
                continue
            }
            // An empty response neither counts as a silence nor resets the counter.
            if (data.isEmpty()) continue

            val codigo = data[0].toInt() and 0xFF
            when {
                codigo == 0x86 && data.size >= 6 -> {
                    val escrito = (data[2].toInt() and 0xFF) or ((data[3].toInt() and 0xFF) shl 8) or
                        ((data[4].toInt() and 0xFF) shl 16) or ((data[5].toInt() and 0xFF) shl 24)
                    // A Long keeps escrito * 100 from overflowing Int. The clamp covers a count
                    // that is negative or larger than the image.
                    val pct = (escrito * 100L / imagen.size).coerceIn(0L, 100L)
                    anotar("← 86 · escrito $escrito ($pct %)")
                    if (escrito > confirmado) {
                        // El progreso nunca se mueve hacia atrás.
                        confirmado = escrito.coerceAtMost(imagen.size)
                        silencios = 0
                    }
                    // This stops the next window from resending bytes the module already wrote.
                    if (enviadoHasta < confirmado) enviadoHasta = confirmado
                    progreso(confirmado, imagen.size)
                }

                codigo == 0x84 && data.size >= 6 -> {
                    // `0x84`: fase y bytes recibidos por el módulo.
                    val fase = data[1].toInt() and 0xFF
                    val recibido = (data[2].toInt() and 0xFF) or ((data[3].toInt() and 0xFF) shl 8) or
                        ((data[4].toInt() and 0xFF) shl 16) or ((data[5].toInt() and 0xFF) shl 24)
                    val faseNombre = when (fase) {
                        0 -> "libre"
                        1 -> "recibiendo"
                        2 -> "verificando"
                        3 -> "lista"
                        else -> "?"
                    }
                    anotar("← 84 · fase $fase ($faseNombre) · recibido $recibido")
                    if (fase != 1) {
                        // Ya no se está recibiendo; abortar evita seguir mandando hacia un
                        // módulo que ya cambió de estado.
                        return fallar("El módulo ya no está recibiendo (fase $fase, $faseNombre)")
                    }
                    // A window edge is the only point known to be safe, so a partial count is
                    // rounded down to one. For example, with 10000 received and a 4096 window,
                    // safe is 8192.
                    val seguro = if (recibido >= imagen.size) {
                        imagen.size
                    } else {
                        // Lo recibido cuenta como seguro solo hasta el último borde de ventana.
                        recibido - recibido.rem(ventana)
                    }
                    if (seguro > confirmado) {
                        confirmado = seguro
                        silencios = 0
                    }
                    // The next window resumes right after what the module reports, which can move
                    // the send point back. It never moves it below confirmado.
                    enviadoHasta = recibido.coerceIn(confirmado, imagen.size)
                    // pedidoMax is raised here as well, so a later 0x85 at or below what was
                    // already reported is treated as a repeat.
                    pedidoMax = max(pedidoMax, recibido)
                    progreso(confirmado, imagen.size)
                }

                codigo == 0x85 && data.size >= 6 -> {
                    val estado = data[1].toInt() and 0xFF
                    val desde = leerU32(data)
                    if (estado != 2) {
                        anotar("← 85 · estado $estado: ${texto(estado)} · $desde")
                        return fallar("${texto(estado)} (estado $estado, en $desde de ${imagen.size})")
                    }
                    // `0x85` con estado 2 pide reenviar desde un punto; solo se atiende si es nuevo.
                    if (desde > pedidoMax) {
                        anotar("← 85 · estado 2: ${texto(2)} · reenvío desde $desde")
                        // The clamp keeps confirmed bytes from being sent again.
                        enviadoHasta = desde.coerceIn(confirmado, imagen.size)
                        pedidoMax = desde
                    } else {
                        anotar("← 85 · estado 2 repetido ($desde): ya se reenvió desde ahí")
                    }
                }

                else -> {
                    anotar("← ${hex(data)} (no esperada)")
                }
            }
        }

        anotar("FIN: el módulo está comprobando la firma…")
        if (!enlaceBle.orden(byteArrayOf(2))) {
            // Si FIN no salió, no se cancela: la reconexión dirá en qué quedó.
            sesionAbierta = false
            anotar("FIN sin confirmar del Bluetooth: no se cancela; se reconecta para ver qué quedó")
            return ResultadoOta.SinFin("no se pudo confirmar que FIN llegó")
        }

        // Se espera el `0x82` hasta treinta segundos.
        val finData = esperarRespuesta(0x82, 30_000L)
            ?: return run {
                sesionAbierta = false
                val causa = if (enlaceBle.caido) {
                    "el módulo cortó el Bluetooth después de FIN"
                } else {
                    "el módulo no contestó FIN en ${30_000L / 1_000L} s"
                }
                anotar("Sin la respuesta a FIN ($causa): no se cancela; el módulo pudo reiniciar con la nueva")
                ResultadoOta.SinFin(causa)
            }
        val resultado = (finData.getOrNull(1)?.toInt() ?: -1) and 0xFF
        anotar("← 82 · estado $resultado: ${texto(resultado)}")
        // Con el estado 10 la sesión sigue abierta y fallar() la cancela.
        if (resultado != 10) sesionAbierta = false
        return when (resultado) {
            0 -> ResultadoOta.Hecho
            12 -> fallar("Esa versión es más vieja que la que tiene el módulo.")
            else -> fallar("FIN: ${texto(resultado)} (estado $resultado)")
        }
    }

    /**
     * Espera una respuesta con [opcode] en tandas de hasta un segundo; las respuestas ajenas se
     * anotan y se descartan. Devuelve null si se acaba el tiempo o se cierra el enlace.
     */
    private suspend fun esperarRespuesta(opcode: Int, timeoutMs: Long): ByteArray? {
        var restante = timeoutMs
        if (restante <= 0L) return null
        // Only waits that return nothing are subtracted from the budget. Unrelated responses do
        // not shorten it.
        var tanda = minOf(restante, 1_000L)
        var data = enlaceBle.respuesta(tanda)
        while (true) {
            if (data == null) {
                // Con el enlace cerrado no tiene sentido seguir esperando.
                if (enlaceBle.caido) return null
                restante -= tanda
            } else if (data.isNotEmpty() && (data[0].toInt() and 0xFF) == opcode) {
                return data
            } else {
                anotar("← ${hex(data)} (mientras esperaba ${opcode.toString(16)})")
            }
            if (restante <= 0L) return null
            tanda = minOf(restante, 1_000L)
            data = enlaceBle.respuesta(tanda)
        }
    }

    /**
     * Si hay una sesión abierta, manda CANCELAR para dejar el módulo libre antes de devolver
     * el fallo.
     */
    private suspend fun fallar(razon: String): ResultadoOta {
        if (!sesionAbierta) return ResultadoOta.Fallo(razon)
        // The flag is cleared before CANCELAR, so it is sent at most once even if something here
        // fails.
        sesionAbierta = false
        return try {
            anotar("CANCELAR (para dejar el módulo libre)")
            if (!enlaceBle.orden(byteArrayOf(3))) return ResultadoOta.Fallo(razon)
            val data = esperarRespuesta(0x83, 2_000L)
            if (data != null) {
                val estado = (data.getOrNull(1)?.toInt() ?: -1) and 0xFF
                anotar("← 83 · estado $estado: ${texto(estado)}")
            }
            ResultadoOta.Fallo(razon)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            ResultadoOta.Fallo(razon)
        }
    }

    /**
     * Cancela a pedido del usuario y anota la respuesta del módulo si llega.
     */
    private suspend fun cancelarAhora(): ResultadoOta {
        // Clearing the flag first keeps any later fallar() from sending a second CANCELAR.
        sesionAbierta = false
        anotar("CANCELAR")
        if (!enlaceBle.orden(byteArrayOf(3))) return ResultadoOta.Cancelada
        val data = esperarRespuesta(0x83, 4_000L)
        if (data != null) {
            val estado = (data.getOrNull(1)?.toInt() ?: -1) and 0xFF
            anotar("← 83 · estado $estado: ${texto(estado)}")
        }
        return ResultadoOta.Cancelada
    }

    /**
     * Bytes en hexadecimal separados por espacios, para el log.
     */
    companion object {
        private fun hex(bytes: ByteArray) =
            bytes.joinToString(" ") { it.toInt().and(0xFF).toString(16).padStart(2, '0') }
    }
}

/** Entero sin signo de 16 bits, little-endian, en los bytes 2 y 3. */
internal fun leerU16(datos: ByteArray): Int = with(datos) {
    ((this[2].toInt() and 0xFF) or ((this[3].toInt() and 0xFF) shl 8)) }

/** Entero de 32 bits, little-endian, en los bytes 2 a 5. */
internal fun leerU32(datos: ByteArray): Int = with(datos) {
    ((this[2].toInt() and 0xFF) or ((this[3].toInt() and 0xFF) shl 8) or
            ((this[4].toInt() and 0xFF) shl 16) or ((this[5].toInt() and 0xFF) shl 24)) }

/** Texto legible para un código de estado del módulo. */
internal fun texto(estado: Int): String = when (estado) {
    0x00 -> "Bien"; 0x01 -> "Sin sesión (o ya hay una en curso)"; 0x02 -> "Fuera de orden"
    0x03 -> "Sin espacio (más de una ventana sin ACK)"; 0x04 -> "Sin permiso: falta el vínculo con PIN"
    0x05 -> "Tamaño inválido"; 0x06 -> "Error de flash"; 0x07 -> "El SHA-256 no coincide"
    0x08 -> "Imagen rechazada: formato inválido o firma que no es de Nimbo"
    0x09 -> "Imagen de otro producto o de la otra llave (prueba / producción)"
    0x0A -> "FIN antes de recibir todo"
    0x0B -> "Orden mal armada"
    0x0C -> "Esa versión es más vieja que la que tiene el módulo."
    else -> "Estado desconocido"
}
