/*
 * Robolectric UI tests that launch MainActivity, check that the start screen shows its texts and
 * bottom-bar labels, and check that tapping those labels changes app.actual.
 */
package com.quadenix.stuner.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.pantallas.etiqueta
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InicioTest {
    /**
     * The rule starts MainActivity before each test, so rule.activity.app is the running app
     * state.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun laAppAbreEnElInicioConSuBarra() {
        rule.onNodeWithText("Medidor GPS").assertExists()
        rule.onNodeWithText("GUARDAR MAPA").assertExists()
        for (t in listOf("Inicio", "Dashboard", "Registros", "Quemar", "ST Premium")) rule.etiqueta(t).assertExists()
    }

    @Test
    fun unaPestanaConPantallaCambiaLaPantalla() {
        rule.etiqueta("ST Premium").performClick()
        // Lets the click's state change settle before app.actual is read.
        rule.waitForIdle()
        assertEquals(Destino.Premium, rule.activity.app.actual)
        // Returning to Inicio shows the switch works both ways, not only away from the start
        // screen.
        rule.etiqueta("Inicio").performClick()
        rule.waitForIdle()
        assertEquals(Destino.Inicio, rule.activity.app.actual)
    }
}
