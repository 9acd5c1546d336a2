package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.AyudaPantallas
import com.quadenix.stuner.app.Destino
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** La ayuda desde el arranque: el globo de una sola vez y la hoja de ayuda de la pantalla. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AyudaTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = rule.activity.app

    @Test
    fun elGloboQuedaVistoYLaHojaSeLeeSinCerrarseHastaEntendido() {
        // Conectar, desde la pestaña «Tu ECU» y su botón «Conectar».
        rule.etiqueta("Tu ECU").performClick()
        rule.onNodeWithText("Conectar").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Destino.Conectar, app.actual)
        // El globo toma solo los toques sobre él: una fila de más abajo sigue respondiendo.
        rule.onNodeWithText("Vehículos").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Destino.Vehiculos, app.actual)
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        // Primera apertura: el globo señala el "?" de Conectar; tocarlo lo da por visto para siempre.
        rule.onNodeWithText(AyudaPantallas.etiqueta("globo")).performClick()
        rule.waitForIdle()
        rule.onNodeWithText(AyudaPantallas.etiqueta("globo")).assertDoesNotExist()
        assertEquals("visto", app.plataforma.preferencia("ayuda.globo"))

        // El "?" abre la hoja de la pantalla; tocar su texto no la cierra, «Entendido» sí.
        val titulo = AyudaPantallas.pantalla("conectar")!!.titulo
        rule.etiqueta("${AyudaPantallas.etiqueta("ayuda")}: $titulo").performClick()
        rule.waitForIdle()
        assertEquals("conectar", app.ayudaPantalla)
        rule.onNodeWithText(AyudaPantallas.pantalla("conectar")!!.para).performClick()
        rule.waitForIdle()
        assertEquals("conectar", app.ayudaPantalla)
        rule.onNodeWithText(AyudaPantallas.etiqueta("entendido").uppercase()).performClick()
        rule.waitForIdle()
        assertNull(app.ayudaPantalla)
    }
}
