/*
 * Makes the same MiniMapa call as MiniMapaRecomponer, except that activo comes from the
 * constructor rather than being fixed to true. cambios gets its lowest bit forced on, and
 * cambiosDefault passes through.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Tabla3D

internal class MiniMapaRecomponerConFlag(
    val app: EstadoApp,
    val tabla: Tabla3D,
    val modifier: Modifier,
    val columnas: Int,
    val filas: Int,
    val activo: Boolean,
    val cambios: Int,
    val cambiosDefault: Int,
) : Function2<GapComposer?, Int, Unit> {
    /**
     * The Int argument p2 is ignored.
     */
    override fun invoke(p1: GapComposer?, p2: Int) {
        MiniMapa(
            app = app,
            tabla = tabla,
            modifier = modifier,
            columnas = columnas,
            filas = filas,
            activo = activo,
            `$composer` = p1,
            `$changed` = Updater.updateChangedFlags(cambios or 1),
            `$default` = cambiosDefault,
        )
    }
}
