/*
 * Stores every argument of one Pantalla call and makes that call on the composer passed to invoke.
 * cambios is sent as changed bits with the lowest bit set, and cambiosDefault is sent unchanged.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Pestanas

internal class PantallaRecomponer(
    val app: EstadoApp,
    val pestanas: Pestanas,
    val activo: Boolean,
    val contenido: Function2<GapComposer?, Int, Unit>,
    val altura: Float,
    val contenidoCompuesto: ComposableLambdaImpl,
    val cambios: Int,
    val cambiosDefault: Int,
) : Function2<GapComposer?, Int, Unit> {
    /**
     * contenido, a callback with the same shape as this class, and contenidoCompuesto are both
     * forwarded as they are. Nothing here invokes either of them, and p2 is ignored.
     */
    override fun invoke(p1: GapComposer?, p2: Int) {
        Pantalla(
            app = app,
            pestanas = pestanas,
            activo = activo,
            contenido = contenido,
            altura = altura,
            contenidoCompuesto = contenidoCompuesto,
            `$composer` = p1,
            `$changed` = Updater.updateChangedFlags(cambios or 1),
            `$default` = cambiosDefault,
        )
    }
}
