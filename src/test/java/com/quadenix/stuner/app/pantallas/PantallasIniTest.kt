package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.ecu.EstadoSesion
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PantallasIniTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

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
        rule.runOnUiThread { app.setAfinacion(true) }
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
}
