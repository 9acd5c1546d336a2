package com.quadenix.stuner.datos

import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SistemaJvmTest {

    @Test
    fun sha256DelVectorAbc() {
        val esperado = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"
        assertArrayEquals(esperado.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), sha256("abc".toByteArray()))
    }

    @Test
    fun verificarEs256ConFirmaCruda() {
        val generador = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
        val par = generador.generateKeyPair()
        val otro = generador.generateKeyPair()
        val datos = "cabecera.cuerpo".toByteArray()
        val firma = Firmas.crudo(Signature.getInstance("SHA256withECDSA").run {
            initSign(par.private)
            update(datos)
            sign()
        })
        assertTrue(verificarEs256(datos, firma, par.public.encoded))
        assertFalse(verificarEs256("cabecera.cuerpo!".toByteArray(), firma, par.public.encoded))
        assertFalse(verificarEs256(datos, firma, otro.public.encoded))
        assertFalse(verificarEs256(datos, firma.copyOf(63), par.public.encoded))
        assertFalse(verificarEs256(datos, firma, byteArrayOf(1, 2, 3)))
    }
}

/** Firma DER de SHA256withECDSA → r‖s crudo de 64 bytes, como en JWS. */
object Firmas {
    fun crudo(der: ByteArray): ByteArray {
        var i = 2
        fun entero(): ByteArray {
            check(der[i].toInt() == 0x02)
            val largo = der[i + 1].toInt()
            val v = der.copyOfRange(i + 2, i + 2 + largo)
            i += 2 + largo
            val sinCero = v.dropWhile { it.toInt() == 0 }.toByteArray()
            return ByteArray(32 - sinCero.size) + sinCero
        }
        return entero() + entero()
    }
}
