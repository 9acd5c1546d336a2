/*
 * Replays an IconoPregunta call with the captured size and colour when invoked with a Composer,
 * using a fixed flags constant and ignoring changed.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color

internal class IconoPreguntaComposable(
    private val tamano: Float,
    private val color: Color,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        return IconoPregunta(
            tamano,
            color,
            composer,
            updateChangedFlags(7),
        )
    }
}
