package com.quadenix.stuner.app.pantallas

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.medidor.CalidadGps
import com.quadenix.stuner.medidor.Hito
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.medidor.Prueba
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** El historial de pasadas del medidor GPS y su tarjeta para compartir, desde el arranque. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MedidorGpsTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(GloboVisto()).around(rule)

    private val app get() = rule.activity.app

    /** Dos pasadas guardadas como las guarda el medidor. */
    private fun guardarPasadas() = rule.runOnUiThread {
        fun pasada(id: String, prueba: Prueba, hito: Hito, s: Double) = Pasada(
            id, prueba, "16 dic 22:0$id", 1_000L * id.toLong(), mapOf(hito to s), mapOf(hito to 100.0),
            110.0, 400.0, CalidadGps(10.0, 3.0, 12), emptyList(), null, null,
        )
        val todas = listOf(pasada("1", Prueba.CERO_CIEN, Hito.KMH_100, 7.25), pasada("2", Prueba.CUARTO, Hito.CUARTO, 14.5))
        app.plataforma.guardar(app.carpeta("pasadas"), "pasadas.json", Ejes.guardar(todas))
        app.revisionPasadas++
    }

    /** La demostración: el medidor no pide ST Premium con la ECU simulada. */
    private fun conDemo() {
        rule.runOnUiThread { modoDemo(app) }
        rule.waitUntil(60_000) { app.sesion.estado.value is EstadoSesion.Conectada }
    }

    @Test
    fun historialAbreElResultadoDeLaPasadaTocada() {
        conDemo()
        guardarPasadas()
        rule.runOnUiThread { app.ir(Destino.GpsHistorial) }
        rule.onNodeWithText("14.50").performClick()
        rule.waitForIdle()
        assertEquals(Destino.GpsResultado, app.actual)
        assertEquals("2", app.pasadaVista)
    }

    /** Desde el resultado, «Compartir» de la tarjeta guarda la imagen de la pasada como PNG antes de mandarla. */
    @Test
    fun tarjetaCompartidaQuedaComoPng() {
        conDemo()
        guardarPasadas()
        rule.runOnUiThread { app.pasadaVista = "1"; app.ir(Destino.GpsResultado) }
        // El resultado muestra el tiempo de cada hito y lleva a la tarjeta.
        rule.onNodeWithText("0-100 km/h").assertExists()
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

    /** «Grabar el registro del motor» queda guardado para la próxima apertura. */
    @Test
    fun interruptorDelRegistroQuedaGuardado() {
        conDemo()
        rule.runOnUiThread { app.gpsExplicado = true; app.ir(Destino.MedidorGps) }
        rule.onNode(isToggleable()).performClick()
        rule.waitForIdle()
        assertTrue(app.grabarConPasada)
        assertEquals("si", app.plataforma.preferencia("gps.grabar"))
    }

    /** El medidor lleva las rpm de la lectura en vivo mientras mide. */
    @Test
    fun medidorLlevaLasRpmEnVivo() {
        conDemo()
        rule.runOnUiThread { app.empezarMedidor() }
        rule.waitUntil(20_000) { app.medidor?.rpm != null }
    }
}
