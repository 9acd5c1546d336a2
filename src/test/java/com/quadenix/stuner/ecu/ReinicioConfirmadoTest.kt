/*
 * Checks that a setting which asks for an ECU restart is held back until it is confirmed. The test
 * picks an nCylinders value that differs from the current one and asks for it without
 * confirmation. That request must come back as a confirmable Bloqueado, and neither the session's
 * value nor its unburned pages may change. The same request with confirmation must return Hecho
 * and reach the simulated ECU's memory.
 */
package com.quadenix.stuner.ecu

import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.simulador.EcuSimulada
import com.quadenix.stuner.simulador.EnlaceSimulado
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Un ajuste que pide reiniciar la ECU no se cambia sin confirmar; confirmado, sí. */
@RunWith(RobolectricTestRunner::class)
class ReinicioConfirmadoTest {

    private val plataforma = PlataformaAndroid(RuntimeEnvironment.getApplication())
    private val def = Ejes.leer(plataforma.leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR)
    private val ecu = EcuSimulada(def)
    private val alcance = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val sesion = SesionEcu(plataforma, BibliotecaIni(null), alcance)

    @After
    fun cerrar() {
        // Disconnect while the scope is still active, then cancel the scope to stop whatever
        // coroutines remain in it.
        runBlocking { sesion.desconectar() }
        alcance.cancel()
    }

    @Test
    fun sinConfirmarQuedaBloqueadoYConfirmadoSeMandaALaEcu() = runBlocking {
        assertTrue(sesion.conectar(EnlaceSimulado(ecu, 1, "Demostración")))
        val antes = sesion.valor("nCylinders")
        // Picks a value that always differs from the current one (3.0 becomes 4.0, anything else
        // becomes 3.0), so the request is never a no-change.
        val otro = if (antes == 3.0) 4.0 else 3.0
        val celda = linkedMapOf("0" to otro)

        val r = sesion.fijarVarios("nCylinders", celda, false, sesion.conexion)
        assertTrue(r.toString(), r is ResultadoCambio.Bloqueado && r.bloqueo.confirmable)
        // A delta of 0.0 demands an exact match with the value read before the request.
        assertEquals(antes, sesion.valor("nCylinders"), 0.0)
        assertTrue(sesion.sinQuemar.value.isEmpty())

        assertEquals(ResultadoCambio.Hecho, sesion.fijarVarios("nCylinders", celda, true, sesion.conexion))
        val c = def.constante("nCylinders")!!
        // Reads back from the simulated ECU itself, not the session, to prove the value was
        // actually sent.
        assertEquals(otro, ecu.memoria.valor(c, 0, ecu.ctx), 0.0)
    }
}
