/*
 * Tests the dashboard against the demo ECU, starting from a fresh MainActivity. Most tests first
 * call tableroConDemo, which connects the demo through the UI, waits for live data and lands on
 * Destino.Tablero. Each test then triggers controls through their semantic OnClick action. It
 * asserts on app.tablero, the stored "tablero" preference or app.actual. foto draws the window
 * into a PNG under target/app and needs the native graphics mode set on the class.
 */
package com.quadenix.stuner.app.pantallas

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.ArchivoElegido
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.datos.Json
import com.quadenix.stuner.ecu.EstadoSesion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** El dashboard desde el arranque, con la ECU de la demostración. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TableroTest {
    /**
     * This rule is not annotated itself, so it runs only inside the chain below.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * GloboVisto is the outer rule, so it wraps the activity rule's whole lifetime.
     */
    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(GloboVisto()).around(rule)

    /**
     * This is a getter because the activity exists only once the rule has launched it.
     */
    private val app get() = rule.activity.app

    /** Modo demostración desde Conectar (Tu ECU → «Conectar»), atrás y la pestaña del dashboard. */
    private fun tableroConDemo() {
        // The bottom tabs draw icons, so the tab is found by its click label through etiqueta.
        rule.etiqueta("Tu ECU").performClick()
        rule.onNodeWithText("Conectar").performScrollTo().performClick()
        rule.onNodeWithText("Modo demostración").performScrollTo().performClick()
        // There are two separate waits: first for the connected state, then for the first live
        // frame, which the rpm check reads.
        rule.waitUntil(60_000) { app.sesion.estado.value is EstadoSesion.Conectada }
        rule.waitUntil(20_000) { app.sesion.vivo.value != null }
        // This goes back from the connect screen on the UI thread before the Dashboard tab is
        // picked.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        rule.etiqueta("Dashboard").performClick()
        rule.waitForIdle()
        // The test fails here if navigation did not end on the dashboard, so later failures point
        // at the dashboard itself.
        assertEquals(Destino.Tablero, app.actual)
    }

    /**
     * Draws the decor view into an ARGB bitmap the size of the window and writes it as a PNG at
     * quality 100 to target/app/<nombre>.png, creating the folder first.
     */
    private fun foto(nombre: String) {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target/app").mkdirs()
        File("target/app/$nombre.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** El dashboard muestra los datos en vivo de la ECU y un testigo se enciende con ellos. */
    @Test
    fun muestraLosDatosEnVivoYUnTestigoEncendido() {
        tableroConDemo()
        // valorOrDefault gives 0.0 when there is no rpm channel, and the next assertion rejects
        // that.
        val rpm = app.sesion.vivo.value!!.valorOrDefault(0.0, "rpm")
        assertTrue(rpm > 0)
        // The rpm is looked up as its text without decimals: a live 3200.0 is searched as "3200".
        rule.onNodeWithText("$rpm".substringBefore('.')).assertExists()
        foto("tablero")
        // La fila de testigos lleva a la lista de la ECU: alguno está encendido por los datos en vivo.
        rule.onNodeWithText("Hard cut").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        assertEquals(Destino.TestigosEcu, app.actual)
        // The match is by substring, so any node whose text contains "Encendido" counts as a lit
        // warning light.
        assertTrue(rule.onAllNodesWithText("Encendido", substring = true).fetchSemanticsNodes().isNotEmpty())
    }

    /** El editor de páginas agrega una página; exportar e importar el JSON la conserva. */
    @Test
    fun elEditorAgregaUnaPaginaYElJsonVaYVuelve() {
        tableroConDemo()
        val antes = app.tablero.paginas.size
        rule.onNodeWithText("Páginas").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        // Choosing this page template adds one page to the dashboard.
        rule.onNodeWithText("Pocos datos grandes, con sus picos").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        assertEquals(antes + 1, app.tablero.paginas.size)
        // This snapshot of the config with the added page is what the import must restore.
        val conPista = app.tablero
        rule.onNodeWithText("Exportar").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        // single() also requires that exporting wrote exactly one file to the dashboards folder.
        val exportado = File(app.plataforma.listar("dashboards").single().ruta)
        // Resetting to the default config must change it; otherwise the final equality would pass
        // without the import doing anything.
        rule.runOnUiThread { app.cambiarTablero(ConfigTablero.POR_DEFECTO) }
        assertNotEquals(conPista, app.tablero)
        rule.onNodeWithText("Importar").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // Import publishes a pending file choice on the activity, and the test completes it with
        // the exported file's name and bytes.
        rule.waitUntil(5_000) { rule.activity.eleccion != null }
        rule.runOnUiThread { rule.activity.eleccion!!.complete(ArchivoElegido(exportado.name, exportado.readBytes())) }
        // The import is applied asynchronously, so the test waits until the page count is back to
        // one more than at the start.
        rule.waitUntil(5_000) { app.tablero.paginas.size == antes + 1 }
        assertEquals(conPista, app.tablero)
    }

    /** En edición, tocar una casilla abre la hoja de canales; el canal elegido queda guardado para la próxima vez. */
    @Test
    fun elCanalElegidoDeUnaCasillaQuedaGuardado() {
        tableroConDemo()
        rule.onNodeWithText("Editar").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        rule.etiqueta("Dato 1").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        rule.onNodeWithText("AFR").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        // The first box of the first page now holds the channel key "afr".
        assertEquals("afr", app.tablero.paginas[0].casillas[0])
        // Lo que lee EstadoApp al arrancar: la preferencia «tablero».
        val guardado = ConfigTablero.deJson(Json.leerONulo(app.plataforma.preferencia("tablero"))!!)
        assertEquals(app.tablero, guardado)
    }

    /** En edición, el medidor grande de Turbo abre su editor; apagar «Guardar el pico» queda en la página. */
    @Test
    fun elEditorDelMedidorGrandeApagaElPico() {
        // This is set before the dashboard opens, so it shows page 1, whose large gauge is checked
        // below.
        rule.runOnUiThread { app.paginaTablero = 1 }
        tableroConDemo()
        // The precondition is that peak hold starts on, so turning it off can be observed.
        assertTrue(app.tablero.paginas[1].grande!!.pico)
        rule.onNodeWithText("Editar").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        rule.etiqueta("Medidor grande").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        // The switch has no text, so it is matched by its Switch role.
        rule.onNode(SemanticsMatcher("interruptor") { n ->
            n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Role) == androidx.compose.ui.semantics.Role.Switch
        }).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        assertEquals(false, app.tablero.paginas[1].grande!!.pico)
        // Turning off the peak leaves the gauge's channel as "@boost".
        assertEquals("@boost", app.tablero.paginas[1].grande!!.canal)
    }

    /** En edición, el tacómetro abre su escala; una fija queda en el tablero y «Automática» la quita. */
    @Test
    fun laEscalaDelTacometroSeFijaYVuelveAAutomatica() {
        tableroConDemo()
        rule.onNodeWithText("Editar").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        rule.etiqueta("Escala del tacómetro").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        // The option whose text contains "Hasta 9" fixes the rpm scale at 9000.
        rule.onNodeWithText("Hasta 9", substring = true).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        assertEquals(9000, app.tablero.escalaRpm)
        rule.etiqueta("Escala del tacómetro").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        rule.onNodeWithText("Automática", substring = true).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        // A null escalaRpm is the automatic scale.
        assertEquals(null, app.tablero.escalaRpm)
    }
}
