/*
 * Drives Intercambio and IntercambioCrudo over EnlaceDePrueba, a scripted link whose n-th write
 * releases the n-th canned reply into a byte channel. Tests cover the frame format (two-byte
 * length, payload, big-endian CRC-32) and how pedir handles a bad CRC, silence, a closed link and
 * rejection codes. They also cover how sondear classifies a port from what comes back after S.
 * Because replies are queued by write count, every probe or retry uses up the next reply, which is
 * how each expected command list is derived. Statistics show which path each request took.
 */
package com.quadenix.stuner.protocolo

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** El protocolo con tramas: un [Intercambio] sobre un [Enlace] que contesta bytes ya escritos. */
class IntercambioTest {

    /** Contesta a la escritura n-ésima con los bytes n-ésimos (null: silencio). */
    private class EnlaceDePrueba(vararg respuestas: ByteArray?) : Enlace {
        override val nombre = "prueba"
        val escritos = mutableListOf<ByteArray>()
        /**
         * While muerto is set, leer returns -1. cerrar sets it.
         */
        var muerto = false
        private val porContestar = ArrayDeque(respuestas.toList())
        /**
         * The channel is unlimited, so trySend in escribir never drops a byte.
         */
        private val llegados = Channel<Byte>(Channel.UNLIMITED)

        /**
         * Waits for the first byte, then takes only what is already queued, so a read can return
         * fewer than cuantos bytes.
         */
        override suspend fun leer(buf: ByteArray, desde: Int, cuantos: Int): Int {
            if (muerto) return -1
            buf[desde] = llegados.receive()
            var n = 1
            while (n < cuantos) {
                buf[desde + n] = llegados.tryReceive().getOrNull() ?: break
                n++
            }
            return n
        }

        override suspend fun escribir(datos: ByteArray) {
            escritos += datos
            // A null entry, or no entry left, uses up the write but sends nothing, which stands
            // for silence to that request.
            porContestar.removeFirstOrNull()?.forEach { llegados.trySend(it) }
        }

        override suspend fun cerrar() { muerto = true }

        /**
         * Drains whatever is queued without waiting.
         */
        override suspend fun descartar() { while (llegados.tryReceive().isSuccess) Unit }

        /** Lo escrito, ya sin el enmarcado. */
        fun comandos(): List<String> = escritos.map { String(Trama.abrir(it)) }
    }

    /** Corre [bloque] y devuelve lo que lanzó, que tiene que ser un [E]. */
    private inline fun <reified E : Throwable> falla(bloque: () -> Unit): E {
        try {
            bloque()
        } catch (e: Throwable) {
            // reified E makes the runtime is check possible, and any other throwable is rethrown
            // unchanged.
            if (e is E) return e
            throw e
        }
        // This throw sits outside the try, so the catch cannot swallow it when bloque returns
        // normally.
        throw AssertionError("debió lanzar ${E::class.simpleName}")
    }

    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
    private fun trama(vararg b: Int) = Trama.envolver(bytes(*b))
    /**
     * The reply payload starts with code byte 0, which pedir strips from datos, as the first test
     * shows.
     */
    private val respuestaS = Trama.envolver(byteArrayOf(0) + "speeduino 202501".toByteArray())

    // --- Enmarcado y CRC-32 ---

    @Test
    fun enmarcaElPedidoConLargoYCrc32BigEndianYDevuelveLaCarga() = runTest {
        val enlace = EnlaceDePrueba(trama(0x00, 0x41, 0x42))
        val intercambio = Intercambio(enlace)

        val respuesta = intercambio.pedir("123456789".toByteArray())

        // CRC-32 de "123456789" es 0xCBF43926 (valor de control del polinomio 0xEDB88320).
        assertArrayEquals(
            bytes(0x00, 0x09) + "123456789".toByteArray() + bytes(0xCB, 0xF4, 0x39, 0x26),
            enlace.escritos.single(),
        )
        // The leading 0x00 is the reply code, and only the bytes after it become datos.
        assertArrayEquals(bytes(0x41, 0x42), respuesta.datos)
        val e = intercambio.estadisticas
        // 15 sent = 2 length + 9 payload + 4 CRC. 9 received = 2 + 3 + 4 for the reply frame with
        // code 0x00 and two data bytes.
        assertEquals(15L, e.bytesEnviados)
        assertEquals(9L, e.bytesRecibidos)
        assertEquals(1L, e.respuestas)
    }

    @Test
    fun tramaAbrirExigeLargoExactoYCrcCorrecto() {
        val buena = trama(0x00, 0x07)
        assertArrayEquals(bytes(0x00, 0x07), Trama.abrir(buena))
        // The first copy replaces the last CRC byte with 0, and the second appends a byte so the
        // length no longer matches. Both must fail without claro.
        for (mala in listOf(buena.copyOf(buena.size - 1) + bytes(0x00), buena + bytes(0x00))) {
            assertFalse(falla<TramaDanada> { Trama.abrir(mala) }.claro)
        }
    }

    @Test
    fun unaTramaConCrcMaloSeCuentaYSeReintentaTrasSondear() = runTest {
        // Adding 1 to the last CRC byte breaks the check while the length stays valid.
        val danada = trama(0x00, 0x11).also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        // Replies in write order: the damaged frame for r, respuestaS for the probe's S, then the
        // good frame for the retried r.
        val enlace = EnlaceDePrueba(danada, respuestaS, trama(0x00, 0x22))
        val intercambio = Intercambio(enlace)

        val respuesta = intercambio.pedir(bytes('r'.code))

        assertArrayEquals(bytes(0x22), respuesta.datos)
        assertEquals(listOf("r", "S", "r"), enlace.comandos())
        assertEquals(1L, intercambio.estadisticas.tramasDanadas)
        assertEquals(1L, intercambio.estadisticas.reintentos)
    }

    @Test
    fun unLargoImposibleEsTramaDanada() = runTest {
        // Largo 0 en la cabecera; el sondeo final no oye nada.
        val enlace = EnlaceDePrueba(bytes(0x00, 0x00, 0x01, 0x02, 0x03, 0x04))
        // intentos = 1 allows no second r, so the length error surfaces with its message.
        val e = falla<TramaDanada> { Intercambio(enlace).pedir(bytes('r'.code), intentos = 1) }
        assertEquals("Largo de trama imposible: 0", e.message)
    }

    // --- Reintentos y plazos ---

    @Test
    fun sinRespuestaYSondeoEnSilencioSeRindeSinGastarLosIntentos() = runTest {
        val enlace = EnlaceDePrueba()
        val intercambio = Intercambio(enlace)
        // The timeout appears in the message, and sinRespuesta counts this request once although
        // three writes went out.
        val e = falla<SinRespuesta> { intercambio.pedir(bytes('p'.code), timeoutMs = 500) }
        assertEquals("La ECU no respondió al comando 'p' en 500 ms", e.message)
        assertFalse(e.claro)
        // El pedido y los dos 'S' del sondeo; no un segundo pedido.
        assertEquals(listOf("p", "S", "S"), enlace.comandos())
        assertEquals(1L, intercambio.estadisticas.sinRespuesta)
    }

    @Test
    fun descartaTramasDeOtroLargoCuandoSeEsperaUnLargo() = runTest {
        // Both frames arrive in one burst. longitudEsperada counts the whole payload including the
        // code byte, so the 3-byte frame is skipped and the 4-byte one is returned without its
        // code.
        val enlace = EnlaceDePrueba(trama(0x00, 0x01, 0x02) + trama(0x00, 0x05, 0x06, 0x07))
        val respuesta = Intercambio(enlace).pedir(bytes('r'.code), longitudEsperada = 4)
        assertArrayEquals(bytes(0x05, 0x06, 0x07), respuesta.datos)
    }

    @Test
    fun unEnlaceCerradoCortaSinReintentar() = runTest {
        val enlace = EnlaceDePrueba().apply { muerto = true }
        // A closed link fails with claro true after the single write, with no probe or retry.
        assertTrue(falla<EnlaceCerrado> { Intercambio(enlace).pedir(bytes('Q'.code)) }.claro)
        assertEquals(1, enlace.escritos.size)
    }

    // --- Códigos de rechazo ---

    @Test
    fun losRechazosSeReintentanSinSondearYElUltimoSeInforma() = runTest {
        // Three rejection codes answer three tries with no S in between, and the message names the
        // last one.
        val enlace = EnlaceDePrueba(trama(0x85), trama(0x82), trama(0x80))
        val intercambio = Intercambio(enlace)
        val e = falla<RespuestaRechazada> { intercambio.pedir(bytes('M'.code)) }
        assertEquals("La ECU respondió al comando 'M': plazo vencido", e.message)
        assertEquals(listOf("M", "M", "M"), enlace.comandos())
        assertEquals(3L, intercambio.estadisticas.rechazos)
    }

    @Test
    fun unRechazoSeguidoDeRespuestaDevuelveLaRespuesta() = runTest {
        val enlace = EnlaceDePrueba(trama(0x85), trama(0x00, 0x09))
        val respuesta = Intercambio(enlace).pedir(bytes('M'.code))
        assertArrayEquals(bytes(0x09), respuesta.datos)
        assertEquals(listOf("M", "M"), enlace.comandos())
    }

    @Test
    fun exigirRechazaLosCodigosNoValidos() = runTest {
        // 0x84 is not retried, so it reaches exigir, which throws. 0x04 passes exigir for B
        // because Codigo.QUEMADO is listed as acceptable there.
        val enlace = EnlaceDePrueba(trama(0x84), trama(0x04))
        val intercambio = Intercambio(enlace)
        // 0x84 no se reintenta: llega como respuesta y exigir lo rechaza.
        val e = falla<RespuestaRechazada> { intercambio.pedir(bytes('p'.code)).exigir('p') }
        assertEquals("La ECU respondió al comando 'p': fuera de rango", e.message)
        intercambio.pedir(bytes('B'.code)).exigir('B', Codigo.QUEMADO)
        assertEquals(listOf("p", "B"), enlace.comandos())
    }

    @Test
    fun unCodigoDesconocidoSeMuestraEnHexadecimal() {
        assertEquals(
            "La ECU respondió al comando 'x': código desconocido 0x0a",
            RespuestaRechazada('x', 0x0A).message,
        )
    }

    // --- Intercambio crudo ---

    @Test
    fun leerExactosJuntaLoPedidoOVenceElPlazo() = runTest {
        val enlace = EnlaceDePrueba(bytes(1, 2, 3, 4, 5))
        val crudo = IntercambioCrudo(enlace)
        // Writing A releases the five canned bytes with no framing.
        enlace.escribir(bytes('A'.code))
        val b = ByteArray(5)
        // Reads 3 bytes into b from index 1, so b[0] and b[4] stay 0.
        assertTrue(crudo.leerExactos(b, 1, 3, 100))
        assertArrayEquals(bytes(0, 1, 2, 3, 0), b)
        // Quedan 4 y 5: no alcanzan para 3.
        assertFalse(crudo.leerExactos(b, 0, 3, 100))
        enlace.muerto = true
        // Once muerto, a read raises EnlaceCerrado instead of returning false.
        falla<EnlaceCerrado> { crudo.leerExactos(b, 0, 1, 100) }
    }

    // --- Sondeo del puerto ---

    @Test
    fun elSondeoClasificaElPuerto() = runTest {
        // A valid frame in reply to S means TUNERSTUDIO, no reply means SILENCIO, and unrelated
        // bytes mean BASURA.
        assertEquals(ModoPuerto.TUNERSTUDIO, Intercambio(EnlaceDePrueba(respuestaS)).sondear(500))
        assertEquals(ModoPuerto.SILENCIO, Intercambio(EnlaceDePrueba()).sondear(500))
        assertEquals(
            ModoPuerto.BASURA,
            Intercambio(EnlaceDePrueba(bytes(0x13, 0x37, 0x00, 0xFF))).sondear(500),
        )
    }

    @Test
    fun clasificarSondeoReconoceTramasTextoYBasura() {
        // Una trama válida detrás de bytes sobrantes.
        assertEquals(ModoPuerto.TUNERSTUDIO, clasificarSondeo(bytes(0x55, 0x55) + respuestaS))
        // Del largo de una trama pero con el CRC malo.
        val mala = respuestaS.copyOf().also { it[it.size - 1] = (it[it.size - 1].toInt() xor 0xFF).toByte() }
        assertEquals(ModoPuerto.BASURA, clasificarSondeo(mala))
        // Text that begins with the banner word is DATOS, but the same word after other text is
        // BASURA.
        assertEquals(ModoPuerto.DATOS, clasificarSondeo("Speeduino 2025.01".toByteArray()))
        assertEquals(ModoPuerto.BASURA, clasificarSondeo("xx Speeduino".toByteArray()))
    }

    @Test
    fun unPuertoEnModoDatosQuedaMarcadoYNoSeLePideMas() = runTest {
        val texto = "Speeduino 2025.01.7".toByteArray()
        // The Q write gets silence and the probe's S gets banner text, so the port is marked as
        // being in data mode.
        val enlace = EnlaceDePrueba(null, texto)
        val intercambio = Intercambio(enlace)
        assertFalse(falla<PuertoEnModoDatos> { intercambio.pedir(bytes('Q'.code)) }.claro)
        assertTrue(intercambio.enModoDatos)
        val escritos = enlace.escritos.size
        // While enModoDatos is set, pedir and sondear answer from the flag without writing.
        falla<PuertoEnModoDatos> { intercambio.pedir(bytes('Q'.code)) }
        assertEquals(ModoPuerto.DATOS, intercambio.sondear(500))
        assertEquals(escritos, enlace.escritos.size)
    }

    @Test
    fun avisaAlTerminarCadaIntercambioS() = runTest {
        val intercambio = Intercambio(EnlaceDePrueba(respuestaS, trama(0x00)))
        val avisos = mutableListOf<Boolean>()
        // alTerminarS fires only after S requests, here once with true, and pedidosS counts S
        // requests only.
        intercambio.alTerminarS = { avisos += it }
        intercambio.pedir(bytes('S'.code))
        intercambio.pedir(bytes('Q'.code))
        assertEquals(listOf(true), avisos)
        assertEquals(1L, intercambio.pedidosS)
    }
}
