/*
 * Replays one overlay layer of a BoxScope, chosen by id, against the captured app state whenever
 * it is invoked with a Composer. Every branch passes paso with its low bit set through
 * updateChangedFlags and ignores the changed argument.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

import com.quadenix.stuner.app.EstadoApp

internal class CapasComposable(
    private val superposiciones: BoxScope,
    private val app: EstadoApp,
    private val paso: Int,
    private val id: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Id 0 draws CapaAyuda; 1, 2 and 3 all draw CapaAvisos; 4 draws Capas; 5 or any other id,
        // such as -1 or 9, draws CapaCargando.
        when (this.id) {
            0 -> {
                return superposiciones.CapaAyuda(app, composer, updateChangedFlags(paso or 1))
            }

            2 -> {
                return superposiciones.CapaAvisos(app, composer, updateChangedFlags(paso or 1))
            }

            1 -> {
                return superposiciones.CapaAvisos(app, composer, updateChangedFlags(paso or 1))
            }

            3 -> {
                return superposiciones.CapaAvisos(app, composer, updateChangedFlags(paso or 1))
            }

            4 -> {
                return superposiciones.Capas(app, composer, updateChangedFlags(paso or 1))
            }

            5 -> {
                return superposiciones.CapaCargando(app, composer, updateChangedFlags(paso or 1))
            }

            else -> {
                return superposiciones.CapaCargando(app, composer, updateChangedFlags(paso or 1))
            }
        }
    }
}
