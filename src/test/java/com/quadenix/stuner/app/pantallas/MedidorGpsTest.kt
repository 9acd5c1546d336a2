package com.quadenix.stuner.app.pantallas

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.medidor.Hito
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** El medidor GPS desde el arranque: la pasada medida, su historial, su registro y su tarjeta para compartir. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MedidorGpsTest {
    /** Sin el mazo de avisos: el aviso de la mezcla del motor de la demostración taparía «Usar el GPS». */
    private val sinAvisos = object : ExternalResource() {
        override fun before() { System.setProperty("stuner.avisosNuevos", "no") }
        override fun after() { System.clearProperty("stuner.avisosNuevos") }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(GloboVisto()).around(sinAvisos).around(rule)

    private val app get() = rule.activity.app

    /** La demostración: el medidor no pide ST Premium con la ECU simulada. */
    private fun conDemo() {
        rule.runOnUiThread { modoDemo(app) }
        rule.waitUntil(60_000) { app.sesion.estado.value is EstadoSesion.Conectada }
    }

    /**
     * Inicio → «Medidor GPS» → «Usar el GPS», con «Grabar el registro del motor»: el GPS simulado de la
     * demostración da un 0-100 con las rpm en vivo, que queda en el historial con su registro marcado y
     * abre su resultado; el reloj de arriba del medidor abre el historial que la lista; «Compartir» de su
     * tarjeta la guarda como PNG.
     */
    @Test
    fun pasadaDelGpsDeLaDemoQuedaEnElHistorialYAbreSuResultado() {
        conDemo()
        rule.onNodeWithText("Medidor GPS").performClick()
        rule.onNodeWithText("Usar el GPS").performClick()
        assertEquals("si", app.plataforma.preferencia("gps.explicado"))
        rule.onNode(isToggleable()).performClick()
        assertEquals("si", app.plataforma.preferencia("gps.grabar"))
        rule.esperar(60_000) { app.actual == Destino.GpsResultado }
        val pasada = app.pasadas().single()
        assertEquals(pasada.id, app.pasadaVista)
        // v = 62·(1 − e^(−t/9)) m/s llega a 100 km/h a los 5.35 s.
        assertEquals(5.35, pasada.tiempos.getValue(Hito.KMH_100), 0.05)
        assertTrue(pasada.puntos.any { it.rpm != null })
        val marcas = File(pasada.registro!!).readLines().filter { it.startsWith("MARK") }
        assertEquals(listOf("MARK   1 - Salida", "MARK   2 - Llegada"), marcas)
        rule.onNodeWithText("0-100 km/h").assertExists()
        // De vuelta en el medidor, el reloj de arriba abre el historial, que lista la pasada con su
        // tiempo; tocarla vuelve a su resultado.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertEquals(Destino.MedidorGps, app.actual)
        rule.etiqueta("Historial").performClick()
        assertEquals(Destino.GpsHistorial, app.actual)
        rule.onNodeWithText(seg(pasada.tiempo)).performClick()
        assertEquals(Destino.GpsResultado, app.actual)
        rule.onNodeWithText("Compartir").performClick()
        rule.waitForIdle()
        assertEquals(Destino.GpsTarjeta, app.actual)
        // Un dibujo de la ventana graba la tarjeta en su capa, como en pantalla.
        val vista = rule.activity.window.decorView
        rule.runOnUiThread { vista.draw(Canvas(Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888))) }
        rule.onNodeWithText("Compartir").performClick()
        val carpeta = File(RuntimeEnvironment.getApplication().filesDir, "pasadas")
        rule.waitUntil(20_000) { carpeta.listFiles()?.any { it.name.startsWith("tarjeta_") && it.length() > 0 } == true }
    }
}
