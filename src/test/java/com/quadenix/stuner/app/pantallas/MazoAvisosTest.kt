package com.quadenix.stuner.app.pantallas

import android.bluetooth.BluetoothManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda4
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.PreferenciaVelocidad
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.simulador.EcuSimulada
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.bluetooth.EcuSppDePrueba

/** El mazo de avisos desde el arranque: la tarjeta de adelante se desliza o se acusa y sale; los avisos de la sesión. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MazoAvisosTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(GloboVisto()).around(rule)

    private val app get() = rule.activity.app

    @Test
    fun laTarjetaDeAdelanteSaleAlDeslizarlaYLaDeAtrasPasaAdelante() {
        var acusado = false
        rule.runOnUiThread {
            app.notificar(AvisoApp(NivelAviso.ADVERTENCIA, "Aviso de prueba", "Se desliza", seVaMs = null))
            app.notificar(AvisoApp(NivelAviso.PELIGRO, "Peligro de prueba", "Se acusa", accion = { acusado = true }))
        }
        rule.waitForIdle()
        // Peligro va adelante; el otro asoma detrás con su título.
        rule.onNodeWithText("Se acusa").assertExists()
        rule.onNodeWithText("ENTENDIDO").performClick()
        rule.waitForIdle()
        assertTrue(acusado)
        // Llega otra advertencia; repintar la primera un segundo después no la manda atrás.
        rule.runOnUiThread { app.notificar(AvisoApp(NivelAviso.ADVERTENCIA, "Otro aviso", seVaMs = null)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.runOnUiThread { app.notificar(AvisoApp(NivelAviso.ADVERTENCIA, "Aviso de prueba", "Se desliza", seVaMs = null)) }
        assertEquals(listOf("Aviso de prueba", "Otro aviso"), app.avisos.map { it.titulo })
        // Deslizar pasado un tercio del ancho la descarta.
        rule.onNodeWithText("Se desliza").performTouchInput { swipeLeft() }
        rule.waitForIdle()
        assertEquals(listOf("Otro aviso"), app.avisos.map { it.titulo })
        rule.onNodeWithText("Aviso de prueba").assertDoesNotExist()
    }

    /** Tu ECU, por el chip de modo de la barra de estado (un toque bajo el logo de apertura se pierde: otra vez). */
    private fun abrirTuEcu() = rule.esperar {
        rule.onNodeWithText(if (app.enAfinacion) "AFINACIÓN" else "MONITOREO").performClick()
        rule.waitForIdle()
        app.actual == Destino.TuEcu
    }

    /** Conectada y en Afinación, desde Tu ECU. */
    private fun enAfinacion() {
        rule.esperar { app.sesion.estado.value is EstadoSesion.Conectada }
        abrirTuEcu()
        rule.onNodeWithText("Afinación").performClick()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.esperar { app.enAfinacion }
    }

    private fun tocar(texto: String) {
        rule.onNodeWithText(texto).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    /** Desliza las advertencias de adelante del mazo hasta que la de [titulo] queda al frente. */
    private fun alFrente(titulo: String) = rule.esperar {
        // Recién llegado el aviso, el mazo puede no haberse compuesto aún: se espera.
        val tarjetas = rule.onAllNodesWithText("ADVERTENCIA")
        val primera = tarjetas.fetchSemanticsNodes().firstOrNull() ?: return@esperar false
        val esa = primera.config[SemanticsProperties.Text].any { it.text == titulo }
        if (!esa) tarjetas[0].performTouchInput { swipeLeft() }
        esa
    }

    @Test
    fun cambiarLosCilindrosPideApagarYLaDemostracionReiniciadaArrancaDeNuevo() {
        rule.runOnUiThread { modoDemo(app) }
        enAfinacion()
        val ecu = app.simulada!!
        val cilindros = app.sesion.valor("nCylinders")
        val otro = if (cilindros == 6.0) "4" else "6"
        tocar("Arranque y ralentí")
        tocar("Constantes del motor")
        tocar("Cylinders")
        tocar(otro)
        // Pide confirmar el cambio que necesita reiniciar; confirmado, va a la ECU y se quema.
        rule.onNodeWithText("Cambiar").performClick()
        rule.esperar { app.sesion.sinQuemar.value.isNotEmpty() }
        rule.etiqueta("Quemar").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("QUEMAR").performClick()
        rule.esperar { app.avisos.any { it.titulo == "Apaga y enciende la llave" } }
        alFrente("Apaga y enciende la llave")
        // «Reiniciar» del aviso reinicia la ECU simulada: la sesión la ve arrancar de nuevo.
        rule.esperar { ecu.segundosEcu > 1.5 }
        rule.onNodeWithText("REINICIAR").performSemanticsAction(SemanticsActions.OnClick)
        rule.esperar { app.avisos.any { it.titulo.startsWith("La ECU arrancó de nuevo") } }
        assertFalse(app.sesion.reinicioPendiente.value)
        assertTrue(app.avisos.none { it.clave == "reinicio" })
    }

    @Test
    fun alAfinarConElCarroEnMovimientoPreguntaYDeCopilotoYaNo() {
        val contexto = RuntimeEnvironment.getApplication()
        shadowOf(contexto.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        val def = Ejes.leer(app.plataforma.leerIni(EstadoApp.INI_INCLUIDOS[0])!!, DefinicionIni.AJUSTES_CR)
        EcuSppDePrueba(EcuSimulada(def), "ECU SPP", "00:11:22:33:44:88")
        // La velocidad del GPS (la ECU de prueba también da la del VSS), como se elige en los ajustes.
        rule.runOnUiThread { EstadoAppLambda4(app, 18)(PreferenciaVelocidad.GPS.ordinal) }
        rule.runOnUiThread { app.conectar(Equipo("00:11:22:33:44:88", "ECU SPP", "Emparejado", TipoEquipo.BLUETOOTH)) }
        enAfinacion()
        // El GPS marca 36 km/h con buena precisión: pasados los 3 s de arranque y 3 s en marcha, pregunta.
        val gps = shadowOf(contexto.getSystemService(LocationManager::class.java))
        fun andar() = gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -12.05; longitude = -77.04; speed = 10f; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        rule.esperar { andar(); app.confirmacion?.titulo == "Carro en movimiento" }
        rule.onNodeWithText("Voy de copiloto").performClick()
        rule.waitForIdle()
        assertTrue(app.enAfinacion)
        // De copiloto, pasar a Monitoreo y volver a Afinación con el carro andando ya no pregunta.
        abrirTuEcu()
        rule.onNodeWithText("Monitoreo").performClick()
        rule.esperar { andar(); !app.enAfinacion }
        rule.onNodeWithText("Afinación").performClick()
        repeat(20) { andar(); rule.esperar { app.enAfinacion } }
        assertEquals(null, app.confirmacion)
    }
}
