/*
 * Calls Desplazable with the stored modifier, Float and composable lambda on the composer given to
 * invoke. The Int argument is ignored, and cambios is sent with its lowest bit forced on.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

internal class DesplazableRecomponer(
    val modifier: Modifier,
    val valor: Float,
    val contenido: ComposableLambdaImpl,
    val cambios: Int,
    val cambiosDefault: Int,
) : Function2<GapComposer?, Int, Unit> {
    override fun invoke(p1: GapComposer?, p2: Int) {
        Desplazable(modifier, valor, contenido, `$composer` = p1, `$changed` = Updater.updateChangedFlags(cambios or 1), `$default` = cambiosDefault)
    }
}
