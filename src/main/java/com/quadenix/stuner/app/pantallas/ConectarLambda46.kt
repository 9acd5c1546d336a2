/*
 * Composable callback that casts the composer to GapComposer and draws ConectandoSola with the
 * captured app, reconnection state and flag, passing Updater.updateChangedFlags(9).
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoReconexion

// Dibuja ConectandoSola con los valores capturados.
class ConectarLambda46(val app: EstadoApp, val reconexion: EstadoReconexion, val bandera: Boolean, variante: Int) : (Any?, Any?) -> Unit {
    override fun invoke(composer: Any?, cambios: Any?) { ConectandoSola(app, reconexion, bandera, composer as GapComposer, Updater.updateChangedFlags(9)) }
}
