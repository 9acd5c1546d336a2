package com.quadenix.stuner.app.pantallas

import android.bluetooth.BluetoothManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.mapas.MapaBase
import com.quadenix.stuner.modulo.EstadoRegistro
import com.quadenix.stuner.modulo.ModuloDeCuenta
import com.quadenix.stuner.simulador.EcuSimulada
import kotlinx.coroutines.runBlocking
import com.quadenix.stuner.ecu.EstadoSesion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.bluetooth.ModuloBleDePrueba

/** Conectar y el módulo MINI BT desde el arranque, con el módulo de prueba (no original) cerca. */
@RunWith(RobolectricTestRunner::class)
class ConectarTest {
    /** La versión de banco (acepta el canal de prueba). */
    private val preparar = object : ExternalResource() {
        override fun before() {
            System.setProperty("stuner.canalesFirmware", "estable,prueba")
        }
        override fun after() {
            System.clearProperty("stuner.canalesFirmware")
        }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(GloboVisto()).around(preparar).around(rule)

    private val app get() = rule.activity.app

    private val modulo by lazy {
        val plataforma = PlataformaAndroid(RuntimeEnvironment.getApplication())
        val ecu = EcuSimulada(Ejes.leer(plataforma.leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR))
        ModuloBleDePrueba(ecu, "SpeedTech-0001", "C0:FF:EE:00:00:01", "STPRUEBA0001")
    }

    private val equipo = Equipo("C0:FF:EE:00:00:01", "SpeedTech-0001", "Cerca · C0:FF:EE:00:00:01", TipoEquipo.BLE,
        emparejado = false, serie = "STPRUEBA0001", sinEmparejar = true, direccion = null)

    /** Conectar como lo abre el usuario: la pestaña «Tu ECU» y, sin sesión, su botón «Conectar». */
    private fun abrirConectar() {
        rule.etiqueta("Tu ECU").performClick()
        rule.onNodeWithText("Conectar").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Destino.Conectar, app.actual)
    }

    private fun esperarTexto(texto: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun elProbadorDeOtaSeAbreDesdeElModuloYAnotaQueNoEsOriginal() {
        modulo
        val adaptador = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adaptador).setEnabled(true)
        abrirConectar()
        rule.runOnUiThread { app.seleccionar(equipo) }
        rule.onNodeWithText("Probador de OTA").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Destino.ProbadorOta(equipo), app.actual)
        // Sin PIN guardado, primero el PIN; luego conectar y leer la INFO.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("123456")
        rule.onNodeWithText("Guardar el PIN").performClick()
        rule.onNodeWithText("Conectar y leer INFO").performClick()
        esperarTexto("No se pudo conectar")
        val ota = app.actual
        assertTrue(rule.onAllNodesWithText("no es de", substring = true).fetchSemanticsNodes().isNotEmpty())
        assertEquals(Destino.ProbadorOta(equipo), ota)
        // El módulo rechazado no deja nada para actualizar.
        rule.onNodeWithText("Falta conectar.").performScrollTo()
    }

    @Test
    fun elQrDeUnModuloQueNoEstaCercaLoBuscaYDiceQueNoAparece() {
        abrirConectar()
        rule.runOnUiThread { emparejarConQr(app, "stuner://bt?s=STQR0042&p=123456") }
        rule.onNodeWithText("Emparejar MINI BT STQR0042").assertExists()
        rule.onNodeWithText("BUSCAR Y EMPAREJAR").performClick()
        esperarTexto("No aparece «SpeedTech-0042»")
        // La búsqueda terminó: se puede volver a buscar.
        rule.onNodeWithText("BUSCAR Y EMPAREJAR").assertExists()
    }

    @Test
    fun elNumeroDePedidoDeUnModuloSeEscribeOMuestraElLigadoEnLaCuenta() {
        val serie = "STPRUEBA0001"
        abrirConectar()
        rule.runOnUiThread { app.activacionModulo.recordar(serie); app.ligarPedidoModulo(serie) }
        rule.waitForIdle()
        assertEquals(Destino.PedidoModulo(serie), app.actual)
        rule.onNodeWithText("MINI BT $serie").assertExists()
        // Un pedido que no tiene la forma de uno no se guarda y lo dice.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("¿?")
        rule.onNodeWithText("GUARDAR EL PEDIDO").performClick()
        rule.onNodeWithText("no es válido", substring = true).assertExists()
        assertEquals(null, app.activacionModulo.pedidoPorMandar(serie))
        // Con el pedido en la cuenta, la pantalla lo muestra ligado y no pide escribirlo.
        rule.runOnUiThread {
            app.modulosCuenta = listOf(ModuloDeCuenta(serie, "MINI BT", EstadoRegistro.ACTIVADO, 1L, "P-7", false, null, null, false))
        }
        rule.onNodeWithText("Este módulo ya está ligado al pedido P-7.").assertExists()
        rule.onNodeWithText("GUARDAR EL PEDIDO").assertDoesNotExist()
    }

    @Test
    fun laHojaSinEcuAbreElMapaDeTrabajoDeUnVehiculo() {
        val ini = Ejes.leer(app.plataforma.leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR)
        val base = MapaBase("ejemplo", "", "Ejemplo", ini.firma, null, true, "", "")
        val civic = runBlocking { app.vehiculoConMapa(base, "Civic") }!!
        rule.runOnUiThread { app.activarVehiculo(null) }
        abrirConectar()
        rule.onNodeWithText("Abrir un mapa sin ECU").performScrollTo().performClick()
        // La hoja lista el vehículo con su mapa; tocarlo lo activa y abre su mapa sin ECU.
        rule.onNodeWithText("Civic").performClick()
        // El mapa del vehículo se lee y queda abierto como el equipo de archivo.
        rule.waitUntil(60_000) { app.equipo?.tipo == TipoEquipo.ARCHIVO }
        assertEquals("ejemplo.msq", app.equipo?.nombre)
        assertEquals(civic.id, app.garaje.activo)
        assertEquals(null, app.hoja)
        // La sesión trabaja sobre el mapa, como sobre una ECU.
        rule.waitUntil(60_000) { app.sesion.estado.value is EstadoSesion.Conectada }
    }

    @Test
    fun misModulosListaLosDeLaCuentaYLlevaAEscribirElPedido() {
        rule.runOnUiThread {
            app.modulosCuenta = listOf(
                ModuloDeCuenta("STCUENTA01", "MINI BT", EstadoRegistro.ACTIVADO, 1L, "P-9", false, 1L, null, false),
                ModuloDeCuenta("STCUENTA02", "MINI BT", EstadoRegistro.ASIGNADO, null, null, false, null, null, false),
            )
            app.ir(Destino.Cuenta)
        }
        rule.onNodeWithText("Mis módulos").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Destino.MisModulos, app.actual)
        rule.onNodeWithText("Pedido P-9").assertExists()
        rule.onNodeWithText("MINI BT STCUENTA02").assertExists()
        // Solo el módulo sin pedido ofrece escribirlo, y lleva a su pantalla de pedido.
        rule.onNodeWithText("Escribir el número de pedido").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Destino.PedidoModulo("STCUENTA02"), app.actual)
    }
}
