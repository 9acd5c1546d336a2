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
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Al reconectar, lo que quedó sin quemar y la ECU ya no tiene se detecta y se puede reenviar. */
@RunWith(RobolectricTestRunner::class)
class CambiosPerdidosTest {

    private val plataforma = PlataformaAndroid(RuntimeEnvironment.getApplication())
    private val def = Ejes.leer(plataforma.leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR)
    private val alcance = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val sesion = SesionEcu(plataforma, BibliotecaIni(null), alcance)
    private val reqFuel = def.constante("reqFuel") as Escalar

    @After
    fun cerrar() {
        runBlocking { sesion.desconectar() }
        alcance.cancel()
    }

    @Test
    fun loQueLaEcuPerdioSeAvisaYSeReenviaYLoQueConservoSigueSinQuemar() = runBlocking {
        assertTrue(sesion.conectar(EnlaceSimulado(EcuSimulada(def), 1, "Demostración"), 0L, null, "modulo"))
        assertEquals(ResultadoCambio.Hecho, sesion.fijar("reqFuel", 0, 9.0, sesion.conexion))

        // Se corta la conexión y la ECU se apaga: su RAM vuelve a lo quemado.
        val apagada = EcuSimulada(def)
        assertTrue(sesion.conectar(EnlaceSimulado(apagada, 1, "Demostración"), 0L, sesion.memoriaPrevia(), "modulo"))
        assertEquals(setOf("reqFuel"), sesion.conflictos.value)
        assertEquals(listOf(9.0), sesion.previaConflictos["reqFuel"])
        assertEquals(8.2, sesion.valor("reqFuel"), 1e-9)
        assertTrue(sesion.sinQuemar.value.isEmpty())

        assertTrue(sesion.reenviarPerdidos(sesion.previaConflictos, sesion.conexion).isEmpty())
        assertEquals(9.0, apagada.memoria.valor(reqFuel, 0, apagada.ctx), 1e-9)
        assertEquals(setOf(reqFuel.pagina), sesion.sinQuemar.value)

        // Esta vez la ECU siguió encendida y conserva el cambio: nada perdido, sigue sin quemar.
        assertTrue(sesion.conectar(EnlaceSimulado(apagada, 1, "Demostración"), 0L, sesion.memoriaPrevia(), "modulo"))
        assertTrue(sesion.conflictos.value.isEmpty())
        assertEquals(setOf(reqFuel.pagina), sesion.sinQuemar.value)
    }
}
