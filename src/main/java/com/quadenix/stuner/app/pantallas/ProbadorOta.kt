package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quadenix.stuner.android.EnlaceBleOta
import com.quadenix.stuner.android.elegirArchivo
import com.quadenix.stuner.app.ArchivoElegido
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.datos.sha256
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.modulo.ActualizacionOta
import com.quadenix.stuner.modulo.ComprobacionModulo
import com.quadenix.stuner.modulo.ResultadoOta
import com.quadenix.stuner.protocolo.Enlace
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Probador manual de la OTA: conecta con el módulo, lee su INFO, manda una imagen y anota cada paso con el tiempo
 * transcurrido en [registro].
 */
class ProbadorOta(val app: EstadoApp, val equipo: Equipo) {
    var enlace by mutableStateOf<Enlace?>(null)

    var info by mutableStateOf<Map<String, String>?>(null)
    var mtu by mutableStateOf<Int?>(null)
    var ocupado by mutableStateOf(false)

    var corriendo by mutableStateOf(false)
    var cancelarPedido by mutableStateOf(false)
    var imagen by mutableStateOf<ArchivoElegido?>(null)
    var sha by mutableStateOf<ByteArray?>(null)

    var motorApagado by mutableStateOf(false)
    var reconectarSolo by mutableStateOf(true)

    var hecho by mutableIntStateOf(0)
    var total by mutableIntStateOf(0)
    var velocidad by mutableStateOf<String?>(null)

    // null hasta que hay un resultado; luego (texto, si salió bien).
    var resultado by mutableStateOf<Pair<String, Boolean>?>(null)

    /** Registro paso a paso, con el tiempo transcurrido. */
    val registro = mutableStateListOf<String>()
    /**
     * Every registro time is counted from when the probador was created.
     */
    val reloj = TimeSource.Monotonic.markNow()

    /** Abre el enlace con el equipo y deja anotado lo que se sabe del módulo y de su OTA. */
    suspend fun abrir(): Enlace? {
        anotar("Conectando con ${equipo.nombre}…")
        return try {
            val e = app.plataforma.abrirCon(equipo, null, !equipo.sinEmparejar)
            enlace = e
            when (val m = e.modulo) {
                null -> anotar("Sin comprobación de módulo")
                is ComprobacionModulo.Original ->
                    anotar("Módulo original ${m.serie} · llave ${m.llave}${if (m.deBanco) " (de banco)" else ""}")
                is ComprobacionModulo.Rechazado -> anotar("Comprobación: ${m.texto}")
            }
            val ota = e.ota
            mtu = ota?.mtu
            // Cada escritura lleva 3 bytes de cabecera dentro del MTU.
            anotar(if (ota == null) "Sin OTA_CTRL / OTA_DATOS" else "OTA disponible · escrituras de hasta ${ota.mtu - 3} bytes")
            e
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // If the exception has no message, the class name is logged instead.
            anotar("No se pudo conectar: ${ex.message ?: ex::class.simpleName}")
            null
        }
    }

    /** Manda la imagen elegida por la OTA y anota el resultado. */
    suspend fun actualizar() {
        val o = enlace?.ota ?: return
        val img = imagen ?: return
        val bytes = img.bytes
        // Without a link with OTA, an image or its SHA-256, the call does nothing and changes no
        // state.
        val shaImg = sha ?: return
        corriendo = true; cancelarPedido = false; resultado = null
        hecho = 0; total = bytes.size; velocidad = null
        // Read before the transfer, because the reconnection replaces info with the new module's.
        val fwAntes = info?.get("fw") // la versión de antes, para comparar después
        val inicio = TimeSource.Monotonic.markNow()
        try {
            // The last lambda is polled by the update, so setting cancelarPedido to true asks it
            // to stop.
            val converge = ActualizacionOta(
                o,
                bytes,
                shaImg,
                { anotar(it) },
                { h, t ->
                    hecho = h; total = t
                    val dt = inicio.elapsedNow().inWholeMilliseconds / 1000.0
                    // Nothing is shown for the first 0.5 s, so a tiny dt does not give an absurd
                    // rate. For example, 204800 bytes in 4 s is 50.0 KB/s, cut (not rounded) to
                    // one decimal.
                    if (dt > 0.5) velocidad = "${dt.toInt()} s · ${((h / 1024.0) / dt * 10).toInt() / 10.0} KB/s"
                },
                { cancelarPedido },
            ).correr()
            val dt = inicio.elapsedNow().inWholeMilliseconds / 1000.0
            fun tasa() = "${((bytes.size / 1024.0) / dt * 10).toInt() / 10.0}"
            when (converge) {
                ResultadoOta.Hecho -> {
                    anotar("FIN aceptado en ${(dt * 10).toInt() / 10.0} s (${tasa()} KB/s). El módulo reinicia «a prueba».")
                    // The module restarts after FIN, so this link is already useless.
                    // reconectarYLeer would also release it.
                    soltar()
                    if (!reconectarSolo) {
                        resultado = "FIN aceptado, sin confirmar. Para la vuelta atrás: deja que reinicie, corta la corriente " +
                            "y usa «Leer fw sin confirmar» (debe estar la $fwAntes)." to true
                    } else {
                        // The screen stops showing the transfer as running during the
                        // reconnection, which can take the 4 s wait plus up to five attempts. The
                        // finally block sets it false again anyway.
                        corriendo = false
                        reconectarYLeer(esperarReinicio = true, fwAnterior = fwAntes, confirmar = true)
                    }
                }
                is ResultadoOta.Fallo -> {
                    anotar("FALLÓ: ${converge.texto}")
                    resultado = converge.texto to false
                    // The link is only released for failures whose text starts with these words.
                    // If that wording changes, the dead link is kept.
                    if (converge.texto.startsWith("Se cortó") ||
                        converge.texto.startsWith("No se pudo mandar")) soltar() // sin enlace: soltarlo
                }
                ResultadoOta.Cancelada -> {
                    anotar("Cancelada")
                    // The link is kept, because a cancellation does not cut it.
                    resultado = "Cancelada: el módulo debe quedar con la $fwAntes." to false
                }
                is ResultadoOta.SinFin -> {
                    anotar("El módulo reinició antes de contestar FIN (${converge.porQue}); reconectando para confirmar…")
                    soltar()
                    if (!reconectarSolo) {
                        resultado = "Sin la respuesta a FIN, sin confirmar. Usa «Leer fw sin confirmar» o «Reconectar y " +
                            "confirmar» para ver qué quedó (antes $fwAntes)." to true
                    } else {
                        corriendo = false
                        reconectarYLeer(esperarReinicio = true, fwAnterior = fwAntes, confirmar = true)
                    }
                }
            }
        } finally {
            corriendo = false
        }
    }

    /** Una línea del registro con el tiempo transcurrido desde que se abrió el probador. */
    fun anotar(texto: String) {
        val ms = reloj.elapsedNow().inWholeMilliseconds
        // Tenths are cut, not rounded, so 12345 ms shows as "12.3 s".
        val s = "${ms / 1000}.${ms % 1000 / 100} s  $texto"
        registro.add(s)
    }

    suspend fun conectarOLeer() {
        // A second call while another operation is running returns without doing anything. The
        // finally block always clears the flag, even if opening fails.
        if (ocupado) return
        ocupado = true
        try {
            // This reuses the open link or opens one. If opening fails, it stops.
            val e = enlace ?: abrir() ?: return
            leerInfo(e)
        } finally {
            ocupado = false
        }
    }


    suspend fun elegir() {
        val f = app.plataforma.elegirArchivo(listOf("bin")) ?: return
        val bytes = f.bytes
        val shaArchivo = sha256(bytes)
        imagen = f; sha = shaArchivo
        resultado = null
        anotar("Imagen: ${f.nombre} · ${bytes.size} bytes · SHA-256 ${shaArchivo.hexa()}")
    }

    /**
     * Lee la INFO del módulo y anota el motivo del último arranque, el estado de la última OTA y los PIN fallidos.
     * Devuelve la INFO, o null si no se pudo leer (y entonces suelta el enlace).
     */
    suspend fun leerInfo(e: Enlace): Map<String, String>? {
        val texto = e.leerInfoModulo() as String? ?: run {
            anotar("INFO: no se pudo leer (¿se cortó el enlace?)")
            // Releasing the link means the next conectarOLeer opens a new one instead of reusing a
            // dead one.
            soltar(); return null
        }
        anotar("INFO: $texto")
        val m = Ejes.infoModulo(texto)
        info = m
        val estadoPart = m["reinicio"]?.let { r ->
            "Arranque: " + when (r) {
                "encendido" -> "se encendió (le llegó corriente)"
                "voltaje" -> "BAJÓ EL VOLTAJE (brownout)"
                "perro" -> "lo reinició el PERRO GUARDIÁN"
                "falla" -> "FALLA del programa (panic)"
                "usb" -> "reinicio por USB/JTAG"
                "programa" -> "reinicio por programa (después de una OTA o «reiniciar» por USB)"
                else -> "reinicio «$r»"
            }
        }
        val otaPart = when (val o = m["ota"]) {
            null -> null
            "activada" -> "última OTA activada" + (m["verif"]?.let { " · verificó la firma en $it ms" } ?: "")
            "verificando" -> "la última OTA se cortó A MITAD DE LA VERIFICACIÓN"
            else -> "ota=$o"
        }
        // This only appears when the value parses as a number greater than 0.
        val fallosPart = m["fallos"]?.toIntOrNull()?.takeIf { it > 0 }?.let { "$it PIN fallidos seguidos" }
        val partes = listOfNotNull(estadoPart, otaPart, fallosPart)
        // Nothing is logged if the INFO has none of these keys.
        if (partes.isNotEmpty()) anotar(partes.joinToString(" · "))
        return m
    }

    /**
     * Envía la orden ESTADO (`0x04`, respuesta `0x84`: fase + bytes recibidos) y anota la respuesta.
     */
    suspend fun preguntarEstado() {
        val o = enlace?.ota ?: return
        if (ocupado) return
        ocupado = true
        try { preguntarEstadoAhora(o) } finally { ocupado = false }
    }

    suspend fun preguntarEstadoAhora(o: EnlaceBleOta) {
        if (!o.preparar()) { anotar("No se pudo suscribir a OTA_CTRL (¿falta el vínculo con PIN?)"); return }
        // Respuestas de comandos anteriores que hayan quedado en la cola: no son las de ESTADO.
        @Suppress("ControlFlowWithEmptyBody")
        while (o.respuesta(0L) != null) {}
        anotar("ESTADO")
        if (!o.orden(byteArrayOf(4))) { anotar("No se pudo mandar ESTADO"); return }
        val r = o.respuesta(3_000L)
        // ESTADO's answer is the 0x84 code, the phase and four bytes of count, so anything under 6
        // bytes is treated as no answer.
        if (r == null || r.size < 6 || (r[0].toInt() and 0xFF) != 0x84) {
            anotar("Sin respuesta a ESTADO" + (r?.let { " (llegó ${it.hexa()})" } ?: ""))
            return
        }
        val fase = r[1].toInt() and 0xFF
        val nombreFase = when (fase) {
            0 -> "libre"; 1 -> "recibiendo"
            2 -> "verificando"; 3 -> "lista"
            else -> "?"
        }
        // Bytes recibidos, en little-endian.
        val recibido = (r[2].toInt() and 0xFF) or ((r[3].toInt() and 0xFF) shl 8) or
            ((r[4].toInt() and 0xFF) shl 16) or ((r[5].toInt() and 0xFF) shl 24)
        // For example, bytes 2..5 = 00 10 00 00 give 0x1000 = 4096 bytes received.
        anotar("← 84 · fase $fase ($nombreFase) · recibido $recibido")
    }

    /**
     * Suelta el enlace, espera si hace falta a que el módulo reinicie y vuelve a conectar (hasta 5 intentos). Si
     * [confirmar], hace una operación con PIN (ESTADO) para confirmar la imagen. Luego lee la INFO y compara el fw
     * con [fwAnterior].
     */
    suspend fun reconectarYLeer(esperarReinicio: Boolean = false, fwAnterior: String? = info?.get("fw"), confirmar: Boolean) {
        if (ocupado) return
        ocupado = true
        try {
            soltar()
            if (esperarReinicio) {
                anotar("Esperando a que el módulo reinicie…")
                delay(4_000)
            }
            var e: Enlace? = null
            var intento = 1
            while (e == null) {
                e = abrir()
                if (e == null) {
                    // The counter is compared before it goes up, so there are five opens and four
                    // 3 s pauses. The worst case is 4 s + 12 s plus the time of each open.
                    if (intento++ >= 5) {
                        anotar("No se pudo reconectar en 5 intentos: prueba «Reconectar y leer fw» con la llave en ON.")
                        return
                    }
                    delay(3_000)
                }
            }
            // Una operación con PIN (ESTADO) es la que confirma la imagen.
            var pinSubido = false
            if (confirmar) {
                val o = e.ota
                if (o != null && o.preparar()) {
                    @Suppress("ControlFlowWithEmptyBody")
                    while (o.respuesta(0L) != null) {} // vaciar respuestas que hubieran quedado en la cola
                    if (o.orden(byteArrayOf(4))) {
                        val r = o.respuesta(4_000L)
                        // Only the answer code is checked here, because just getting an answer
                        // over the PIN link is what counts.
                        pinSubido = r != null && r.isNotEmpty() && (r[0].toInt() and 0xFF) == 0x84
                        r?.let { anotar("← ${it.hexa()}") }
                    }
                }
                anotar(if (pinSubido) "Operación con PIN hecha (ESTADO contestó): el enlace va cifrado y eso confirma la imagen"
                       else "No se pudo hacer una operación con PIN: la imagen NO quedó confirmada")
            }
            // If the INFO cannot be read, resultado is left unchanged.
            val m = leerInfo(e) ?: return
            val fwAhora = m["fw"]
            // The unconfirmed-PIN case comes first and overrides the rest. If the fw changed, it
            // is a success only when confirming. If it did not change, it is a success only when
            // not confirming.
            resultado = when {
                confirmar && !pinSubido -> "Se leyó fw $fwAhora, pero sin el vínculo con PIN la imagen no se confirmó: al " +
                    "reiniciar puede volver a la anterior." to false
                fwAnterior == null -> "fw $fwAhora" to true
                fwAhora != fwAnterior -> (if (confirmar) "Quedó la $fwAhora, confirmada (antes $fwAnterior)." else "Está la $fwAhora, sin confirmar (antes $fwAnterior).") to confirmar
                else -> "Está la $fwAhora: el módulo volvió a la anterior (o no cambió)." to !confirmar
            }
        } finally {
            ocupado = false
        }
    }

    /** Suelta el enlace y lo cierra en segundo plano. */
    fun soltar() {
        val e = enlace ?: return
        // The field is cleared right away so a new abrir does not see the old link. Closing runs
        // in app.alcance, outside the caller's coroutine.
        enlace = null
        mtu = null
        app.alcance.launch { e.cerrar() }
    }

}
