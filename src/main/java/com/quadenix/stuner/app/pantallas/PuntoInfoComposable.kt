/*
 * Captures one PuntoInfo call, with its app state, description text, modifier and defaults mask,
 * and replays it when invoked with a Composer. The flags are paso with bit 0 forced on through
 * updateChangedFlags, so paso 6 becomes 7; the changed argument is unused.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

import com.quadenix.stuner.app.EstadoApp

internal class PuntoInfoComposable(
    private val app: EstadoApp,
    private val descripcion: String,
    private val modifier: Modifier,
    private val paso: Int,
    private val predeterminados: Int,
    private val idx: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // All three branches make the same call with the same arguments, so any idx, even one
        // outside 0 and 1, yields the same info point.
        when (idx) {
            0 -> {
                return PuntoInfo(
                    app,
                    descripcion,
                    modifier,
                    composer,
                    updateChangedFlags(paso or 1),
                    predeterminados,
                )
            }

            1 -> {
                return PuntoInfo(
                    app,
                    descripcion,
                    modifier,
                    composer,
                    updateChangedFlags(paso or 1),
                    predeterminados,
                )
            }

            else -> {
                return PuntoInfo(
                    app,
                    descripcion,
                    modifier,
                    composer,
                    updateChangedFlags(paso or 1),
                    predeterminados,
                )
            }
        }
    }
}
