package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasStateDescription
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertTrue
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.Arreglo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** La tabla VE de la demostración: una celda cambiada desde el panel, quemada desde la pestaña Quemar y deshecha. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TablaTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = rule.activity.app

    /** La demostración conectada y en Afinación, desde Tu ECU. */
    private fun demoEnAfinacion() {
        rule.runOnUiThread { modoDemo(app) }
        rule.esperar { app.sesion.estado.value is EstadoSesion.Conectada }
        rule.etiqueta("Tu ECU").performClick()
        rule.onNodeWithText("Afinación").performClick()
        rule.esperar { app.enAfinacion }
    }

    /** Apaga «Seguir punto»: la rejilla deja de desplazarse hacia el punto de trabajo. */
    private fun noSeguir() {
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).performClick()
        rule.waitForIdle()
    }

    @Test
    fun cambiaUnaCeldaDeLaVeLaQuemaYLaDeshace() {
        demoEnAfinacion()

        val ini = app.sesion.definicion!!
        val ve = ini.tablas.values.first { it.valores == "veTable" }
        val ecu = app.simulada!!
        val arreglo = ini.constante("veTable") as Arreglo
        // Los valores de la tabla en la RAM de la ECU simulada.
        val ram = { DoubleArray(arreglo.filas * arreglo.columnas) { ecu.memoria.valor(arreglo, it, ecu.ctx) } }
        val antes = ram()
        rule.runOnUiThread { app.ir(Destino.Tabla(ve.id)) }
        rule.waitForIdle()
        noSeguir()

        // Una celda de la rejilla, y "+" en el panel: esa celda sube, en la RAM de la ECU.
        rule.onAllNodesWithContentDescription("celda ", substring = true).onFirst().performScrollTo().performClick()
        rule.onNodeWithText("+").performClick()
        rule.esperar { !ram().contentEquals(antes) }
        val despues = ram()
        val cambiadas = antes.indices.filter { antes[it] != despues[it] }
        assertEquals(1, cambiadas.size)
        assertTrue(despues[cambiadas[0]] > antes[cambiadas[0]])
        assertArrayEquals(despues, app.sesion.valores("veTable"), 1e-9)
        val pagina = arreglo.pagina - 1
        assertTrue(!ecu.memoria.paginas[pagina].contentEquals(ecu.eeprom[pagina]))

        // La pestaña Quemar lo pasa a la EEPROM.
        rule.etiqueta("Quemar").performClick()
        rule.onNodeWithText("QUEMAR").performClick()
        rule.esperar { app.sesion.sinQuemar.value.isEmpty() }
        assertArrayEquals(ecu.memoria.paginas[pagina], ecu.eeprom[pagina])

        // DESHACER devuelve la celda en la RAM; la página queda otra vez sin quemar.
        rule.onNodeWithText("DESHACER").performClick()
        rule.esperar { ram().contentEquals(antes) }
        assertArrayEquals(antes, app.sesion.valores("veTable"), 1e-9)
        assertEquals(setOf(arreglo.pagina), app.sesion.sinQuemar.value)
    }

    @Test
    fun subeUnRangoDeLaVeEnPorcentaje() {
        demoEnAfinacion()
        val ini = app.sesion.definicion!!
        val ve = ini.tablas.values.first { it.valores == "veTable" }
        val arreglo = ini.constante("veTable") as Arreglo
        val nx = arreglo.columnas
        val antes = app.sesion.valores("veTable")
        rule.runOnUiThread { app.ir(Destino.Tabla(ve.id)) }
        rule.waitForIdle()
        noSeguir()

        // Un rango de 2 × 2 (tocar la celda de arriba a la izquierda, mantener el dedo en la diagonal),
        // "%" y +10: las cuatro celdas suben un 10 %, las demás quedan.
        val celdas = rule.onAllNodesWithContentDescription("celda ", substring = true)
        celdas[0].performScrollTo().performClick()
        celdas[nx + 1].performScrollTo().performTouchInput { longClick() }
        rule.onNodeWithText("4 celdas").assertExists()
        rule.onNodeWithText("%").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("10")
        rule.onNodeWithText("Aplicar").performClick()
        val ny = arreglo.filas
        val rango = setOf((ny - 1) * nx, (ny - 1) * nx + 1, (ny - 2) * nx, (ny - 2) * nx + 1)
        // The cells reach the session one after another: wait for the whole range.
        rule.esperar { app.sesion.valores("veTable").let { v -> rango.all { v[it] != antes[it] } } }
        val despues = app.sesion.valores("veTable")
        assertEquals(rango, antes.indices.filter { antes[it] != despues[it] }.toSet())
        // A lo sumo un paso de la ECU de redondeo.
        for (i in rango) assertEquals(antes[i] * 1.1, despues[i], 1.0)
    }

    @Test
    fun cambiaUnPuntoDelEjeXDeLaVe() {
        demoEnAfinacion()
        val ini = app.sesion.definicion!!
        val ve = ini.tablas.values.first { it.valores == "veTable" }
        val ecu = app.simulada!!
        val bines = ini.constante(ve.binesX) as Arreglo
        val ram = { DoubleArray(bines.cantidad) { ecu.memoria.valor(bines, it, ecu.ctx) } }
        val antes = ram()
        val nuevo = antes[0] + Ejes.paso(bines, ecu.ctx)
        rule.runOnUiThread { app.ir(Destino.Tabla(ve.id)) }
        rule.waitForIdle()
        noSeguir()

        // Tocar el primer número del eje X abre la hoja del punto; «Aplicar» lo manda a la RAM de la ECU.
        rule.onAllNodesWithContentDescription("eje X ", substring = true).onFirst().performScrollTo().performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(Ejes.formatear(nuevo, 0))
        rule.onNodeWithText("Aplicar").performClick()
        rule.esperar { !ram().contentEquals(antes) }
        assertArrayEquals(antes.copyOf().also { it[0] = nuevo }, ram(), 1e-9)
        assertArrayEquals(ram(), app.sesion.valores(ve.binesX), 1e-9)
    }

    @Test
    @Config(qualifiers = "w411dp-h700dp")
    fun laRejillaSigueAlPuntoDeTrabajoHastaQueSeApaga() {
        rule.runOnUiThread { modoDemo(app) }
        rule.esperar { app.sesion.estado.value is EstadoSesion.Conectada }
        rule.waitUntil(20_000) { app.sesion.vivo.value != null }
        val ve = app.sesion.definicion!!.tablas.values.first { it.valores == "veTable" }
        rule.runOnUiThread { app.ir(Destino.Tabla(ve.id)) }
        rule.waitForIdle()

        // Con «Seguir punto», la celda del punto de trabajo se marca y el desplazamiento la trae a la
        // vista (en una pantalla de 700 dp de alto, la rejilla no se ve entera).
        val enVivo = rule.onNode(hasStateDescription("en vivo"))
        rule.esperar { enVivo.isDisplayed() }
        // Apagado, ninguna celda queda marcada.
        noSeguir()
        enVivo.assertDoesNotExist()
    }
}
