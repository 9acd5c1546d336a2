package com.quadenix.stuner.android

import android.os.Looper
import com.quadenix.stuner.datos.FalloClaro
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.datos.sha256
import com.quadenix.stuner.modulo.ActualizacionOta
import com.quadenix.stuner.modulo.LlavesFabrica
import com.quadenix.stuner.modulo.PasoAbrir
import com.quadenix.stuner.modulo.PoliticaModulos
import com.quadenix.stuner.modulo.ResultadoOta
import com.quadenix.stuner.simulador.EcuSimulada
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.bluetooth.ModuloBleDePrueba

/** El MINI BT por BLE, con el módulo de prueba al otro lado (sin llaves de fábrica). */
@RunWith(RobolectricTestRunner::class)
class EnlaceBleTest {

    private val contexto = RuntimeEnvironment.getApplication()
    private val plataforma = PlataformaAndroid(contexto)
    private val ecu = EcuSimulada(Ejes.leer(plataforma.leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR))

    /** Corre [bloque] fuera del hilo principal, moviendo el Looper principal mientras tanto. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> conPrincipal(bloque: suspend () -> T): Result<T> {
        val trabajo = CoroutineScope(Dispatchers.Default).async { runCatching { bloque() } }
        while (!trabajo.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return trabajo.getCompleted()
    }

    @Test
    fun elModuloSinFirmaDeFabricaSeRechazaEnElCertificadoYSeCierra() {
        val modulo = ModuloBleDePrueba(ecu, "MINI BT", "C0:FF:EE:00:00:01", "STPRUEBA01")
        val pasos = ArrayList<String>()
        val resultado = conPrincipal {
            Vinculador.abrir(
                contexto, modulo.dispositivo, "MINI BT", "123456",
                PoliticaModulos(LlavesFabrica.PRODUCCION), null, true, { pasos += it },
            )
        }
        val error = resultado.exceptionOrNull() as? FalloClaro ?: fail("abrió: $resultado") as Nothing
        assertEquals(
            "Este módulo Bluetooth no es de NorteMotor (la firma de fábrica de STPRUEBA01 no es válida).",
            error.message,
        )
        // No llegó a emparejar ni a abrir el puerto, y el enlace quedó cerrado.
        assertEquals(listOf(PasoAbrir.COMPROBANDO.texto), pasos)
        assertTrue(shadowOf(shadowOf(modulo.dispositivo).bluetoothGatts.single()).isClosed)
    }

    /**
     * El puerto serie del módulo: las páginas (251 bytes más el marco) no caben en un aviso del MTU
     * y llegan en varios, que el enlace vuelve a juntar. La sesión lee firma, páginas y vivo, y
     * desconecta.
     */
    @Test
    fun laSesionConLaEcuPasaPorElPuertoSerieDelModulo() {
        val modulo = ModuloBleDePrueba(ecu, "MINI BT", "C0:FF:EE:00:00:02", "STPRUEBA02")
        val alcance = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val sesion = SesionEcu(plataforma, BibliotecaIni(null), alcance)
        try {
            conPrincipal {
                val enlace = EnlaceBle("MINI BT")
                withContext(Dispatchers.Main) { enlace.conectarBle(modulo.dispositivo, contexto) }
                enlace.esperarConexion()
                enlace.abrirPuerto()
                assertTrue(sesion.conectar(enlace))
                assertEquals("speeduino 202501", (sesion.estado.value as EstadoSesion.Conectada).firma)
                val mem = sesion.memoria!!
                for (i in mem.paginas.indices) assertArrayEquals(ecu.memoria.paginas[i], mem.paginas[i])
                val vivos = withTimeout(5000) { sesion.vivo.first { it != null && it.numero >= 2 } }!!
                assertTrue(vivos.valorOrDefault(0.0, "rpm") > 0.0)
                sesion.desconectar()
                assertEquals(EstadoSesion.Desconectada, sesion.estado.value)
            }.getOrThrow()
        } finally {
            alcance.cancel()
        }
    }

    /**
     * La OTA por el servicio del módulo: órdenes por OTA_CTRL con respuesta, datos por OTA_DATOS
     * sin ella, y los acuses en avisos de OTA_CTRL. Sin llave de fábrica, el módulo rechaza la
     * imagen al FIN.
     */
    @Test
    fun laOtaPorGattLlegaAlFinYElModuloRechazaLaImagen() {
        val modulo = ModuloBleDePrueba(ecu, "MINI BT", "C0:FF:EE:00:00:03", "STPRUEBA03")
        val imagen = ByteArray(9000) { (it * 7).toByte() }
        val log = ArrayList<String>()
        val resultado = conPrincipal {
            val enlace = EnlaceBle("MINI BT")
            withContext(Dispatchers.Main) { enlace.conectarBle(modulo.dispositivo, contexto) }
            enlace.esperarConexion()
            ActualizacionOta(enlace.ota!!, imagen, sha256(imagen), { log += it }, { _, _ -> }, { false }).correr()
        }.getOrThrow()
        assertTrue(log.any { it.startsWith("← 86 · escrito 9000") })
        assertEquals(ResultadoOta.Fallo("FIN: Imagen rechazada: formato inválido o firma que no es de Nimbo (estado 8)"), resultado)
    }
}
