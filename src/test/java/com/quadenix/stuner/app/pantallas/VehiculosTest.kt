/*
 * Tests the garage and the vehicle sheet through MainActivity. The tests create a vehicle from the
 * empty list, edit a vehicle's name and workshop WhatsApp, and load a saved map into the demo ECU.
 * Each test changes navigation or app state on the UI thread. It then acts through Compose nodes
 * and checks app.garaje, app.actual or the active saved map.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.ecu.EstadoSesion
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehiculosTest {
    /**
     * This rule is not annotated itself, so it runs only inside the chain below.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(GloboVisto()).around(rule)

    /**
     * This is a getter because the activity exists only once the rule has launched it.
     */
    private val app get() = rule.activity.app

    @Test
    fun nuevoVehiculoEntraAlGarajeYAbreSuFicha() {
        rule.runOnUiThread { app.ir(Destino.Vehiculos) }
        rule.onNodeWithText("Sin vehículos").assertExists()
        rule.onNodeWithText("NUEVO VEHÍCULO").performScrollTo().performClick()
        rule.waitForIdle()
        // One click adds exactly one vehicle and navigates straight to its sheet.
        assertEquals(1, app.garaje.vehiculos.size)
        assertEquals(Destino.Vehiculo(app.garaje.vehiculos[0].id), app.actual)
    }

    /** La ficha guarda el nombre y el WhatsApp del taller: 8 dígitos llevan el 506 delante. */
    @Test
    fun fichaGuardaNombreYTaller() {
        rule.runOnUiThread { app.ir(Destino.Vehiculo(app.nuevoVehiculo("Corolla").id)) }
        // The name field is found as the editable node whose text is currently "Corolla".
        rule.onNode(hasSetTextAction() and hasText("Corolla")).performTextReplacement("Corolla 1NZ")
        // Nombre, serie, notas, taller y WhatsApp, en ese orden.
        rule.onAllNodes(hasSetTextAction())[4].performScrollTo().performTextReplacement("8888 7777")
        // The preview shows the eight digits with 506 in front before anything is saved.
        rule.onNodeWithText("Se manda a +50688887777").assertExists()
        rule.onNodeWithText("GUARDAR").performScrollTo().performClick()
        rule.waitForIdle()
        val guardado = app.garaje.vehiculos.single()
        assertEquals("Corolla 1NZ", guardado.nombre)
        // The number is stored without the plus sign or the space.
        assertEquals("50688887777", guardado.taller?.whatsapp)
    }

    /** Un mapa guardado del vehículo se carga en la ECU de la demostración y queda como el activo. */
    @Test
    fun misMapasCargaUnMapaYLoMarcaActivo() {
        rule.runOnUiThread { modoDemo(app) }
        rule.waitUntil(60_000) { app.sesion.estado.value is EstadoSesion.Conectada }
        // Making an MSQ below reads app.sesion.memoria, so the test waits until the connected
        // session has it.
        rule.waitUntil(20_000) { app.sesion.memoria != null }
        // Setup returns the saved file's name from the UI thread, and the final wait compares the
        // active map to it.
        val archivo = rule.runOnUiThread<String> {
            val vehiculo = app.nuevoVehiculo("Corolla")
            app.activarVehiculo(vehiculo.id)
            val mis = app.misMapas()!!
            // !! fails the test if no MSQ could be built from the current ECU memory.
            val msq = app.msqDe(app.sesion.memoria!!, "Mis mapas: Calle")!!
            app.setAfinacion(true)
            app.ir(Destino.MisMapas)
            // The map is saved under the name "Calle", which is the text the next step clicks.
            mis.guardar("Calle", msq, app.plataforma.fechaArchivo()).archivo
        }
        rule.onNodeWithText("Calle").performClick()
        rule.onNodeWithText("CARGAR Y QUEMAR").performClick()
        // Loading and burning finish asynchronously, and the map counts as active once
        // misMapas().activo names the file saved above.
        rule.waitUntil(30_000) { app.misMapas()?.activo == archivo }
        rule.onNodeWithText("ACTIVO").assertExists()
    }
}
