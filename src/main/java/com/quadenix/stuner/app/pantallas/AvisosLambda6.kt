/*
 * Acts as a composable wrapper that re-invokes TiempoAviso for the stored app state and notice.
 * Every tipo makes the same call, and bit 0 is forced into the stored cambios before
 * updateChangedFlags.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.avisos.AvisoApp

class AvisosLambda6(val app: EstadoApp, val aviso: AvisoApp, val cambios: Int, val tipo: Int) : Function2<GapComposer, Int, Unit> {
    override fun invoke(
        composer: GapComposer,
        changedFlags: Int
    ) {
        when (tipo) {
            0 -> TiempoAviso(app, aviso, composer, Updater.updateChangedFlags(cambios or 1))
            1 -> TiempoAviso(app, aviso, composer, Updater.updateChangedFlags(cambios or 1))
            else -> TiempoAviso(app, aviso, composer, Updater.updateChangedFlags(cambios or 1))
        }
    }

}
