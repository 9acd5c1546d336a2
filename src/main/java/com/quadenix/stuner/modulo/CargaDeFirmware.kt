/*
 * Downloads a published firmware image, checks it, sends it to the module over OTA and confirms
 * the installed version after the module reboots. preparar must succeed first: it fills lista and
 * moves fase to LISTA, which mandar requires. mandar then runs ActualizacionOta, closes the link
 * and calls confirmar, which reconnects and reads the version. fase follows these steps and drops
 * back to SIN_EMPEZAR or LISTA on failure, so a retry repeats only what is needed. Problems come
 * back as a message or a ResultadoCarga, while coroutine cancellation is rethrown.
 */
package com.quadenix.stuner.modulo

import com.quadenix.stuner.cuenta.Versiones
import com.quadenix.stuner.datos.sha256
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.modulo.ResultadoCarga.Confirmada
import com.quadenix.stuner.modulo.ResultadoCarga.Fallo
import com.quadenix.stuner.modulo.ResultadoCarga.SinConfirmar
import com.quadenix.stuner.modulo.ResultadoCarga.VolvioAtras
import com.quadenix.stuner.protocolo.Crc32
import java.math.BigInteger
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * La carga de un firmware publicado [fw] en el módulo: bajarlo con [bajar] (dirección y tope de
 * bytes) y revisarlo ([preparar]), mandarlo por la OTA ([mandar]) y confirmar la versión al
 * reconectar.
 */
class CargaDeFirmware(
    val fw: FirmwarePublicado,
    private val bajar: suspend (String, Int) -> ByteArray?,
) {

    /** En qué va la carga. */
    var fase: FaseCarga = FaseCarga.SIN_EMPEZAR
        private set

    /** La imagen ya bajada y revisada, lista para mandar; null hasta entonces. */
    var lista: RevisionImagen.Lista? = null
        private set

    /**
     * Returns null when the image is ready in lista, or otherwise the message to show. It refuses
     * while sending or confirming, and it reuses an already checked image without downloading
     * again.
     */
    suspend fun preparar(): String? {
        val firmware = fw
        val tamano = firmware.tamano
        val fase = this.fase
        if (fase == FaseCarga.MANDANDO || fase == FaseCarga.CONFIRMANDO) {
            return "Ya se está actualizando."
        }
        if (this.lista != null) {
            this.fase = FaseCarga.LISTA
            return null
        }
        this.fase = FaseCarga.BAJANDO
        val imagen: ByteArray? = try {
            // The cap is one byte above the published size, so a larger image comes back longer
            // than tamano and fails the size check below instead of matching it.
            bajar(firmware.url, tamano + 1)
        } catch (e: CancellationException) {
            this.fase = FaseCarga.SIN_EMPEZAR
            throw e
        } catch (e: Exception) {
            null
        }
        if (imagen == null) {
            this.fase = FaseCarga.SIN_EMPEZAR
            return "No se pudo bajar la actualización. Revisa la señal y vuelve a intentar."
        }
        // Checks run in order: exact size, SHA-256 against the published hex, then the signature
        // sector. The first failure becomes the Mala reason.
        val revision: RevisionImagen = if (imagen.size != tamano) {
            RevisionImagen.Mala(
                "La imagen bajada no tiene el tamaño publicado (" + imagen.size + " bytes; se esperaban " + tamano + ")."
            )
        } else {
            val sha = sha256(imagen)
            if (Ejes.hex(sha) != firmware.sha256) {
                RevisionImagen.Mala("La imagen bajada no es la publicada (el SHA-256 no coincide).")
            } else {
                val llaveSha256 = firmware.llaveSha256
                // El último sector de 4096 bytes lleva el bloque de firma
                val motivo: String? = if (imagen.size >= 8192 && imagen.size % 4096 == 0) {
                    val length = imagen.size
                    // The signature sector is the last 4096 bytes, so for a 12288-byte image it
                    // starts at 8192. Only its first 1216 bytes, up to length - 2880, are copied
                    // into bloque.
                    val inicioFirma = length - 4096
                    val bloque = imagen.copyOfRange(inicioFirma, length - 2880)
                    if ((bloque[0].toInt() and 0xff) == 231 && (bloque[1].toInt() and 0xff) == 2) {
                        // The stored CRC is bytes 1196..1199 read little-endian, and it must equal
                        // the CRC-32 of bloque's first 1196 bytes.
                        val crcGuardado = (bloque[1196].toLong() and 0xffL) or
                            ((bloque[1197].toLong() and 0xffL) shl 8) or
                            ((bloque[1198].toLong() and 0xffL) shl 16) or
                            ((bloque[1199].toLong() and 0xffL) shl 24)
                        if (Crc32.calcular(bloque, 1196) != crcGuardado) {
                            "El bloque de firma de la imagen está dañado (CRC)."
                        } else {
                            // Bytes 4..36 hold a 32-byte hash that must equal the SHA-256 of
                            // everything before the sector.
                            val hashFirmado = bloque.copyOfRange(4, 36)
                            if (!hashFirmado.contentEquals(sha256(imagen.copyOfRange(0, inicioFirma)))) {
                                "La firma no es de esta imagen: el contenido cambió después de firmarla."
                            } else {
                                // Modulus (384 bytes), exponent (4 bytes) and signature (384
                                // bytes) are stored least significant byte first, so they are
                                // reversed into the big-endian order BigInteger expects.
                                val modulo = bloque.copyOfRange(36, 420).reversedArray()
                                val exponente = bloque.copyOfRange(420, 424).reversedArray()
                                val firma = bloque.copyOfRange(812, 1196).reversedArray()
                                // A set top bit in the first big-endian byte means the modulus
                                // fills all 384 bytes, that is 3072 bits. Otherwise the key is
                                // refused.
                                if ((modulo[0].toInt() and 0x80) != 0) {
                                    // Verificación RSA-PSS (SHA-256, MGF1, sal de 32 bytes) del hash firmado
                                    var valida = false
                                    var primero = -1
                                    for (j in modulo.indices) {
                                        if (modulo[j].toInt() != 0) {
                                            primero = j
                                            break
                                        }
                                    }
                                    // Bit length of the modulus. With primero = 0 and a first byte
                                    // of 0x80 or more, this comes to 8 + 383*8 = 3072.
                                    val bits = if (primero < 0) {
                                        0
                                    } else {
                                        32 - Integer.numberOfLeadingZeros(modulo[primero].toInt() and 0xff) +
                                            (modulo.size - primero - 1) * 8
                                    }
                                    if (bits >= 1024) {
                                        // For 3072 bits, emBits is 3071, emLen is 384 and modLen
                                        // is 384. The signature may not have more significant
                                        // bytes than the modulus.
                                        val emBits = bits - 1
                                        val emLen = (bits + 6) / 8
                                        val modLen = (bits + 7) / 8
                                        if (firma.dropWhile { it.toInt() == 0 }.size <= modLen) {
                                            val n = BigInteger(1, modulo)
                                            val em0: ByteArray? = if (n.signum() == 0) {
                                                null
                                            } else {
                                                // Computes firma^exponente mod n.
                                                // BigInteger.toByteArray can add a leading zero sign
                                                // byte, which is dropped before the length check.
                                                var r = BigInteger(1, firma).modPow(BigInteger(1, exponente), n).toByteArray()
                                                if (r.size > 1 && r[0].toInt() == 0) {
                                                    r = r.copyOfRange(1, r.size)
                                                }
                                                r
                                            }
                                            if (em0 != null && em0.size <= emLen) {
                                                // Left-pads the result with zeros to exactly emLen
                                                // bytes.
                                                val em = ByteArray(emLen - em0.size) + em0
                                                // emLen must leave room for a 32-byte hash, a
                                                // 32-byte salt and two fixed bytes (66 in all), and
                                                // the last byte must equal the fixed value checked
                                                // here.
                                                if (emLen >= 66 && (em[emLen - 1].toInt() and 0xff) == 188) {
                                                    // The encoded message splits into maskedDb, the
                                                    // first emLen - 33 bytes (351 for 3072 bits), and h,
                                                    // the 32 bytes before the last one. sobrantes is the
                                                    // number of unused top bits, here 384*8 - 3071 = 1,
                                                    // and those bits must be zero.
                                                    val dbLen = emLen - 33
                                                    val maskedDb = em.copyOfRange(0, dbLen)
                                                    val h = em.copyOfRange(dbLen, emLen - 1)
                                                    val sobrantes = emLen * 8 - emBits
                                                    if ((maskedDb[0].toInt() and ((255 shl (8 - sobrantes)) and 0xff)) == 0) {
                                                        val mascara = ArrayList<Byte>(emLen - 1)
                                                        var contador = 0
                                                        // MGF1 over h: SHA-256 of h plus a 4-byte big-endian
                                                        // counter, repeated until dbLen bytes exist. For 351
                                                        // bytes that takes 11 rounds, giving 352 bytes cut
                                                        // to 351.
                                                        while (mascara.size < dbLen) {
                                                            val parte = sha256(
                                                                h + byteArrayOf(
                                                                    (contador ushr 24).toByte(),
                                                                    (contador ushr 16).toByte(),
                                                                    (contador ushr 8).toByte(),
                                                                    contador.toByte()
                                                                )
                                                            )
                                                            for (b in parte) {
                                                                mascara.add(b)
                                                            }
                                                            contador++
                                                        }
                                                        val dbMask = mascara.subList(0, dbLen).toByteArray()
                                                        val db = ByteArray(maskedDb.size) {
                                                            (maskedDb[it].toInt() xor dbMask[it].toInt()).toByte()
                                                        }
                                                        // Clears the unused top bits after unmasking, just
                                                        // as they were required to be clear in maskedDb.
                                                        db[0] = (db[0].toInt() and (255 ushr sobrantes)).toByte()
                                                        // db must be relleno zero bytes followed by a 1,
                                                        // with the salt in its last 32 bytes. relleno is
                                                        // emLen - 66, which is 318 for a 3072-bit key.
                                                        val relleno = emLen - 66
                                                        if ((0 until relleno).all { db[it].toInt() == 0 } &&
                                                            db[relleno].toInt() == 1
                                                        ) {
                                                            val sal = db.copyOfRange(db.size - 32, db.size)
                                                            // The signature is valid only if the SHA-256 of
                                                            // eight zero bytes, the signed hash and the salt
                                                            // equals h.
                                                            valida = sha256(ByteArray(8) + hashFirmado + sal).contentEquals(h)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (!valida) {
                                        "La firma RSA de la imagen no es válida."
                                    } else if (llaveSha256 != null) {
                                        // When a key hash is published, bytes 36..812 of the
                                        // sector must hash to it, compared as lowercase hex. These
                                        // are 776 bytes, running from the modulus up to the byte
                                        // before the signature.
                                        if (Ejes.hex(sha256(bloque.copyOfRange(36, 812))) != llaveSha256.lowercase(Locale.ROOT)) {
                                            "La imagen está firmada con otra llave, no con la de Norvane publicada."
                                        } else {
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                } else {
                                    "La llave del bloque de firma no es RSA-3072."
                                }
                            }
                        }
                    } else {
                        "La imagen no está firmada (no trae el bloque de firma RSA-3072)."
                    }
                } else {
                    "La imagen no trae el sector de firma de Norvane (sin firmar o recortada)."
                }
                if (motivo != null) {
                    RevisionImagen.Mala(motivo)
                } else {
                    // Hashes the same 776 bytes as the key check, at image offsets size - 4060 to
                    // size - 3284. When the signature checks have passed, these conditions already
                    // hold, because bloque[0] is imagen[size - 4096].
                    val llave = if (imagen.size >= 8192 && imagen.size % 4096 == 0 &&
                        (imagen[imagen.size - 4096].toInt() and 0xff) == 231
                    ) {
                        Ejes.hex(sha256(imagen.copyOfRange(imagen.size - 4060, imagen.size - 3284)))
                    } else {
                        null
                    }
                    RevisionImagen.Lista(imagen, sha, llave ?: "")
                }
            }
        }
        // A good image is kept in lista for mandar. A bad one returns fase to SIN_EMPEZAR and
        // gives back its reason.
        return when (revision) {
            is RevisionImagen.Lista -> {
                this.lista = revision
                this.fase = FaseCarga.LISTA
                null
            }
            is RevisionImagen.Mala -> {
                this.fase = FaseCarga.SIN_EMPEZAR
                revision.motivo
            }
        }
    }

    /**
     * Needs fase LISTA from preparar. Before touching the module, it refuses when the module's
     * version is unknown, the factory key differs, proto is below 2, or the version is under
     * desdeMinima or already at or past the published one. Otherwise it sends the image and
     * confirms it.
     */
    suspend fun mandar(
        conexion: ConexionModulo,
        infoMedida: InfoDelModulo,
        reconexion: suspend () -> ConexionModulo?,
        paso: (String) -> Unit,
        progreso: (Int, Int) -> Unit,
        cancelar: () -> Boolean
    ): ResultadoCarga {
        val firmware = fw
        val version = firmware.version
        val llaveFabrica = firmware.llaveFabrica
        val lista = this.lista
        if (this.fase != FaseCarga.LISTA || lista == null) {
            return Fallo("Falta bajar y revisar la actualización.")
        }
        // Version and key as measured on the module. Inside this method, this fw shadows the class
        // property.
        val fw = infoMedida.fw
        val llave = infoMedida.llave
        val motivo: String? = when {
            fw == null -> "No se pudo leer la versión del módulo."
            llave != llaveFabrica ->
                "Esta imagen es de la otra llave (" + llaveFabrica + "); el módulo es de " +
                    (llave ?: "?") + ". No se manda."
            infoMedida.proto < 2 ->
                "El firmware " + fw + " de este módulo no se actualiza por Bluetooth: se actualiza en el taller, por USB."
            Versiones.comparar(fw, firmware.desdeMinima) < 0 ->
                "Del firmware " + fw + " no se puede pasar a la " + version +
                    " por Bluetooth: se actualiza en el taller, por USB."
            Versiones.comparar(fw, version) >= 0 -> "El módulo ya tiene la " + fw + "."
            else -> null
        }
        if (motivo != null) {
            return Fallo(motivo)
        }
        val ota = conexion.enlace.ota
            ?: return Fallo("Este módulo no tiene la actualización por Bluetooth (o el teléfono no la ve: vuelve a emparejarlo).")
        this.fase = FaseCarga.MANDANDO
        try {
            val resultado = ActualizacionOta(ota, lista.imagen, lista.sha, paso, progreso, cancelar).correr()
            val aviso = when (resultado) {
                is ResultadoOta.Fallo -> {
                    // A failed or cancelled send leaves the checked image in place, so fase goes
                    // back to LISTA for a retry.
                    this.fase = FaseCarga.LISTA
                    // This reason already ends with a period, so it gets its own sentence rather
                    // than the generic form, which would add a second period.
                    if (resultado.texto == "Esa versión es más vieja que la que tiene el módulo.") {
                        return Fallo(
                            "No se instaló: Esa versión es más vieja que la que tiene el módulo. El módulo sigue con la " +
                                fw + "."
                        )
                    }
                    return Fallo("No se instaló: " + resultado.texto + ". El módulo sigue con la " + fw + ".")
                }
                ResultadoOta.Cancelada -> {
                    this.fase = FaseCarga.LISTA
                    return ResultadoCarga.Cancelada.INSTANCE
                }
                // Both Hecho and SinFin go on to confirmation; only the text shown differs.
                ResultadoOta.Hecho -> "FIN aceptado: el módulo reinicia con la " + version + " «a prueba»"
                is ResultadoOta.SinFin ->
                    "El módulo reinició antes de contestar FIN (" + resultado.porQue + "); reconectando para confirmar…"
            }
            paso(aviso)
            this.fase = FaseCarga.CONFIRMANDO
            // The old link is closed before reconnecting, and any error while closing is ignored.
            try {
                conexion.enlace.cerrar()
            } catch (e: Throwable) {
            }
            val carga = try {
                // fw is not null here, because the motivo check returned early when it was.
                confirmar(fw!!, reconexion, paso)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                paso("Se cortó al confirmar: " + Ejes.detalleDe(e))
                SinConfirmar(
                    "No se pudo leer la versión del módulo. Conéctalo otra vez desde Conectar: si quedó la " +
                        version + ", esa conexión la confirma."
                )
            }
            // Only a confirmed version counts as HECHA; SinConfirmar and VolvioAtras both end in
            // FALLO.
            this.fase = if (carga is Confirmada) FaseCarga.HECHA else FaseCarga.FALLO
            return carga
        } catch (e: CancellationException) {
            this.fase = FaseCarga.FALLO
            throw e
        } catch (e: Exception) {
            this.fase = FaseCarga.LISTA
            paso("Se cortó: " + Ejes.detalleDe(e))
            return Fallo(
                "Se cortó la actualización: el módulo sigue con la " + fw + ". Vuelve a intentar con la llave en ON."
            )
        }
    }

    /**
     * Waits 4 s, then tries reconectar up to five times, 3 s apart, which adds at most 16 s of
     * waiting besides the attempts themselves. An exception counts as a failed attempt, while
     * cancellation propagates.
     */
    suspend fun confirmar(
        desde: String,
        reconectar: suspend () -> ConexionModulo?,
        log: (String) -> Unit
    ): ResultadoCarga {
        val version = fw.version
        delay(4000L)
        var conexion: ConexionModulo? = null
        for (intento in 1..5) {
            conexion = try {
                reconectar()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            if (conexion != null) {
                break
            }
            if (intento < 5) {
                delay(3000L)
            }
        }
        if (conexion == null) {
            return SinConfirmar(
                "No se pudo volver a conectar con el módulo. Deja la llave en ON y conéctalo otra vez desde Conectar: esa conexión confirma la " +
                    version + ". Si se apaga antes, vuelve solo a la " + desde + "."
            )
        }
        try {
            var pinHecho = false
            val ota = conexion.enlace.ota
            // After the OTA channel is prepared, pending replies are drained with a zero timeout,
            // so the reply read next belongs to order 4. pinHecho needs a non-empty reply within 4
            // s whose first byte is 132.
            if (ota != null && ota.preparar()) {
                // Se vacían las respuestas pendientes antes de mandar la orden
                while (ota.respuesta(0L) != null) {
                }
                if (ota.orden(byteArrayOf(4))) {
                    val respuesta = ota.respuesta(4000L)
                    pinHecho = respuesta != null && respuesta.isNotEmpty() && (respuesta[0].toInt() and 0xff) == 132
                }
            }
            log(if (pinHecho) "Conexión con PIN hecha: confirma la imagen" else "No se pudo hacer una operación con PIN")
            val info = conexion.info()
            val fw = if (info != null) Ejes.infoDe(info).fw else null
            log("INFO: fw " + (fw ?: "?"))
            // Confirmada needs both the published version and pinHecho. The right version without
            // pinHecho gives SinConfirmar, and any other version gives VolvioAtras.
            return if (fw == null) {
                SinConfirmar(
                    "No se pudo leer la versión del módulo. Conéctalo otra vez desde Conectar: si quedó la " +
                        version + ", esa conexión la confirma."
                )
            } else if (Versiones.comparar(fw, version) == 0 && pinHecho) {
                Confirmada(fw)
            } else if (Versiones.comparar(fw, version) == 0) {
                SinConfirmar(
                    "Quedó la " + version + ", pero no se confirmó: si el módulo se reinicia, vuelve a la " +
                        desde + ". Conéctalo otra vez desde Conectar para confirmarla."
                )
            } else {
                VolvioAtras(fw)
            }
        } finally {
            try {
                conexion.enlace.cerrar()
            } catch (e: Throwable) {
            }
        }
    }
}
