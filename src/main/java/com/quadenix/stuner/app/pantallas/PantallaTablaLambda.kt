/*
 * Function object that re-invokes PantallaTabla on the supplied composer with the captured app,
 * visual and hombroActivo; every classId branch makes the same call.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.quadenix.stuner.app.EstadoApp

/** Recompone [PantallaTabla] con los argumentos capturados. */
class PantallaTablaLambda(private val app: EstadoApp, private val visual: String, private val hombroActivo: Boolean, private val changed: Int, private val classId: Int) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
    val comp = p1 as GapComposer
    // p2 is only cast and never used; a non-Int argument throws ClassCastException.
    p2 as Int
    when (classId) {
        // updateChangedFlags is applied to changed with bit 0 set, the bit the composables here
        // pass to shouldExecute.
        0 -> PantallaTabla(app, visual, hombroActivo, comp, Updater.updateChangedFlags(changed or 1))
        1 -> PantallaTabla(app, visual, hombroActivo, comp, Updater.updateChangedFlags(changed or 1))
        2 -> PantallaTabla(app, visual, hombroActivo, comp, Updater.updateChangedFlags(changed or 1))
        3 -> PantallaTabla(app, visual, hombroActivo, comp, Updater.updateChangedFlags(changed or 1))
        4 -> PantallaTabla(app, visual, hombroActivo, comp, Updater.updateChangedFlags(changed or 1))
        else -> PantallaTabla(app, visual, hombroActivo, comp, Updater.updateChangedFlags(changed or 1))
    }
    }
}
