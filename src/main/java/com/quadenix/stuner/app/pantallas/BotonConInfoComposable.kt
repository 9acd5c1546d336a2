/*
 * Captures every argument of one BotonConInfo call, including its click handler, and replays that
 * call when invoked with a Composer. The changed argument is ignored; the flags are paso with bit
 * 0 forced on, so paso 2 reaches updateChangedFlags as 3.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color

import com.quadenix.stuner.app.EstadoApp

internal class BotonConInfoComposable(
    private val app: EstadoApp,
    private val id: String,
    private val textoBoton: String,
    private val color: Color,
    private val tamano: Float,
    private val activo: Boolean,
    private val onClick: () -> Unit,
    private val paso: Int,
    private val predeterminados: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        return BotonConInfo(
            app,
            id,
            textoBoton,
            color,
            tamano,
            activo,
            onClick,
            composer,
            updateChangedFlags(paso or 1),
            predeterminados,
        )
    }
}
