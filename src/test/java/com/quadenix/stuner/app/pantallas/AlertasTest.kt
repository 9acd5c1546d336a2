package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.ecu.EstadoSesion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AlertasTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = rule.activity.app

    /** Conecta con la ECU de demostración desde Conectar (Tu ECU → «Conectar»), como lo haría el usuario. */
    private fun conectarDemo() {
        rule.etiqueta("Tu ECU").performClick()
        rule.onNodeWithText("Conectar").performScrollTo().performClick()
        rule.waitForIdle()
        // Por su acción de clic: el toque simulado no le llega a esta fila bajo Robolectric.
        rule.onNodeWithText("Modo demostración").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        esperar(20_000) { app.sesion.estado.value is EstadoSesion.Conectada }
        rule.waitForIdle()
    }

    /**
     * Espera [condicion] dejando correr el reloj del hilo principal de Robolectric, donde la app
     * lanza sus tareas (sus `delay` no avanzan solos).
     */
    private fun esperar(ms: Long, condicion: () -> Boolean) =
        rule.waitUntil(ms) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); condicion() }

    /** Abre Alertas desde su baldosa del inicio. */
    private fun abrirAlertas() {
        rule.runOnUiThread { app.pestana(Destino.Inicio) }
        rule.waitForIdle()
        rule.onAllNodesWithText("Alertas")[0].performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Destino.Alertas, app.actual)
    }

    /** Los interruptores, en el orden de la pantalla: sonido, vibración, notificaciones, segundo plano. */
    private fun interruptor(i: Int) =
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch))[i]

    @Test
    fun lasAlertasMuestranLosValoresVigiladosEnVivoContraSusLimites() {
        conectarDemo()
        abrirAlertas()
        // Cada dato vigilado con medidor en el .ini y valor vivo es una fila con su umbral de cuidado.
        esperar(10_000) { rule.onAllNodesWithText("Temperatura del motor").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Batería").assertExists()
        assertFalse(rule.onAllNodesWithText("Cuidado bajo", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun losInterruptoresCambianLosAjustesYLosGuardan() {
        abrirAlertas()
        rule.onNodeWithText("Sin ECU conectada").assertExists()
        interruptor(0).performScrollTo().performClick()
        rule.waitForIdle()
        assertFalse(app.avisosSonido)
        assertFalse(app.timbre.sonido)
        assertEquals("no", app.plataforma.leerPreferencia("avisos.sonido"))
        interruptor(2).performScrollTo().performClick()
        rule.waitForIdle()
        assertFalse(app.avisosNotificaciones)
        assertEquals("no", app.plataforma.leerPreferencia("avisos.notificaciones"))
    }
}
