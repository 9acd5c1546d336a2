package com.quadenix.stuner.modulo

import com.quadenix.stuner.datos.verificarEs256
import com.quadenix.stuner.ecu.Ejes

/**
 * Comprueba que un módulo sea original a partir de su certificado de fábrica, su dirección
 * MAC, su firma del reto y la lista de módulos bloqueados. Cada rechazo lleva su MOTIVO y un
 * texto que dice qué no cuadró.
 */
object ComprobadorModulo {

    /** Encabezado SPKI ASN.1 de ECDSA-P256: prefijo fijo de 26 bytes. */
    @JvmField
    val SPKI_P256 = Ejes.hex("3059301306072a8648ce3d020106082a8648ce3d030107034200")

    /**
     * Veredicto puro. [fabricas] son en las que se prueba la firma de fábrica (en ORDEN: la
     * primera que cuadra gana).
     */
    @JvmStatic
    fun comprobar(
        certificadoBytes: ByteArray?,
        reto: ByteArray,
        firma: ByteArray?,
        direccion: String?,
        fabricas: List<LlaveFabrica>,
        bloqueados: Set<String>,
    ): ComprobacionModulo {
        if (certificadoBytes == null || certificadoBytes.isEmpty()) {
            return ComprobacionModulo.Rechazado(ComprobacionModulo.Motivo.SIN_CERTIFICADO,
                "no trae certificado de fábrica")
        }
        val cert = CertificadoModulo.leer(certificadoBytes)
            ?: return ComprobacionModulo.Rechazado(ComprobacionModulo.Motivo.CERTIFICADO_INVALIDO,
                "el certificado no tiene el formato de SpeedTech")
        val crudo = cert.certificado

        // 1. Firma de fábrica: los bytes 0..93 del certificado, firmados en los bytes 93..157
        //    con alguna de las llaves de fábrica.
        val fabrica = fabricas.firstOrNull { f ->
            val pubkey = SPKI_P256 + f.publica
            // Ranges end exclusive: bytes 0..92 (93 bytes) are signed, and 93..156 hold a 64-byte
            // raw signature. Each factory key is a bare point that needs the 26-byte prefix to
            // form a full SPKI key.
            verificarEs256(crudo.copyOfRange(0, 93), crudo.copyOfRange(93, 157), pubkey)
        } ?: return ComprobacionModulo.Rechazado(ComprobacionModulo.Motivo.FIRMA_DE_FABRICA,
            "la firma de fábrica de ${cert.serie} no es válida")

        // 2. Si se conoce la dirección, tiene que ser la MAC del certificado.
        if (direccion != null && !macIgual(direccion, cert.mac)) {
            // The reversed comparison only adds a hint to the message. It is rejected either way.
            val alReves = macIgual(direccion, cert.mac.reversedArray())
            return ComprobacionModulo.Rechazado(ComprobacionModulo.Motivo.MAC,
                "la dirección $direccion no es la del certificado (" +
                    "${cert.mac.joinToString(":") { "%02x".format(it) }})" +
                    (if (alReves) "; llega al revés" else ""))
        }

        // 3. La firma del reto con la llave del módulo que trae el certificado (bytes 24..89),
        //    sobre `"STAUTH1" + mac + reto`.
        if (reto.size < 16) return ComprobacionModulo.Rechazado(
            ComprobacionModulo.Motivo.RETO, "el reto es muy corto")
        // A missing or empty answer gets SIN_RESPUESTA, kept apart from a wrong signature.
        if (firma == null || firma.isEmpty()) return ComprobacionModulo.Rechazado(
            ComprobacionModulo.Motivo.SIN_RESPUESTA, "no contestó el reto")
        // A 64-byte length is required before verifying. Bytes 24..88 are 65 bytes, which after
        // the prefix give a 91-byte SPKI key.
        if (firma.size != 64 ||
            !verificarEs256("STAUTH1".toByteArray() + cert.mac + reto,
                firma, SPKI_P256 + crudo.copyOfRange(24, 89))
        ) return ComprobacionModulo.Rechazado(ComprobacionModulo.Motivo.RETO,
            "la firma del reto no cuadra con la llave del certificado")

        // 4. Los módulos bloqueados se rechazan.
        if (cert.serie in bloqueados) return ComprobacionModulo.Rechazado(
            ComprobacionModulo.Motivo.BLOQUEADO, "el módulo ${cert.serie} está bloqueado")

        // The type is byte 17 read unsigned, 0..255.
        return ComprobacionModulo.Original(
            cert.serie,
            crudo[17].toInt() and 0xff,
            cert.mac.joinToString(":") { "%02x".format(it) },
            fabrica.nombre,
            fabrica.prueba)
    }

    private fun macIgual(direccion: String, mac: ByteArray): Boolean {
        val partes = direccion.trim().split(':', '-')
        if (partes.size != 6) return false
        // Any part that is not hex or is over ff returns false from the whole function. For
        // example, "AA-bb:01:02:03:04" passes the parse, since ':' and '-' may be mixed.
        val bytes = ByteArray(6) { partes[it].toIntOrNull(16)?.takeIf { v -> v in 0..255 }?.toByte()
            ?: return false }
        return bytes.contentEquals(mac)
    }
}
