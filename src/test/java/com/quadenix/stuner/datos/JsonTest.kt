package com.quadenix.stuner.datos

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonTest {

    @Test
    fun leeYEscribeConLosCamposEnOrden() {
        val texto = """{"z":1,"a":[true,null,"x\"y\n"],"n":2.5,"o":{"k":-3}}"""
        val json = Json.leerONulo(texto)!!
        assertEquals(texto, json.escribir())
        assertEquals(listOf("z", "a", "n", "o"), (json as Json.Objeto).campos.keys.toList())
        assertEquals(1.0, json["z"]!!.numero!!, 0.0)
        assertEquals(true, json["a"]!!.lista[0].logico)
        assertEquals("x\"y\n", json["a"]!!.lista[2].texto)
        assertEquals(-3, json["o"]!!["k"]!!.numero!!.toInt())
        // Un tipo que el valor no tiene se lee como null o lista vacía.
        assertNull(json["z"]!!.texto)
        assertTrue(json["o"]!!.lista.isEmpty())
        assertNull(json["falta"])
    }

    @Test
    fun textoQueNoEsJsonDaNull() {
        assertNull(Json.leerONulo(null))
        assertNull(Json.leerONulo(""))
        assertNull(Json.leerONulo("{\"a\":"))
        assertNull(Json.leerONulo("{\"a\":1} basura"))
    }

    @Test
    fun deConvierteLosValoresDeKotlin() {
        val json = Json.de(linkedMapOf("n" to 1_700_000_000_123L, "l" to listOf("a", false), "nada" to null))
        assertEquals("""{"n":1700000000123,"l":["a",false],"nada":null}""", json.escribir())
    }
}
