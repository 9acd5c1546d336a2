/*
 * Covers the module side: reading box QR codes and links, checking a module's certificate and
 * challenge signature with ComprobadorModulo, the rules CargaDeFirmware applies to a downloaded
 * image, and the OTA transfer against OtaDePrueba. Certificates and answers are signed with a
 * fresh 256-bit EC key made per test instance. That key only passes when it is handed in as the
 * factory list. Images are built with a signature block whose fields can be broken one at a time,
 * and each rule's rejection text is asserted.
 */
package com.quadenix.stuner.modulo

import com.quadenix.stuner.datos.sha256
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.protocolo.Crc32
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.ECPublicKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.modulo.OtaDePrueba

class ModuloTest {

    @Test
    fun qrDeLaCajaYEnlaceStunerBt() {
        assertEquals(QrModulo("ST-0001-2345", "123456"), leer("stuner://bt?s=ST-0001-2345&p=123456"))
        assertEquals(QrModulo("ABC", null), leer("https://www.modulo.example/bt/ABC/?x=1"))
        // nombreBluetooth ends with the serial's last group, 2345.
        assertEquals("SpeedTech-2345", leer("stuner://bt?s=ST-0001-2345")!!.nombreBluetooth)
        assertNull(leer("stuner://bt?s=ST1&p=12345"))        // PIN de 5 cifras
        assertNull(leer("stuner://bt?s=A%2FB"))               // serie con barra
        assertNull(leer("stuner://bt?s=A%4"))                 // escape roto
        assertNull(leer("https://otro.example/bt/ABC"))       // otro sitio
    }

    // --- certificado y reto ---

    private fun crudo(der: ByteArray): ByteArray {
        // DER (SEQUENCE r, s) -> r||s de 32 bytes cada uno
        var i = 2; val out = ByteArray(64)
        // Starts at i = 2, past the SEQUENCE tag and its one-byte length. Each INTEGER has a tag,
        // a one-byte length and a value, so the walk relies on short-form lengths.
        for (k in 0..1) {
            // der[i + 1] is the length byte, and the value begins two bytes after the tag.
            val largo = der[i + 1].toInt(); val v = der.copyOfRange(i + 2, i + 2 + largo)
            val sin = v.dropWhile { it.toInt() == 0 }.toByteArray()
            // Right-aligning restores any zeros a short integer lost: a 31-byte r lands at offset
            // 1 of its half.
            sin.copyInto(out, k * 32 + 32 - sin.size); i += 2 + largo
        }
        return out
    }

    /**
     * The key is not a factory key, so checks against LlavesFabrica.PRODUCCION must reject
     * whatever it signs.
     */
    private val par = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private val mac = byteArrayOf(1, 2, 3, 4, 5, 6)

    /**
     * SHA256withECDSA returns DER, while the module format takes raw r||s, hence crudo.
     */
    private fun firmar(datos: ByteArray) = crudo(Signature.getInstance("SHA256withECDSA").run {
        initSign(par.private); update(datos); sign()
    })

    private fun punto(): ByteArray {
        val w = (par.public as ECPublicKey).w
        // BigInteger.toByteArray may add a sign byte or return fewer than 32 bytes. Stripping
        // zeros and left-padding gives exactly 32 bytes per coordinate.
        fun b(x: java.math.BigInteger) = x.toByteArray().dropWhile { it.toInt() == 0 }.toByteArray().let { ByteArray(32 - it.size) + it }
        // Uncompressed point: 0x04, then X, then Y, 65 bytes in all.
        return byteArrayOf(4) + b(w.affineX) + b(w.affineY)
    }

    /** Un certificado con el formato del módulo, firmado con una llave que no es de fábrica. */
    private fun certificado(): ByteArray {
        // Layout as filled: byte 0 = 1, serial text from byte 1, byte 17 = 2, MAC at 18..23, point
        // at 24..88 and bytes 89..92 zero. The signature over bytes 0..92 is stored at 93..156,
        // 157 bytes in all.
        val c = ByteArray(157); c[0] = 1
        "ST-0001-2345".toByteArray().copyInto(c, 1); c[17] = 2
        mac.copyInto(c, 18); punto().copyInto(c, 24)
        firmar(c.copyOfRange(0, 93)).copyInto(c, 93)
        return c
    }

    @Test
    fun certificadoSinFirmaDeFabricaSeRechazaConSuTexto() {
        val reto = ByteArray(32) { it.toByte() }
        val cert = certificado()
        // The answer is signed over the ASCII prefix STAUTH1, then the MAC bytes, then the
        // challenge. The address string must spell the same MAC as the certificate.
        val r = ComprobadorModulo.comprobar(cert, reto, firmar("STAUTH1".toByteArray() + mac + reto),
            "01:02:03:04:05:06", LlavesFabrica.PRODUCCION, emptySet()) as ComprobacionModulo.Rechazado
        assertEquals(ComprobacionModulo.Motivo.FIRMA_DE_FABRICA, r.motivo)
        assertEquals("Este módulo Bluetooth no es de NorteMotor (la firma de fábrica de ST-0001-2345 no es válida).", r.texto)
        // A missing certificate and one that is a byte short are told apart from a bad factory
        // signature, even with no answer given.
        assertEquals(ComprobacionModulo.Motivo.SIN_CERTIFICADO,
            (ComprobadorModulo.comprobar(null, reto, null, null, LlavesFabrica.PRODUCCION, emptySet()) as ComprobacionModulo.Rechazado).motivo)
        assertEquals(ComprobacionModulo.Motivo.CERTIFICADO_INVALIDO,
            (ComprobadorModulo.comprobar(cert.copyOf(156), reto, null, null, LlavesFabrica.PRODUCCION, emptySet()) as ComprobacionModulo.Rechazado).motivo)
    }

    @Test
    fun macYRetoSeComprueban() {
        // Con la llave que firmó el certificado puesta como "de fábrica" solo en la prueba.
        val fabrica = listOf(LlaveFabrica("banco", punto(), true))
        val reto = ByteArray(32) { 7 }
        val cert = certificado()
        val bien = firmar("STAUTH1".toByteArray() + mac + reto)
        // motivo yields null when the check passes, so assertNull below means acceptance.
        val motivo = { dir: String?, f: ByteArray? ->
            (ComprobadorModulo.comprobar(cert, reto, f, dir, fabrica, emptySet()) as? ComprobacionModulo.Rechazado)?.motivo
        }
        // A reversed address fails as MAC even with a good answer.
        assertEquals(ComprobacionModulo.Motivo.MAC, motivo("06:05:04:03:02:01", bien))
        assertEquals(ComprobacionModulo.Motivo.SIN_RESPUESTA, motivo("01:02:03:04:05:06", null))
        // Signing the bare challenge, without prefix and MAC, fails as RETO.
        assertEquals(ComprobacionModulo.Motivo.RETO, motivo("01:02:03:04:05:06", firmar(reto)))
        assertNull(motivo("01:02:03:04:05:06", bien))
        // A serial in the blocked set is refused as BLOQUEADO even with a valid answer.
        assertEquals(ComprobacionModulo.Motivo.BLOQUEADO, (ComprobadorModulo.comprobar(cert, reto, bien,
            null, fabrica, setOf("ST-0001-2345")) as ComprobacionModulo.Rechazado).motivo)
    }

    // --- reglas de aceptación de la imagen ---

    private fun publicado(imagen: ByteArray, tamano: Int = imagen.size, sha: String = Ejes.hex(sha256(imagen))) =
        FirmwarePublicado("hw1", CanalFirmware.ESTABLE, "1.2.0", "0.0.0", "produccion",
            "https://x.example/fw.bin", tamano, sha, false, null, null, null, null)

    /**
     * The fake download returns at most tope bytes of the image. preparar returns the text of the
     * rule that rejected it.
     */
    private fun revisar(imagen: ByteArray, fw: FirmwarePublicado = publicado(imagen)): String? = runBlocking {
        CargaDeFirmware(fw) { _, tope -> imagen.copyOf(minOf(imagen.size, tope)) }.preparar()
    }

    /** Una imagen de 8192 bytes con bloque de firma: magia, hash, módulo RSA y CRC. */
    private fun imagen(magia: Int = 0xE7, altoBit: Boolean = true, hashBien: Boolean = true, crcBien: Boolean = true): ByteArray {
        // The signature block starts at 4096 and carries the hash of everything before it.
        val img = ByteArray(8192) { (it * 31).toByte() }
        val b = 4096
        // Block layout written below: magic at 0, byte 1 = 2, hash at 4..35, a 384-byte modulus at
        // 36..419, exponent bytes at 420 and 422, and CRC-32 at 1196..1199.
        img[b] = magia.toByte(); img[b + 1] = 2
        // hashBien = false bumps the first hash byte, so the hash no longer matches bytes 0..4095.
        val h = sha256(img.copyOfRange(0, b)); if (!hashBien) h[0] = (h[0] + 1).toByte()
        h.copyInto(img, b + 4)
        for (i in 0 until 384) img[b + 36 + i] = 0x11
        // With altoBit false the top bit of the modulus is clear, so it is shorter than 3072 bits.
        img[b + 36 + 383] = if (altoBit) 0xC1.toByte() else 0x41   // último byte LE = el más alto
        img[b + 420] = 1; img[b + 422] = 1                          // exponente 65537
        // The CRC is computed after every earlier field is written, so it covers them. crcBien =
        // false stores CRC + 1.
        val crc = Crc32.calcular(img.copyOfRange(b, b + 1196), 1196) + if (crcBien) 0 else 1
        // Stored little-endian, low byte first.
        for (i in 0..3) img[b + 1196 + i] = (crc ushr (8 * i)).toByte()
        return img
    }

    @Test
    fun cadaReglaDeLaImagenLaRechazaConSuMotivo() {
        val buena = imagen()
        // The message reports 8001 bytes from a 8192-byte image, so the download cap is one past
        // the published size, enough to notice an oversize image.
        assertEquals("La imagen bajada no tiene el tamaño publicado (8001 bytes; se esperaban 8000).",
            revisar(buena, publicado(buena, tamano = 8000)))
        assertEquals("La imagen bajada no es la publicada (el SHA-256 no coincide).",
            revisar(buena, publicado(buena, sha = "0".repeat(64))))
        assertEquals("La imagen no trae el sector de firma de Norvane (sin firmar o recortada).", revisar(buena.copyOf(6000)))
        assertEquals("La imagen no está firmada (no trae el bloque de firma RSA-3072).", revisar(imagen(magia = 0x12)))
        assertEquals("El bloque de firma de la imagen está dañado (CRC).", revisar(imagen(crcBien = false)))
        assertEquals("La firma no es de esta imagen: el contenido cambió después de firmarla.", revisar(imagen(hashBien = false)))
        assertEquals("La llave del bloque de firma no es RSA-3072.", revisar(imagen(altoBit = false)))
        // Sin la llave de firma no hay firma RSA-PSS que pase.
        assertEquals("La firma RSA de la imagen no es válida.", revisar(buena))
    }

    // --- protocolo OTA contra el módulo de prueba ---

    private fun correr(ota: OtaDePrueba, imagen: ByteArray, cancelar: () -> Boolean = { false }): Pair<ResultadoOta, List<String>> = runBlocking {
        // Log lines are collected and the progress callback is ignored. The hash passed in is
        // computed from the same image.
        val log = ArrayList<String>()
        ActualizacionOta(ota, imagen, sha256(imagen), { log += it }, { _, _ -> }, cancelar).correr() to log
    }

    @Test
    fun otaMandaPorVentanasYElModuloRechazaLaImagenAlFin() {
        val ota = OtaDePrueba(ventana = 1024)
        val (r, log) = correr(ota, ByteArray(3000) { it.toByte() })
        assertTrue(log.any { it == "Ventana: 1024 bytes" })
        assertTrue(log.any { it.startsWith("← 86 · escrito 3000") })
        assertEquals(ResultadoOta.Fallo("FIN: Imagen rechazada: formato inválido o firma que no es de Nimbo (estado 8)"), r)
        // ordenes lists, in sequence, the order codes the fake module received.
        assertEquals(listOf(1, 2), ota.ordenes)
    }

    @Test
    fun otaReenviaDesdeLoPedidoYPreguntaEstadoEnElSilencio() {
        // With 480 in perder, the log must show a resend starting from 480.
        val (r1, log1) = correr(OtaDePrueba(ventana = 1024, perder = setOf(480)), ByteArray(2000))
        assertTrue(log1.any { it.contains("reenvío desde 480") })
        assertTrue(r1 is ResultadoOta.Fallo && r1.texto.contains("estado 8"))
        // With callar set, the updater waits 2000 ms, asks ESTADO and reads back that 1024 bytes
        // were received.
        val silencio = OtaDePrueba(ventana = 1024, callar = true)
        val (r2, log2) = correr(silencio, ByteArray(1024))
        assertTrue(log2.any { it.startsWith("Sin respuesta en 2000 ms: ESTADO") })
        assertTrue(log2.any { it.startsWith("← 84 · fase 1 (recibiendo) · recibido 1024") })
        assertTrue(r2 is ResultadoOta.Fallo && r2.texto.contains("estado 8"))
    }

    @Test
    fun otaCanceladaMandaCancelar() {
        val ota = OtaDePrueba()
        val (r, _) = correr(ota, ByteArray(100), cancelar = { true })
        assertEquals(ResultadoOta.Cancelada, r)
        // Cancelling at once yields Cancelada, and the fake sees 1 then 3 instead of 1 then 2.
        assertEquals(listOf(1, 3), ota.ordenes)
    }
}
