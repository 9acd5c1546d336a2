package com.quadenix.stuner.protocolo

/** CRC-32 (polinomio reflejado 0xEDB88320). */
internal object Crc32 {

    /** Los 256 valores, calculados una vez. */
    private val tabla = IntArray(256) { i ->
        var c = i
        // Masking with 0xFF drops the sign extension of negative bytes, so the index stays within
        // 0..255.
        repeat(8) { c = if (c and 1 != 0) 0xEDB88320.toInt() xor (c ushr 1) else c ushr 1 }
        c
    }

    fun calcular(datos: ByteArray, n: Int = datos.size): Long {
        var crc = -1 // 0xFFFFFFFF
        for (i in 0 until n) crc = tabla[(crc xor datos[i].toInt()) and 0xFF] xor (crc ushr 8)
        // El inverso, y al positivo de un Long.
        return crc.inv().toLong() and 0xFFFFFFFFL
    }
}

/** Valor en hexadecimal con prefijo 0x y al menos 8 dígitos. */
fun hex32(valor: Long): String = "0x" + valor.toString(16).uppercase().padStart(8, '0')
