package com.quadenix.stuner.protocolo

import com.quadenix.stuner.android.EnlaceBleOta
import com.quadenix.stuner.modulo.Activacion
import com.quadenix.stuner.modulo.ComprobacionModulo

/** El cable que se ve desde abajo: leer, escribir, cerrar. */
interface Enlace {
    /** Nombre del enlace. */
    val nombre: String

    /** Bloquea hasta traer algún byte. Negativo: el cable se murió. */
    suspend fun leer(buf: ByteArray, desde: Int, cuantos: Int): Int

    /** Manda todos los bytes o falla. */
    suspend fun escribir(datos: ByteArray)

    /**
     * Closes the cable. Callers see a dead cable as a negative count from leer: leerExactos throws
     * EnlaceCerrado, and leerHastaSilencio stops with the bytes it already has.
     */
    suspend fun cerrar()

    /** Tira lo que esté pendiente de leer. */
    suspend fun descartar()

    /** Máximo de bytes por escritura; sin tope por defecto. */
    val tramaMaxima: Int get() = Int.MAX_VALUE

    /** El puente OTA, si el enlace lo tiene. */
    val ota: EnlaceBleOta? get() = null

    /** La activación del módulo, si el enlace la maneja. */
    val activacion: Activacion? get() = null

    /** La comprobación del módulo, si el enlace la ofrece. */
    val modulo: ComprobacionModulo? get() = null

    /** Lee la información del módulo, si el enlace sabe hacerlo. */
    suspend fun leerInfoModulo(): Any? = null
}
