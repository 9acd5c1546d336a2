package com.quadenix.stuner.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.quadenix.stuner.android.MainActivity
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Un error que ninguna tarea atrapa queda en la cola de reportes, limpio de los nombres del usuario. */
@RunWith(RobolectricTestRunner::class)
class ReporteDeErroresTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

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
