package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.NivelAviso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** El mazo de avisos desde el arranque: la tarjeta de adelante se desliza o se acusa y sale. */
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
        assertEquals(listOf("Aviso de prueba"), app.avisos.map { it.titulo })
        // Deslizar pasado un tercio del ancho la descarta.
        rule.onNodeWithText("Se desliza").performTouchInput { swipeLeft() }
        rule.waitForIdle()
        assertTrue(app.avisos.isEmpty())
        rule.onNodeWithText("Aviso de prueba").assertDoesNotExist()
    }
}
