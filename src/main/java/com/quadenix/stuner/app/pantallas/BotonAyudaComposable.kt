/*
 * Captures the arguments of one BotonAyuda call and replays it when invoked with a Composer, so
 * the button can be composed again with the same app state, id, modifier, active flag and defaults
 * mask. The flags come from paso with its low bit forced on, so paso 4 is passed as 5; the changed
 * argument is not read.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

import com.quadenix.stuner.app.EstadoApp

internal class BotonAyudaComposable(
    private val app: EstadoApp,
    private val id: String,
    private val modifier: Modifier,
    private val activo: Boolean,
    private val paso: Int,
    private val predeterminados: Int,
    private val idx: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Branches 0, 1 and else pass identical arguments, so idx never changes which BotonAyuda
        // call runs; idx 7 behaves exactly like idx 0.
        when (idx) {
            0 -> {
                return BotonAyuda(
                    app,
                    id,
                    modifier,
                    activo,
                    composer,
                    updateChangedFlags(paso or 1),
                    predeterminados,
                )
            }

            1 -> {
                return BotonAyuda(
                    app,
                    id,
                    modifier,
                    activo,
                    composer,
                    updateChangedFlags(paso or 1),
                    predeterminados,
                )
            }

            else -> {
                return BotonAyuda(
                    app,
                    id,
                    modifier,
                    activo,
                    composer,
                    updateChangedFlags(paso or 1),
                    predeterminados,
                )
            }
        }
    }
}
