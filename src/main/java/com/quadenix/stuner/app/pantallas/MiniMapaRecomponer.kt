/*
 * Stores the arguments of one MiniMapa call and makes that call on the composer given to invoke,
 * always with activo set to true. cambios is passed with its lowest bit forced on, and
 * cambiosDefault is passed unchanged.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Tabla3D

internal class MiniMapaRecomponer(
    val app: EstadoApp,
    val tabla: Tabla3D,
    val modifier: Modifier,
    val columnas: Int,
    val filas: Int,
    val cambios: Int,
    val cambiosDefault: Int,
) : Function2<GapComposer?, Int, Unit> {
    /**
     * p2 is not used.
     */
    override fun invoke(p1: GapComposer?, p2: Int) {
        MiniMapa(
            app = app,
            tabla = tabla,
            modifier = modifier,
            columnas = columnas,
            filas = filas,
            activo = true,
            `$composer` = p1,
            `$changed` = Updater.updateChangedFlags(cambios or 1),
            `$default` = cambiosDefault,
        )
    }
}
