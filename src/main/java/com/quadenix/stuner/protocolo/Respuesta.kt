package com.quadenix.stuner.protocolo

/**
 * Lo que contesta el módulo a un comando: un código seguido, a veces, de datos.
 */
class Respuesta(val contenido: ByteArray) {

    /** Exige que el código sea uno de [validos] (OK si no se dice nada); si
     *  no, tira [RespuestaRechazada] con el comando y el código. */
    fun exigir(comando: Char, vararg validos: Codigo = arrayOf(Codigo.OK)) {
        // The code byte is read unsigned (0..255), so codes above 0x7F still match Codigo.valor.
        val crudo = contenido[0].toInt() and 0xFF
        if (crudo !in validos.map(Codigo::valor)) {
            throw RespuestaRechazada(comando, crudo)
        }
    }

    /** Lo que sigue al código. */
    val datos: ByteArray get() = contenido.copyOfRange(1, contenido.size)
}
