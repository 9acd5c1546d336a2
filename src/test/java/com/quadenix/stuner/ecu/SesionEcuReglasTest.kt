/*
 * Exercises the session's rules: retrying a lost frame, rejected writes, the kinds of change
 * result, serialized burns and undo order. EnlaceTramposo forwards everything to a real simulated
 * link except escribir, where it can swallow 'M' frames or redirect them to a bad page. Each test
 * connects through that wrapper and then flips its flags partway through the test.
 */
package com.quadenix.stuner.ecu

import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Escalar
import com.quadenix.stuner.protocolo.Enlace
import com.quadenix.stuner.protocolo.Trama
import com.quadenix.stuner.simulador.EcuSimulada
import com.quadenix.stuner.simulador.EnlaceSimulado
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Las reglas en que se apoya la sesión: rechazo y reintento, resultados, cola de quemado, deshacer. */
@RunWith(RobolectricTestRunner::class)
class SesionEcuReglasTest {

    /** Enlace que puede perder la próxima escritura 'M' o mandarla a una página que no existe. */
    private class EnlaceTramposo(val real: Enlace) : Enlace by real {
        /**
         * Number of upcoming 'M' frames to swallow; each dropped frame decrements it.
         */
        var perderM = 0
        var paginaMala = false
        override suspend fun escribir(datos: ByteArray) {
            // The size check guarantees index 2 exists before the byte there is compared to 'M'.
            val esM = datos.size > 3 && datos[2] == 'M'.code.toByte()
            // Returns without forwarding, so the ECU never sees this frame.
            if (esM && perderM > 0) { perderM--; return }
            if (esM && paginaMala) {
                // Strips 2 leading and 4 trailing bytes to get the payload that Trama.envolver
                // wraps.
                val carga = datos.copyOfRange(2, datos.size - 4)
                // Overwrites the payload byte at index 2 with a page that does not exist, then
                // rewraps it so the frame still arrives well-formed.
                carga[2] = 99
                real.escribir(Trama.envolver(carga)); return
            }
            real.escribir(datos)
        }
    }

    private val plataforma = PlataformaAndroid(RuntimeEnvironment.getApplication())
    private val def = Ejes.leer(plataforma.leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR)
    private val ecu = EcuSimulada(def)
    private val alcance = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val sesion = SesionEcu(plataforma, BibliotecaIni(null), alcance)
    /**
     * The session talks through the wrapper, so tests can toggle its flags mid-test.
     */
    private val enlace = EnlaceTramposo(EnlaceSimulado(ecu, 1, "Demostración"))
    private val reqFuel = def.constante("reqFuel") as Escalar

    @After
    fun cerrar() {
        runBlocking { sesion.desconectar() }
        alcance.cancel()
    }

    @Test
    fun unaTramaPerdidaSeReintentaYUnRechazoDejaLaMemoriaComoEstaba() = runBlocking {
        assertTrue(sesion.conectar(enlace))
        // Even with the next 'M' dropped, fijar returns Hecho and the value lands in ECU RAM, so
        // the session must resend.
        enlace.perderM = 1
        assertEquals(ResultadoCambio.Hecho, sesion.fijar("reqFuel", 0, 9.0, sesion.conexion))
        assertEquals(9.0, ecu.memoria.valor(reqFuel, 0, ecu.ctx), 1e-9)

        enlace.paginaMala = true
        val r = sesion.fijar("reqFuel", 0, 10.0, sesion.conexion)
        assertTrue(r.toString(), r is ResultadoCambio.Error)
        // After the rejection, both the session's value and the ECU's value stay at 9.0.
        assertEquals(9.0, sesion.valor("reqFuel"), 1e-9)
        assertEquals(9.0, ecu.memoria.valor(reqFuel, 0, ecu.ctx), 1e-9)
        // Lo rechazado no entra en el historial: deshacer vuelve al valor de fábrica.
        enlace.paginaMala = false
        assertEquals(ResultadoCambio.Hecho, sesion.deshacer(sesion.conexion))
        // Goes back to 8.2, the value before 9.0, not to 9.0: the rejected 10.0 was never recorded
        // in the history.
        assertEquals(8.2, ecu.memoria.valor(reqFuel, 0, ecu.ctx), 1e-9)
    }

    @Test
    fun resultadosDeUnCambio() = runBlocking {
        assertTrue(sesion.conectar(enlace))
        assertEquals(ResultadoCambio.Hecho, sesion.fijar("reqFuel", 0, 9.0, sesion.conexion))
        // Asking again for the value already set gives SinCambio, not a second write.
        assertEquals(ResultadoCambio.SinCambio, sesion.fijar("reqFuel", 0, 9.0, sesion.conexion))
        assertTrue(sesion.fijar("noExiste", 0, 1.0, sesion.conexion) is ResultadoCambio.Error)
        // 16 is not accepted for nCylinders and comes back as Error, not as Bloqueado.
        assertTrue(sesion.fijar("nCylinders", 0, 16.0, sesion.conexion) is ResultadoCambio.Error)

        // Conectada por el puerto secundario, sus ajustes no se tocan.
        sesion.porPuertoSecundario = true
        val b = sesion.fijar("secondarySerialProtocol", 0, 0.0, sesion.conexion)
        // Unlike the restart case, this block is not confirmable.
        assertTrue(b is ResultadoCambio.Bloqueado && !b.bloqueo.confirmable)

        // Tras reconectar, un cambio pedido en la conexión anterior no se manda.
        val vieja = sesion.conexion
        // Reconnects with a plain link to the same ECU; vieja still holds the previous connection.
        assertTrue(sesion.conectar(EnlaceSimulado(ecu, 1, "Demostración")))
        assertTrue(sesion.fijar("reqFuel", 0, 7.0, vieja) is ResultadoCambio.Error)
        // The ECU keeps 9.0, so nothing from the stale connection was written.
        assertEquals(9.0, ecu.memoria.valor(reqFuel, 0, ecu.ctx), 1e-9)
    }

    @Test
    fun quemadosEnColaYDeshacerEnOrden() = runBlocking {
        assertTrue(sesion.conectar(enlace))
        val ve = def.constante("veTable") as Arreglo
        val antesVe = ecu.memoria.valor(ve, 5, ecu.ctx)
        assertEquals(ResultadoCambio.Hecho, sesion.fijar("reqFuel", 0, 9.0, sesion.conexion))
        assertEquals(ResultadoCambio.Hecho, sesion.fijar("veTable", 5, 77.0, sesion.conexion))
        // Page numbers here start at 1, while paginas and eeprom are indexed from 0: reqFuel is
        // page 1, stored at index 0.
        assertEquals(setOf(1, 2), sesion.sinQuemar.value)

        // Dos quemados a la vez van de uno en uno: el segundo ya no encuentra nada.
        val a = async { sesion.quemar(sesion.conexion) }
        val b = async { sesion.quemar(sesion.conexion) }
        // Compared as a set because either burn may run first; exactly one finds pending pages.
        assertEquals(setOf(ResultadoCambio.Hecho, ResultadoCambio.SinCambio), setOf(a.await(), b.await()))
        assertArrayEquals(ecu.memoria.paginas[0], ecu.eeprom[0])
        assertArrayEquals(ecu.memoria.paginas[1], ecu.eeprom[1])
        assertTrue(sesion.sinQuemar.value.isEmpty())

        // Deshacer va del último cambio al primero.
        assertEquals(ResultadoCambio.Hecho, sesion.deshacer(sesion.conexion))
        // The first undo reverts only the later veTable change; reqFuel stays at 9.0.
        assertEquals(antesVe, ecu.memoria.valor(ve, 5, ecu.ctx), 1e-9)
        assertEquals(9.0, ecu.memoria.valor(reqFuel, 0, ecu.ctx), 1e-9)
        assertEquals(ResultadoCambio.Hecho, sesion.deshacer(sesion.conexion))
        assertEquals(8.2, ecu.memoria.valor(reqFuel, 0, ecu.ctx), 1e-9)
        // With the history used up, undo reports SinCambio.
        assertEquals(ResultadoCambio.SinCambio, sesion.deshacer(sesion.conexion))
        // The undos leave pages 1 and 2 unburned again, even though they were burned earlier.
        assertEquals(setOf(1, 2), sesion.sinQuemar.value)
    }
}
