/*
 * Runs a full logging session in the demo: connects to the simulated ECU, records from the
 * Registros screen, drops a mark, stops, then reads the written MSL file line by line and opens it
 * from the list and viewer. The helper filas counts the rows of the running recording, and the
 * waits between taps use it so the mark lands after some rows and before more.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrosTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A null recording counts as 0 rows, so the waits can poll before GRABAR takes effect.
     */
    private fun filas() = rule.activity.app.grabacion?.filas?.size ?: 0

    @Test
    fun grabarMarcarYDetenerDejaUnMslQueLaListaMuestraYElVisorAbre() {
        val app = rule.activity.app
        rule.runOnUiThread { modoDemo(app) }
        rule.esperar { app.sesion.conectada }

        rule.etiqueta("Registros").performClick()
        rule.onNodeWithText("GRABAR").performClick()
        rule.esperar { filas() >= 3 }
        rule.onNodeWithText("MARCA").performClick()
        // Taking the count at the mark, e.g. 3, and waiting for 5 ensures a data row follows the
        // mark line in the file.
        val conMarca = filas()
        rule.esperar { filas() >= conMarca + 2 }
        rule.onNodeWithText("DETENER").performClick()
        rule.waitForIdle()

        val registros = app.plataforma.registros()
        assertEquals(1, registros.size)
        val lineas = File(registros[0]).readLines()
        // The line itself is the failure message, so a wrong header shows what was written.
        assertTrue(lineas[1], lineas[1].startsWith("\"Capture Date: "))
        // Names, units, then a row per sample with the mark between them.
        val columnas = lineas[2].split('\t')
        assertEquals("Time", columnas[0])
        val marca = lineas.indexOfFirst { it.startsWith("MARK") }
        assertEquals("MARK   1 - Marca", lineas[marca])
        // Above 4 means sample rows came before the mark; below the last index means a row follows
        // it.
        assertTrue(marca > 4 && marca < lineas.size - 1)
        assertEquals(columnas.size, lineas[marca + 1].split('\t').size)

        // The list shows it; tapping it opens the viewer, whose pencil opens the channel picker.
        val nombre = File(registros[0]).name.removeSuffix(".msl").replace('_', ' ')
        rule.onNodeWithText(nombre).performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(Destino.Visor(registros[0]), app.actual)
        rule.onNodeWithText("Lectura", substring = true).assertExists()
        // The notices of the mark and the stop cover the header: swiped away, as a user does.
        repeat(8) {
            // When no node has custom actions left, return@repeat only skips the rest of that
            // pass, so the remaining passes of the eight do nothing.
            val aviso = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.CustomActions))
                .fetchSemanticsNodes().firstOrNull() ?: return@repeat
            rule.runOnUiThread { aviso.config[SemanticsActions.CustomActions].first { it.label == "descartar este aviso" }.action() }
            rule.waitForIdle()
        }
        rule.etiqueta("Canales").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Canales del registro").assertExists()
        rule.onNodeWithText("Aplicar").assertExists()
    }
}
