package com.quadenix.stuner.datos

import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/** Azar criptográfico, para retos y claves. */
val azarSeguro: SecureRandom by lazy { SecureRandom() }

/** Ejecuta [bloque] con [candado] tomado. */
inline fun <T> conCandado(candado: Any, bloque: () -> T): T = synchronized(candado, bloque)

/** El SHA-256 de [datos]. */
fun sha256(datos: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(datos)

/**
 * Verifica una firma ES256 (ECDSA P-256 con SHA-256) de [datos].
 *
 * [firma] va cruda, r‖s de 32 bytes cada uno (como en JWS); [publica] es la
 * llave en DER X.509 (SubjectPublicKeyInfo). Falso ante cualquier error.
 */
fun verificarEs256(datos: ByteArray, firma: ByteArray, publica: ByteArray): Boolean = try {
    if (firma.size != 64) {
        false
    } else {
        val llave = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(publica))
        val verificador = Signature.getInstance("SHA256withECDSA")
        verificador.initVerify(llave)
        verificador.update(datos)
        verificador.verify(aDer(firma))
    }
} catch (_: Exception) {
    false
}

/** r‖s crudo → SEQUENCE { INTEGER r, INTEGER s } en DER. */
private fun aDer(firma: ByteArray): ByteArray {
    fun entero(bytes: ByteArray): ByteArray {
        val v = BigInteger(1, bytes).toByteArray()
        return byteArrayOf(0x02, v.size.toByte()) + v
    }
    val cuerpo = entero(firma.copyOfRange(0, 32)) + entero(firma.copyOfRange(32, 64))
    return byteArrayOf(0x30, cuerpo.size.toByte()) + cuerpo
}
