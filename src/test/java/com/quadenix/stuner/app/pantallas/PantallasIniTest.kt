package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.ArchivoElegido
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.ini.OrigenIni
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.quadenix.stuner.ecu.EstadoSesion
import kotlinx.coroutines.launch
import com.quadenix.stuner.simulador.EcuSimulada
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ecu.Msq
import com.quadenix.stuner.ecu.Ejes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PantallasIniTest {
    /**
     * Sin el mazo de avisos: con el tiempo el motor de la demostración sube la mezcla y el aviso
     * que sale arriba taparía los campos que estas pruebas tocan.
     */
    private val sinAvisos = object : ExternalResource() {
        override fun before() { System.setProperty("stuner.avisosNuevos", "no") }
        override fun after() { System.clearProperty("stuner.avisosNuevos") }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(sinAvisos).around(rule)

    private val app get() = rule.activity.app

    /** La demostración del Conectar: la sesión queda conectada a la ECU simulada. */
    private fun conectarDemo() {
        rule.runOnUiThread { modoDemo(app) }
        rule.waitUntil(20_000) { app.sesion.estado.value is EstadoSesion.Conectada }
        rule.waitForIdle()
    }

    private fun arbol() = rule.onRoot().printToString()

    @Test
    fun unCampoDeUnDialogoCambiaLaConstanteEnLaEcu() {
        conectarDemo()
        abrirTuEcu()
        rule.onNodeWithText("Afinación").performClick()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertTrue(app.enAfinacion)
        rule.onNodeWithText("Arranque y ralentí").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Destino.Categoria("arranque"), app.actual)
        rule.onNodeWithText("Constantes del motor").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Required fuel").performClick()
        rule.waitForIdle()
        rule.onNode(hasSetTextAction()).performTextReplacement("10.5")
        rule.onNodeWithText("Aplicar").performClick()
        val ecu = app.simulada!!
        val reqFuel = ecu.def.constante("reqFuel")!!
        // The change goes through the session to the simulated ECU's page.
        rule.waitUntil(10_000) { ecu.memoria.valor(reqFuel, 0, app.sesion.contexto!!) == 10.5 }
        rule.onNodeWithText("10.5 ms").assertExists()
    }

    /** Tu ECU, como lo abre el usuario: tocando la barra de estado. */
    private fun abrirTuEcu() {
        // The mode chip of the status bar; a tap while the opening logo still covers the screen
        // is lost, so it is tapped again as a user would.
        rule.waitUntil(10_000) {
            rule.onNodeWithText(if (app.enAfinacion) "AFINACIÓN" else "MONITOREO").performClick()
            rule.waitForIdle()
            app.actual == Destino.TuEcu
        }
    }

    /** Sensores → la sonda de banda ancha; una recta a mano queda como la calibración del AFR en la ECU. */
    @Test
    fun laSondaSeCalibraDesdeSensores() {
        conectarDemo()
        rule.onNodeWithText("Sensores").performScrollTo().performClick()
        rule.onNodeWithText("Sonda de banda ancha").performClick()
        rule.waitForIdle()
        assertEquals(Destino.CalAfr, app.actual)
        rule.onNodeWithText("Recta a mano").performScrollTo().performClick()
        val campos = rule.onAllNodes(hasSetTextAction())
        // Con un campo vacío no hay recta: no se avisa que la recta se sale del AFR de la ECU.
        campos[0].performTextReplacement("")
        rule.onNodeWithText("Esa recta", substring = true).assertDoesNotExist()
        listOf("0", "9", "5", "19").forEachIndexed { i, v -> campos[i].performTextReplacement(v) }
        rule.onNodeWithText("MANDAR A LA ECU").performScrollTo().performClick()
        // 0 V = 9 AFR y 5 V = 19 AFR: la tabla guarda AFR × 10 por cuenta del ADC.
        val tabla = { app.simulada!!.calibraciones[2] }
        rule.waitUntil(10_000) { tabla().size == 1024 && tabla()[0].toInt() == 90 && (tabla()[1023].toInt() and 0xFF) == 190 }
    }

    /**
     * Diagnóstico → la prueba de salidas, con el motor detenido de un mapa abierto sin ECU:
     * lista los inyectores y bobinas del INI, se activa en Afinación y un pulso del inyector 1 llega a la ECU.
     */
    @Test
    fun laPruebaDeSalidasSeActivaYPulsaUnInyector() {
        val ini = Ejes.leer(app.plataforma.leerIni(EstadoApp.INI_INCLUIDOS[0])!!, DefinicionIni.AJUSTES_CR)
        val msq = Msq.escribir(ini, EcuSimulada(ini).memoria, "prueba", "hoy", "")
        rule.runOnUiThread { app.alcance.launch { assertNull(app.abrirSinEcu(msq, "mapa.msq", null)) } }
        rule.waitUntil(20_000) { app.sesion.estado.value is EstadoSesion.Conectada }
        rule.onNodeWithText("Diagnóstico").performScrollTo().performClick()
        rule.onNodeWithText("Prueba de salidas").performClick()
        rule.waitForIdle()
        assertEquals(Destino.Salidas, app.actual)
        rule.onNodeWithText("Bobina 4").performScrollTo().assertExists()
        // Fuera de Afinación la prueba lo pide: Tu ECU → Afinación, y de vuelta a la prueba.
        rule.onNodeWithText("ACTIVAR PRUEBA").performScrollTo().performClick()
        // El mensaje se quita con un toque, como lo haría el usuario.
        rule.onNodeWithText("Pasa a modo Afinación para cambiar valores").performClick()
        abrirTuEcu()
        rule.onNodeWithText("Afinación").performClick()
        rule.waitUntil(5_000) {
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
            app.actual == Destino.Salidas
        }
        assertTrue(app.enAfinacion)
        rule.onNodeWithText("ACTIVAR PRUEBA").performScrollTo().performClick()
        rule.onNodeWithText("Activar").performClick()
        // La prueba activa vuelve en los datos en vivo, que se leen sobre el reloj del hilo principal.
        rule.waitUntil(10_000) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            app.sesion.vivo.value?.bandera("testactive") == true
        }
        rule.onNodeWithText("APAGAR PRUEBA").assertExists()
        // El pulso del inyector 1 (cmdtestinj1Pulsed) lo toma la ECU: ni error ni aviso.
        rule.onAllNodesWithText("Pulsos").onFirst().performScrollTo().performClick()
        repeat(25) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }
        rule.waitForIdle()
        assertNull(app.mensaje)
        assertTrue(app.avisos.isEmpty())
    }

    /** La autoafinación de VE está en Combustible; fuera de la demostración, sin ST Premium, abre la hoja de Premium. */
    @Test
    fun laAutoafinacionDeCombustiblePideStPremiumFueraDeLaDemostracion() {
        rule.onNodeWithText("Combustible").performClick()
        rule.onNodeWithText("Autoafinación de VE").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Destino.Categoria("combustible"), app.actual)
        assertNotNull(app.hoja)
    }

    /** En la demostración, la autoafinación de VE cuenta sus lecturas con la pantalla abierta. */
    @Test
    fun laAutoafinacionDeVeCuentaLecturasConLaPantallaAbierta() {
        conectarDemo()
        rule.onNodeWithText("Combustible").performClick()
        rule.onNodeWithText("Autoafinación de VE").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("EMPEZAR").performScrollTo().performClick()
        // El motor de la demostración arranca frío: sus lecturas van a «No se usaron».
        val frias = {
            rule.onAllNodesWithText("Motor frío", substring = true).fetchSemanticsNodes()
                .firstOrNull()?.config?.get(SemanticsProperties.Text)?.first()?.text
        }
        rule.esperar { frias() != null }
        val antes = frias()
        rule.esperar { frias() != antes }
    }

    @Test
    fun todoElIniListaLosMenusYAbreUno() {
        conectarDemo()
        abrirTuEcu()
        rule.onNodeWithText("Todo el .ini").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Limits").performClick()
        rule.waitForIdle()
        assertEquals(Destino.MenuIni("&Limits"), app.actual)
        rule.onNodeWithText(Textos.es("Rev Limiter")).assertExists()
    }

    @Test
    fun laCurvaDeCalentamientoMuestraSuEjeXEnGrados() {
        conectarDemo()
        abrirTuEcu()
        rule.onNodeWithText("Todo el .ini").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Arranque y ralentí").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Calentamiento").performClick()
        rule.waitForIdle()
        rule.onAllNodesWithText("-20 °C", substring = true).onFirst().assertExists()
    }

    @Test
    fun unIniDelUsuarioSeCargaYSeQuita() {
        val texto = app.plataforma.leerIni(EstadoApp.INI_INCLUIDOS[0])!!
            .replace(Regex("(?m)^(\\s*signature\\s*=\\s*)\"[^\"]*\""), "$1\"prueba 2025\"")
        conectarDemo()
        abrirTuEcu()
        rule.onNodeWithText("Ajustes de la app").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Cargar un .ini").performScrollTo().performClick()
        rule.waitUntil(5_000) { rule.activity.eleccion != null }
        rule.activity.eleccion!!.complete(ArchivoElegido("mio.ini", texto.toByteArray()))
        rule.waitUntil(5_000) { app.biblioteca.fuentes["prueba 2025"] != null }
        assertEquals(OrigenIni.ARCHIVO, app.biblioteca.fuentes["prueba 2025"]!!.origen)
        assertEquals(listOf("mio.ini"), app.plataforma.listar("ini").map { it.nombre })
        // The saved source reads the file back and parses as that signature.
        assertEquals("prueba 2025", runBlocking { app.biblioteca.paraEnFondo("prueba 2025", emptyMap()) }!!.firma)

        rule.onNodeWithText("mio.ini").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Quitar").performClick()
        rule.waitForIdle()
        assertNull(app.biblioteca.fuentes["prueba 2025"])
        assertEquals(emptyList<String>(), app.plataforma.listar("ini").map { it.nombre })
    }
}
