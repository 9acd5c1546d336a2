package com.quadenix.stuner.registros

import com.quadenix.stuner.datos.ClienteHttp
import com.quadenix.stuner.datos.HttpDelSistema
import com.quadenix.stuner.datos.PeticionHttp
import com.quadenix.stuner.datos.RespuestaHttp
import com.quadenix.stuner.datos.SinConexion
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import servidor.ServidorSitio

class EnvioErroresTest {

    private val dia = 86_400_000L
    private val ahora = 20_000 * dia + 3_600_000L

    private fun reporte(firma: String, creadoMs: Long = ahora) =
        ReporteError(firma, "1.0.0", 1, "14", "Pixel", null, "speeduino", "ERROR [x] falla", creadoMs, 0, 0, 0L)

    /** Un cliente que responde siempre lo mismo y cuenta las peticiones. */
    private class Fijo(val estado: Int?, val cuerpo: String? = null) : ClienteHttp {
        var pedidas = 0
        override suspend fun pedir(p: PeticionHttp): RespuestaHttp {
            pedidas++
            return RespuestaHttp(estado ?: throw SinConexion(null), cuerpo)
        }
    }

    /** Un error se limpia, entra a la cola, se manda al sitio de prueba y se aplica su respuesta. */
    @Test
    fun limpiaEncolaYMandaAlSitio() {
        val sitio = ServidorSitio.iniciar(0)
        try {
            var guardado: String? = null
            val cola = ColaErrores { guardado = it }
            val texto = LimpiezaError.limpiar("ERROR [auto] Mi Auto falló en C:\\Users\\ana\\x.msq · ana@correo.com", listOf("Mi Auto"))
            assertEquals("ERROR [auto] [privado] falló en C:\\Users\\…\\[archivo].msq · [correo]", texto)
            assertTrue(cola.encolar(reporte("f1").copy(texto = texto)))
            assertFalse(cola.encolar(reporte("f1")))
            val envio = EnvioErrores("http://127.0.0.1:" + sitio.address.port, cola, HttpDelSistema(), { ahora })
            val siguiente = runBlocking { envio.mandar { true } }
            assertNull(siguiente)
            assertTrue(cola.lista.isEmpty())
            assertEquals(listOf("f1@1.0.0"), cola.vistas.toList())
            assertEquals(19, cola.cupoHoy(ahora))
            // Ya enviado: no vuelve a entrar; lo guardado se vuelve a leer igual.
            assertFalse(cola.encolar(reporte("f1")))
            val leida = ColaErrores { }.apply { cargar(guardado) }
            assertEquals(listOf("f1@1.0.0"), leida.vistas.toList())
            assertEquals(1, leida.enviadosHoy)
        } finally {
            sitio.stop(0)
        }
    }

    /** 20 envíos por día UTC: con el cupo gastado no se manda nada hasta el día siguiente. */
    @Test
    fun cupoDiario() {
        val cola = ColaErrores { }
        repeat(21) { cola.encolar(reporte("f$it", ahora + it)) }
        val http = Fijo(200)
        val siguiente = runBlocking { EnvioErrores("http://sitio", cola, http, { ahora }).mandar { true } }
        assertEquals(20, http.pedidas)
        assertEquals(listOf("f20@1.0.0"), cola.lista.map { it.clave })
        assertEquals(20_001 * dia, siguiente)
        assertEquals(20, cola.cupoHoy(20_001 * dia))
    }

    /** Fallos: espera 60 s·2ⁿ (gastan cupo) y a los 10 se descarta; sin red: 30 s·2ⁿ sin gastar cupo. */
    @Test
    fun esperasTrasFallosYSinConexion() {
        val cola = ColaErrores { }
        cola.encolar(reporte("f"))
        var t = ahora
        val fallo = EnvioErrores("http://sitio", cola, Fijo(500), { t })
        assertEquals(ahora + 60_000, runBlocking { fallo.mandar { true } })
        t = ahora + 60_000
        assertEquals(t + 120_000, runBlocking { fallo.mandar { true } })
        assertEquals(2, cola.lista.single().intentos)
        assertEquals(18, cola.cupoHoy(t))
        repeat(8) { t = cola.lista.single().proximoMs; runBlocking { fallo.mandar { true } } }
        assertTrue(cola.lista.isEmpty())
        assertEquals(listOf("f@1.0.0"), cola.vistas.toList())

        val otra = ColaErrores { }
        otra.encolar(reporte("g"))
        val sinRed = EnvioErrores("http://sitio", otra, Fijo(null), { ahora })
        assertEquals(ahora + 30_000, runBlocking { sinRed.mandar { true } })
        assertEquals(20, otra.cupoHoy(ahora))
        assertEquals(1, otra.lista.single().sinRed)
    }

    /** Límite del sitio: pausa de 12 h, o hasta el próximo día UTC si dice que es el del día. */
    @Test
    fun limitesDelSitio() {
        val cola = ColaErrores { }
        cola.encolar(reporte("a")); cola.encolar(reporte("b", ahora + 1))
        val http = Fijo(429)
        assertEquals(ahora + 43_200_000L, runBlocking { EnvioErrores("http://sitio", cola, http, { ahora }).mandar { true } })
        assertEquals(1, http.pedidas)
        val diaria = ColaErrores { }
        diaria.encolar(reporte("a"))
        assertEquals(20_001 * dia, runBlocking { EnvioErrores("http://sitio", diaria, Fijo(429, "{\"limite\":\"dia\"}"), { ahora }).mandar { true } })
    }
}
