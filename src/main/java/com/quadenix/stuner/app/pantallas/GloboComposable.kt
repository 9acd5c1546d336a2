/*
 * Replays a Globo call for the captured app state at the anchor coordinates xAncla and yAncla,
 * passing a fixed flags constant through updateChangedFlags and ignoring changed.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

import com.quadenix.stuner.app.EstadoApp

internal class GloboComposable(
    private val app: EstadoApp,
    private val xAncla: Float,
    private val yAncla: Float,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        return Globo(
            app,
            xAncla,
            yAncla,
            composer,
            updateChangedFlags(9),
        )
    }
}
