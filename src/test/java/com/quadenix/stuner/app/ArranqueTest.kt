package com.quadenix.stuner.app

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.pantallas.etiqueta
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.ModeloEcu
import com.quadenix.stuner.ecu.PreferenciaVelocidad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** La app arrancada desde MainActivity: su pila de pantallas, lo que lee de las preferencias y la demostración. */
@RunWith(RobolectricTestRunner::class)
class ArranqueTest {
    /** Preferencias guardadas por una sesión anterior, escritas antes de que arranque la actividad. */
    private val preferencias = object : ExternalResource() {
        override fun before() {
            RuntimeEnvironment.getApplication().getSharedPreferences("stuner", Context.MODE_PRIVATE).edit()
                .putString("tema", "sol")
                .putString("avisos.sonido", "no")
                .putString("conexion.pausada", "si")
                .putString("velocidad", "GPS")
                .putString("ayuda.globo", "visto")
                .putString("ecu.elegida", "ST_04")
                .commit()
        }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(preferencias).around(rule)

    private val app get() = rule.activity.app

    @Test
    fun leeLosAjustesGuardadosAlArrancar() {
        assertTrue(app.sol)
        assertFalse(app.avisosSonido)
        assertTrue(app.avisosVibracion)
        assertTrue(app.reconexionPausada)
        assertEquals(PreferenciaVelocidad.GPS, app.origenVelocidad)
        assertTrue(app.globoAyudaVisto)
        assertEquals(ModeloEcu.ST_04, app.ecuElegida)
    }

    @Test
    fun pilaDePantallas() {
        rule.runOnUiThread {
            app.ir(Destino.Conectar)
            app.ir(Destino.Conectar)
        }
        // The screen on top is not pushed twice.
        assertEquals(listOf(Destino.Inicio, Destino.Conectar), app.pila.toList())
        rule.onNodeWithText("Modo demostración").assertExists()
        // A tab replaces what stands above Inicio.
        rule.runOnUiThread { app.pestana(Destino.Premium) }
        assertEquals(listOf(Destino.Inicio, Destino.Premium), app.pila.toList())
        // Back pops one screen; on Inicio it sends the app to the background and keeps the base entry.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertEquals(listOf(Destino.Inicio), app.pila.toList())
        rule.onNodeWithText("GUARDAR MAPA").assertExists()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(listOf(Destino.Inicio), app.pila.toList())
        // While leaving is blocked, neither ir nor pestana moves.
        rule.runOnUiThread {
            app.salidaBloqueada = "Actualizando el módulo"
            app.ir(Destino.Conectar)
            app.pestana(Destino.Premium)
        }
        assertEquals(listOf(Destino.Inicio), app.pila.toList())
    }

    @Test
    fun laDemostracionConectaConLaEcuSimulada() {
        // Tu ECU (the bottom bar's ECU cell) offers «Conectar» while there is no session.
        rule.etiqueta("Tu ECU").performClick()
        rule.onNodeWithText("Conectar").performScrollTo().performClick()
        rule.onNodeWithText("Modo demostración").performScrollTo().performClick()
        rule.waitUntil(30_000) { app.sesion.estado.value is EstadoSesion.Conectada }
        assertEquals(TipoEquipo.SIMULADA, app.equipo?.tipo)
        // Back through Tu ECU to the home, whose head names the demo ECU.
        rule.runOnUiThread { repeat(2) { rule.activity.onBackPressedDispatcher.onBackPressed() } }
        rule.waitForIdle()
        assertEquals(Destino.Inicio, app.actual)
        rule.onAllNodesWithText("Demostración").onFirst().assertExists()
    }
}
