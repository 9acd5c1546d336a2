/*
 * Draws a 30-unit info icon in Marca.enlace: a question-mark icon when esEnlace is true, otherwise
 * the line icon named "info".
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer

import com.quadenix.stuner.app.tema.Marca

internal class IconoInfoSegunDestino(
    private val esEnlace: Boolean,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        val changed1 = changed
        // shouldExecute gets whether the two low bits of changed differ from 2, plus its bit 0;
        // when it returns false, skipToGroupEnd keeps the previously composed icon.
        if (composer.shouldExecute((changed1 and 3) != 2, changed1 and 1)) {
            if (esEnlace) {
                composer.startReplaceGroup(905703429)
                IconoPregunta(
                    30f,
                    Marca.enlace,
                    composer,
                    6,
                )
            } else {
                composer.startReplaceGroup(905704714)
                IconoLinea(
                    "info",
                    30f,
                    Marca.enlace,
                    null,
                    0f,
                    composer,
                    54,
                    24,
                )
            }
            // Closes whichever replace group its branch opened, so the group structure stays
            // balanced on both paths.
            composer.endReplaceGroup()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
