/*
 * Acts as a composable wrapper that redraws IconoNivel for the stored level and size, passing
 * fixed changed flags instead of the incoming flag.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.quadenix.stuner.avisos.NivelAviso

class AvisosLambda24(val aviso: NivelAviso, val tamano: Float, cambios: Int) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, flag: Int) {
        IconoNivel(aviso, tamano, composer, Updater.updateChangedFlags(49))
    }

}
