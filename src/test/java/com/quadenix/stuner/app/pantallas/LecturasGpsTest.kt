package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.ecu.EstadoSesion
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Las lecturas del GPS del medidor siguen entre sus pantallas, se sueltan al salir de ellas y vuelven al entrar. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LecturasGpsTest {
    /** Sin el mazo de avisos: el aviso de la mezcla del motor de la demostración taparía «Usar el GPS». */
    private val sinAvisos = object : ExternalResource() {
        override fun before() { System.setProperty("stuner.avisosNuevos", "no") }
        override fun after() { System.clearProperty("stuner.avisosNuevos") }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(GloboVisto()).around(sinAvisos).around(rule)

    private val app get() = rule.activity.app

    @Test
    fun pasarAlResultadoNoSueltaElGpsYVolverAlInicioSi() {
        rule.runOnUiThread { modoDemo(app) }
        rule.waitUntil(60_000) { app.sesion.estado.value is EstadoSesion.Conectada }
        rule.onNodeWithText("Medidor GPS").performClick()
        rule.onNodeWithText("Usar el GPS").performClick()
        val lecturas = app.trabajoMedidor!!
        rule.runOnUiThread { app.ir(Destino.GpsResultado) }
        rule.waitForIdle()
        assertTrue(lecturas.isActive)
        rule.runOnUiThread { app.atras() }
        rule.waitForIdle()
        rule.runOnUiThread { app.atras() }
        rule.waitForIdle()
        assertFalse(lecturas.isActive)
        assertNull(app.trabajoMedidor)
        // Al volver a abrirlo, el medidor vuelve a leer el GPS.
        rule.onNodeWithText("Medidor GPS").performClick()
        rule.waitForIdle()
        assertTrue(app.trabajoMedidor!!.isActive)
    }
}
