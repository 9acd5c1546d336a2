package com.quadenix.stuner.app.pantallas

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Un nodo por su rótulo de clic: las pestañas de abajo y los botones de icono dibujan iconos, no texto. */
fun ComposeTestRule.etiqueta(nombre: String) =
    onNode(SemanticsMatcher("etiqueta $nombre") { n -> n.config.getOrNull(SemanticsActions.OnClick)?.label == nombre })

/** Espera [cond] moviendo el reloj del looper principal: las corrutinas de la app esperan en Main. */
fun ComposeTestRule.esperar(topeMs: Long = 30_000, cond: () -> Boolean) {
    val tope = System.currentTimeMillis() + topeMs
    while (!cond()) {
        assertTrue("no se cumplió a tiempo", System.currentTimeMillis() < tope)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
    waitForIdle()
}
