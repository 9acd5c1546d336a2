package com.quadenix.stuner.ecu

import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Escalar
import com.quadenix.stuner.simulador.EcuSimulada
import com.quadenix.stuner.simulador.EnlaceSimulado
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

/** La demostración de punta a punta: la sesión con la ECU simulada por el enlace simulado. */
@RunWith(RobolectricTestRunner::class)
class SesionEcuDemoTest {

    @Test
    fun conectaLeeEscribeQuemaDeshaceMandaYDesconecta() = runBlocking {
        val plataforma = PlataformaAndroid(RuntimeEnvironment.getApplication())
        val def = Ejes.leer(plataforma.leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR)
        val ecu = EcuSimulada(def)
        val alcance = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // La biblioteca empieza vacía: la sesión toma el INI incluido de la firma que lee.
        val sesion = SesionEcu(plataforma, BibliotecaIni(null), alcance)
        try {
            assertTrue(sesion.conectar(EnlaceSimulado(ecu, 1, "Demostración")))
            val estado = sesion.estado.value as EstadoSesion.Conectada
            assertEquals("speeduino 202501", estado.firma)
            assertEquals("Speeduino 2025.01.7 (simulada)", estado.version)
            val mem = sesion.memoria!!
            for (i in mem.paginas.indices) assertArrayEquals(ecu.memoria.paginas[i], mem.paginas[i])

            val vivos = withTimeout(5000) { sesion.vivo.first { it != null && it.numero >= 2 } }!!
            assertTrue(vivos.valorOrDefault(0.0, "rpm") > 0.0)
            assertEquals(ecu.motor.clt, vivos.valorOrDefault(Double.NaN, "coolantRaw") - 40.0, 1.0)

            // Un valor dentro de los límites llega a la RAM de la ECU; uno fuera se rechaza.
            val reqFuel = def.constante("reqFuel") as Escalar
            assertTrue(sesion.escribir("reqFuel", 0, 9.3, false, sesion.conexion))
            assertEquals(9.3, ecu.memoria.valor(reqFuel, 0, ecu.ctx), 1e-9)
            assertEquals(setOf(1), sesion.sinQuemar.value)
            val fuera = sesion.fijar("reqFuel", 0, 40.0, sesion.conexion)
            assertTrue(fuera is ResultadoCambio.Error)
            assertEquals(9.3, sesion.valor("reqFuel"), 1e-9)
            assertEquals(9.3, ecu.memoria.valor(reqFuel, 0, ecu.ctx), 1e-9)

            // Quemar pasa la página a la EEPROM.
            assertEquals(ResultadoCambio.Hecho, sesion.quemar(sesion.conexion))
            assertArrayEquals(ecu.memoria.paginas[0], ecu.eeprom[0])
            assertTrue(sesion.sinQuemar.value.isEmpty())

            // Deshacer vuelve la ECU al valor de antes, otra vez sin quemar.
            assertEquals(ResultadoCambio.Hecho, sesion.deshacer(sesion.conexion))
            assertEquals(8.2, ecu.memoria.valor(reqFuel, 0, ecu.ctx), 1e-9)
            assertEquals(setOf(1), sesion.sinQuemar.value)

            // El modo de prueba solo entra con el motor parado.
            ecu.motor.encendido = false
            ecu.motor.rpm = 0.0
            assertEquals(ResultadoCambio.Hecho, sesion.comando("cmdEnableTestMode"))
            assertTrue(ecu.modoPrueba)
            withTimeout(5000) { sesion.vivo.first { it?.bandera("testactive") == true } }

            // Desconectar apaga el modo de prueba y cierra.
            sesion.desconectar()
            assertFalse(ecu.modoPrueba)
            assertFalse(sesion.conectada)
            assertEquals(EstadoSesion.Desconectada, sesion.estado.value)
        } finally {
            alcance.cancel()
        }
    }
}
