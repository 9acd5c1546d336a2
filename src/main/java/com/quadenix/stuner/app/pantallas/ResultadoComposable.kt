/*
 * Captures the state, equipment and module updater behind a Resultado call and replays them as a
 * function of a GapComposer and an Int, so the result screen runs given only the composer.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp

internal class ResultadoComposable(
    private val app: EstadoApp,
    private val equipo: Equipo,
    private val modulo: ActualizadorModulo,
    private val kind: Int
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(gapComposer: GapComposer, changed: Int) {
        // Every branch makes the same Resultado call, so kind does not change what is rendered.
        when (kind) {
            0 -> Resultado(app, equipo, modulo, gapComposer, Updater.updateChangedFlags(9))
            1 -> Resultado(app, equipo, modulo, gapComposer, Updater.updateChangedFlags(9))
            else -> Resultado(app, equipo, modulo, gapComposer, Updater.updateChangedFlags(9))
        }
    }
}
