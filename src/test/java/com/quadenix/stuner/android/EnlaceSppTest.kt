/*
 * Checks a SesionEcu talking to a simulated ECU over a paired Bluetooth classic (SPP) link under
 * Robolectric. EcuSppDePrueba stands up the paired device, enlace opens and connects its socket
 * and wraps it in EnlaceSpp, and the session then reads the signature, pages and live data. Each
 * test owns the coroutine scope the session runs in and cancels it in finally, whether the
 * assertions pass or not.
 */
package com.quadenix.stuner.android

import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.simulador.EcuSimulada
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.bluetooth.EcuSppDePrueba

/** La sesión con una ECU emparejada por Bluetooth clásico (SPP), con la ECU de prueba al otro lado. */
@RunWith(RobolectricTestRunner::class)
class EnlaceSppTest {

    private val plataforma = PlataformaAndroid(RuntimeEnvironment.getApplication())
    private val def = Ejes.leer(plataforma.leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR)
    private val ecu = EcuSimulada(def)
    /**
     * SupervisorJob keeps one failing child from cancelling the session's other coroutines; JUnit
     * builds a fresh instance per test, so each test cancels only its own scope.
     */
    private val alcance = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Abre el socket como la app: el SPP seguro del dispositivo emparejado, y lo conecta. */
    private fun enlace(prueba: EcuSppDePrueba): EnlaceSpp {
        val socket = CreadorSocketSpp(prueba.dispositivo, 0)()
        socket.connect()
        return EnlaceSpp(socket, prueba.dispositivo.name)
    }

    @Test
    fun conectaLeeFirmaPaginasYVivoYDesconecta() = runBlocking {
        val prueba = EcuSppDePrueba(ecu, "ECU SPP", "00:11:22:33:44:55")
        val sesion = SesionEcu(plataforma, BibliotecaIni(null), alcance)
        try {
            assertTrue(sesion.conectar(enlace(prueba)))
            val estado = sesion.estado.value as EstadoSesion.Conectada
            assertEquals("speeduino 202501", estado.firma)
            val mem = sesion.memoria!!
            // Every page read over the link must match the simulated ECU's memory byte for byte.
            for (i in mem.paginas.indices) assertArrayEquals(ecu.memoria.paginas[i], mem.paginas[i])
            // Waiting for sample number 2 or later shows live polling kept running past the first
            // read; after 5000 ms withTimeout throws and the test fails.
            val vivos = withTimeout(5000) { sesion.vivo.first { it != null && it.numero >= 2 } }!!
            assertTrue(vivos.valorOrDefault(0.0, "rpm") > 0.0)

            sesion.desconectar()
            assertFalse(sesion.conectada)
            assertEquals(EstadoSesion.Desconectada, sesion.estado.value)
        } finally {
            alcance.cancel()
        }
    }

    @Test
    fun laEcuQueSeApagaDejaLaSesionEnFallo() = runBlocking {
        val prueba = EcuSppDePrueba(ecu, "ECU SPP", "00:11:22:33:44:56")
        val sesion = SesionEcu(plataforma, BibliotecaIni(null), alcance)
        try {
            assertTrue(sesion.conectar(enlace(prueba)))
            // The first live sample means polling is running, so the cut is seen through that
            // polling rather than during connect.
            withTimeout(5000) { sesion.vivo.first { it != null } }
            prueba.apagar()
            // Escribir en el cable cortado es EnlaceCerrado: la sesión lo da por perdido, no revienta.
            val fallo = withTimeout(10000) { sesion.estado.first { it is EstadoSesion.Fallo } } as EstadoSesion.Fallo
            // The message carries the name passed to EnlaceSpp, which is the paired device's name,
            // ECU SPP.
            assertEquals("Se cortó el Bluetooth con ECU SPP", fallo.mensaje)
            assertFalse(sesion.conectada)
        } finally {
            alcance.cancel()
        }
    }
}
