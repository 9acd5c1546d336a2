/*
 * Stores the arguments of one ChipReinicio call and makes that call on the composer given to
 * invoke. cambios goes in as changed bits with the lowest bit set, and cambiosDefault goes in
 * unchanged.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.quadenix.stuner.app.EstadoApp

internal class ChipReinicioRecomponer(
    val app: EstadoApp,
    val activo: Boolean,
    val cambios: Int,
    val cambiosDefault: Int,
    private val classId: Int,
) : Function2<GapComposer?, Int, Unit> {
    override fun invoke(p1: GapComposer?, p2: Int) {
        when (classId) {
            // Both branches make the same call, so classId does not affect the result.
            0 -> ChipReinicio(app, activo, `$composer` = p1, `$changed` = Updater.updateChangedFlags(cambios or 1), `$default` = cambiosDefault)
            else -> ChipReinicio(app, activo, `$composer` = p1, `$changed` = Updater.updateChangedFlags(cambios or 1), `$default` = cambiosDefault)
        }
    }
}
