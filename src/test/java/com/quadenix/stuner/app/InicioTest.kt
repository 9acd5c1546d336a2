package com.quadenix.stuner.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quadenix.stuner.android.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InicioTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** A tab of the bottom bar, found by its click label (the tabs draw icons, no text). */
    private fun pestana(nombre: String) =
        rule.onNode(SemanticsMatcher("pestaña $nombre") { n ->
            n.config.getOrNull(SemanticsActions.OnClick)?.label == nombre
        })

    @Test
    fun laAppAbreEnElInicioConSuBarra() {
        rule.onNodeWithText("Medidor GPS").assertExists()
        rule.onNodeWithText("GUARDAR MAPA").assertExists()
        for (t in listOf("Inicio", "Dashboard", "Registros", "Quemar", "ST Premium")) pestana(t).assertExists()
    }

    @Test
    fun unaPestanaConPantallaCambiaLaPantalla() {
        pestana("ST Premium").performClick()
        rule.waitForIdle()
        assertEquals(Destino.Premium, rule.activity.app.actual)
        pestana("Inicio").performClick()
        rule.waitForIdle()
        assertEquals(Destino.Inicio, rule.activity.app.actual)
    }
}
