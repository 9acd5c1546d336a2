/*
 * Tests the vehicle sheet's "Enviar a soporte" button from start to finish. On the UI thread, it
 * creates a vehicle with a saved map and a workshop and then opens that vehicle's sheet. It clicks
 * the button, takes the intent Robolectric recorded, and checks the WhatsApp send action and the
 * recipient id. Finally it unzips the attached file and checks that its .msq entries match the
 * saved map.
 */
package com.quadenix.stuner.app.pantallas

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.vehiculos.Taller
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipInputStream

/** «Enviar a soporte» desde la ficha del vehículo, desde el arranque. */
@RunWith(RobolectricTestRunner::class)
class SoporteTest {
    /**
     * This rule is not annotated itself, so it runs only as the inner link of the chain below.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * GloboVisto is the outer rule, so it wraps the whole activity lifetime of each test.
     */
    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(GloboVisto()).around(rule)

    /**
     * This is a getter rather than a stored value, because the activity exists only after the rule
     * has launched it.
     */
    private val app get() = rule.activity.app

    /** El botón de la ficha arma un .zip con el mapa del vehículo y lo comparte al WhatsApp de su taller. */
    @Test
    fun fichaMandaElMapaAlWhatsAppDelTaller() {
        rule.runOnUiThread {
            val vehiculo = app.nuevoVehiculo("Corolla")
            // The map file is written before the vehicle is saved pointing at it, so the export
            // finds corolla.msq in the vehicle's maps folder.
            app.plataforma.guardar(vehiculo.carpeta("mapas"), "corolla.msq", "<msq>mapa del Corolla</msq>")
            // copy keeps the id from nuevoVehiculo, so Destino.Vehiculo(vehiculo.id) opens this
            // saved version with the map and workshop.
            app.guardarVehiculo(vehiculo.copy(mapa = "corolla.msq", taller = Taller("Taller Sur", "8888 7777")))
            app.ir(Destino.Vehiculo(vehiculo.id))
        }
        rule.onNodeWithText("Enviar a soporte").performScrollTo().performClick()
        rule.waitForIdle()
        // Robolectric records started activities instead of launching them, and this returns the
        // share intent the click produced.
        val intento = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intento.action)
        assertEquals("com.whatsapp", intento.`package`)
        // The workshop number 8888 7777 comes back as its digits with 506 in front and the
        // WhatsApp user domain after them.
        assertEquals("50688887777@s.whatsapp.net", intento.getStringExtra("jid"))
        @Suppress("DEPRECATION")
        val paquete = intento.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // El enlace del FileProvider (content://…/archivos/<ruta>) apunta dentro de la carpeta de archivos.
        val archivo = File(rule.activity.filesDir, paquete.path!!.removePrefix("/archivos/"))
        // Only .msq entries are read, each into a name-to-text pair, and readBytes reads just the
        // current entry.
        val mapas = ZipInputStream(archivo.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.filter { it.name.endsWith(".msq") }.associate { it.name to zip.readBytes().decodeToString() }
        }
        assertEquals(mapOf("corolla.msq" to "<msq>mapa del Corolla</msq>"), mapas)
    }
}
