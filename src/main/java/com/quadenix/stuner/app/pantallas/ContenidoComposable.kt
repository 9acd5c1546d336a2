/*
 * Captures one Contenido call's arguments as fields and replays them as a function of a
 * GapComposer and an Int, so the content can later be run given only the composer.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.modulo.FirmwarePublicado

internal class ContenidoComposable(
    private val app: EstadoApp,
    private val equipo: Equipo,
    private val modulo: ActualizadorModulo,
    private val publicado: FirmwarePublicado,
    private val texto: String,
    private val marcado: Boolean,
    private val valor: Double?,
    private val detalle: String
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(gapComposer: GapComposer, changed: Int) {
        // The flags passed on come from Updater.updateChangedFlags(9) rather than from the
        // incoming changed value.
        Contenido(app, equipo, modulo, publicado, texto, marcado, valor, detalle, gapComposer, Updater.updateChangedFlags(9))
    }
}
