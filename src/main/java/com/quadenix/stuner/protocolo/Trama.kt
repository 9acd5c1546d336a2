package com.quadenix.stuner.protocolo

/**
 * La trama con que va cada paquete por el cable.
 */
object Trama {

    /**
     * Abre una trama: [largo 2B][contenido][crc 4B]. Devuelve el crudo limpio o
     * tira una excepción.
     */
    fun abrir(trama: ByteArray): ByteArray {
        // Seven bytes is the smallest frame: 2 length bytes, at least 1 content byte and 4 CRC
        // bytes.
        if (trama.size < 7) throw TramaDanada("Trama de ${trama.size} bytes")
        // Big-endian: bytes 0x01 0x02 announce 258 content bytes, so the frame must be 264 bytes.
        val anunciado = ((trama[0].toInt() and 0xFF) shl 8) or (trama[1].toInt() and 0xFF)
        // El largo es exacto: 2 + contenido + 4.
        if (anunciado != trama.size - 6) throw TramaDanada(
            "El largo dice $anunciado y llegaron ${trama.size - 6}",
        )
        val crudo = trama.copyOfRange(2, 2 + anunciado)
        val crcLlego = trama.leerU32Be(2 + anunciado)
        val crcCuentas = Crc32.calcular(crudo)
        if (crcLlego != crcCuentas) {
            throw TramaDanada(
                "CRC distinto: llegó ${hex32(crcLlego)}, calculado ${hex32(crcCuentas)}",
            )
        }
        return crudo
    }

    /**
     * Cierra un crudo antes de mandarlo: [largo 2B][crudo][crc 4B].
     */
    fun envolver(crudo: ByteArray): ByteArray {
        // The 2-byte length cannot announce an empty content or one over 65535 bytes.
        require(crudo.size in 1..0xFFFF) { "Trama de ${crudo.size} bytes" }
        val crc = Crc32.calcular(crudo)
        val salida = ByteArray(2 + crudo.size + 4)
        salida[0] = (crudo.size ushr 8).toByte()
        salida[1] = crudo.size.toByte()
        crudo.copyInto(salida, 2)
        val o = 2 + crudo.size
        // The CRC goes big-endian, high byte first, the order leerU32Be reads it back in.
        salida[o] = (crc ushr 24).toByte()
        salida[o + 1] = (crc ushr 16).toByte()
        salida[o + 2] = (crc ushr 8).toByte()
        salida[o + 3] = crc.toByte()
        return salida
    }

    internal fun ByteArray.leerU32Be(i: Int): Long =
        ((this[i].toLong() and 0xFF) shl 24) or
            ((this[i + 1].toLong() and 0xFF) shl 16) or
            ((this[i + 2].toLong() and 0xFF) shl 8) or
            (this[i + 3].toLong() and 0xFF)
}
