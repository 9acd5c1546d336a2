/*
 * Adapts PantallaDialogo to a (Composer, Int) function type for a fixed key and text.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.quadenix.stuner.app.EstadoApp

/**
 * The flags argument is not stored, and p2 is never read.
 */
class PantallaDialogoComposable(private val app: EstadoApp, private val clave: String, private val texto: String, flags: Int, private val kind: Int) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        when (kind) {
            // Every kind makes the same call, with fixed flags of 9.
            0 -> PantallaDialogo(app, clave, texto, p1, updateChangedFlags(9))
            1 -> PantallaDialogo(app, clave, texto, p1, updateChangedFlags(9))
            else -> PantallaDialogo(app, clave, texto, p1, updateChangedFlags(9))
        }
    }
}
