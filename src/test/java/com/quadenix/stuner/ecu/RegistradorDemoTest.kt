package com.quadenix.stuner.ecu

import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.calibracion.Calibracion
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.ini.DefinicionIni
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** El registrador de dientes y la calibración de termistores contra la ECU simulada. */
@RunWith(RobolectricTestRunner::class)
class RegistradorDemoTest {

    @Test
    fun registradoresYCalibracionDeTermistor() = runBlocking {
        val plataforma = PlataformaAndroid(RuntimeEnvironment.getApplication())
        val def = Ejes.leer(plataforma.leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR)
        val ecu = EcuSimulada(def)
        val alcance = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val sesion = SesionEcu(plataforma, BibliotecaIni(null), alcance)
        try {
            assertTrue(sesion.conectar(EnlaceSimulado(ecu, 1, "Demostración")))
            val dientes = sesion.definicion!!.registradores.first { it.tipo == "tooth" }
            val compuesto = sesion.definicion!!.registradores.first { it.tipo == "composite" }
            // Sin arrancar el registrador, no hay datos listos.
            withTimeout(5000) { sesion.vivo.first { it != null } }
            assertFalse(sesion.registradorListo(dientes))

            assertEquals(ResultadoCambio.Hecho, sesion.mandarRegistrador(dientes.inicio))
            assertEquals('H', ecu.registradorActivo)
            withTimeout(5000) { sesion.vivo.first { it?.bandera("toothLog1Ready") == true } }
            assertTrue(sesion.registradorListo(dientes))
            val lectura = sesion.leerRegistrador(dientes)!!
            // 127 anchos; el diente que falta (36-1) dura el doble.
            assertEquals(127, lectura.dientes.size)
            val corto = lectura.dientes[0]
            assertEquals(2.0, lectura.dientes[34].toDouble() / corto, 0.05)
            assertEquals(ResultadoCambio.Hecho, sesion.mandarRegistrador(dientes.fin))
            assertNull(ecu.registradorActivo)

            assertEquals(ResultadoCambio.Hecho, sesion.mandarRegistrador(compuesto.inicio))
            val eventos = sesion.leerRegistrador(compuesto)!!.eventos
            assertEquals(127, eventos.size)
            // Tiempos en ms que avanzan; un evento de la secundaria entre los de la primaria.
            assertTrue(eventos.zipWithNext().all { (a, b) -> b.ms >= a.ms })
            assertTrue(eventos.any { !it.dePrimaria && it.primaria })
            assertTrue(eventos.count { it.dePrimaria } > 100)
            sesion.mandarRegistrador(compuesto.fin)

            // La tabla del termistor va entera con 't' a la tabla 0 de la ECU.
            val ref = def.tablasReferencia.first { r -> r.identificadores.any { it.first == 0 } }
            val t = ref.termistores.first()
            val tabla = Calibracion.tablaTemperatura(Calibracion.curvaTemperatura(t.resistenciaTarjeta, t.puntos), ref.limites[0], ref.escala)
            ecu.calibraciones[0] = ByteArray(0)
            assertEquals(ResultadoCambio.Hecho, sesion.calibrar(0, tabla))
            assertArrayEquals(tabla, ecu.calibraciones[0])
            sesion.desconectar()
        } finally {
            alcance.cancel()
        }
    }
}
