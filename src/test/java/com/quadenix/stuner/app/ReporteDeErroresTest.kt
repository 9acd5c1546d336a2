package com.quadenix.stuner.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.quadenix.stuner.android.MainActivity
import java.net.ServerSocket
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Un error que ninguna tarea atrapa queda en la cola de reportes, limpio de los nombres del usuario. */
@RunWith(RobolectricTestRunner::class)
class ReporteDeErroresTest {
    /** Sin sitio que conteste (un puerto libre, cerrado): el reporte queda en la cola aunque aquí corra el sitio de prueba. */
    private val sinSitio = object : ExternalResource() {
        override fun before() {
            System.setProperty("stuner.sitio", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        }
        override fun after() {
            System.clearProperty("stuner.sitio")
        }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(sinSitio).around(rule)

    @Test
    fun unaTareaQueFallaDejaUnReporteEnLaCola() {
        val app = rule.activity.app
        rule.runOnUiThread {
            app.nuevoVehiculo("Camioneta de Rosendo")
            app.alcance.launch { throw IllegalStateException("Falló al abrir Camioneta de Rosendo") }
        }
        rule.waitForIdle()
        val cola = synchronized(app.colaErrores.candado) { app.colaErrores.lista.toList() }
        assertEquals(1, cola.size)
        assertEquals(1, app.nuevosErrores.value)
        val texto = cola.single().texto
        assertTrue(texto, texto.startsWith("ERROR [app] Error inesperado en una tarea · IllegalStateException"))
        assertFalse(texto, "Rosendo" in texto)
        // The same fault again has the same signature and is not queued twice.
        rule.runOnUiThread { app.alcance.launch { throw IllegalStateException("Falló al abrir Camioneta de Rosendo") } }
        rule.waitForIdle()
        assertEquals(1, app.nuevosErrores.value)
    }
}
