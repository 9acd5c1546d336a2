/*
 * Stores the arguments of one ChipTablero call and makes that call on the composer given to
 * invoke. cambios goes in with its lowest bit forced on.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.EstadoSesion

internal class ChipTableroRecomponer(
    val app: EstadoApp,
    val conectada: EstadoSesion.Conectada,
    val cambios: Int,
    private val classId: Int,
) : Function2<GapComposer?, Int, Unit> {
    override fun invoke(p1: GapComposer?, p2: Int) {
        when (classId) {
            // The branches are identical, and the Int p2 is ignored.
            0 -> ChipTablero(app, conectada, `$composer` = p1, `$changed` = Updater.updateChangedFlags(cambios or 1))
            else -> ChipTablero(app, conectada, `$composer` = p1, `$changed` = Updater.updateChangedFlags(cambios or 1))
        }
    }
}
