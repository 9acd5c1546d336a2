/*
 * Composable callback that draws TarjetaEquipo with the captured device, flags, labels and two
 * actions, casting the composer to GapComposer and passing Updater.updateChangedFlags(1).
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.quadenix.stuner.app.Equipo

// Dibuja la tarjeta de un equipo con los valores capturados.
class ConectarLambda52(val equipo: Equipo, val conectando: Boolean, val nombre: String, val detalle: String?, val marcado: Boolean, val accion: () -> Unit, val otraAccion: () -> Unit, variante: Int) : (Any?, Any?) -> Unit {
    override fun invoke(composer: Any?, cambios: Any?) {
        TarjetaEquipo(equipo, conectando, nombre, detalle, marcado, accion, otraAccion, composer as GapComposer, Updater.updateChangedFlags(1))
    }
}
