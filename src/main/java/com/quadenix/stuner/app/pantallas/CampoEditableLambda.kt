/*
 * Holds the arguments for one CampoEditable call so that it can be run later as a (GapComposer,
 * Int) function, which passes them on together with the composer it receives.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.DefinicionIni

class CampoEditableLambda(
    private val app: EstadoApp,
    private val ini: DefinicionIni,
    private val ecu: ContextoEcu,
    private val valor: String,
    private val etiqueta: String,
    private val indice: Int?,
    private val editable: Boolean,
    private val activo: Boolean,
    private val cambios: Int
) : (GapComposer, Int) -> Unit {
    override fun invoke(p1: GapComposer, p2: Int) {
        // The p2 argument is ignored; instead, cambios gets its lowest bit set and goes through
        // Updater.updateChangedFlags before being passed on.
        CampoEditable(app, ini, ecu, valor, etiqueta, indice, editable, activo, p1, Updater.updateChangedFlags(cambios or 0x1))
    }
}
