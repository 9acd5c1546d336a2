/*
 * Captures the text, subtext, colour, content lambda and defaults mask of one EncabezadoFamilia
 * call and replays it when invoked with a Composer. Unlike the paso-based replays beside it, the
 * flags here are a fixed constant, and changed is ignored.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color

internal class EncabezadoFamiliaComposable(
    private val texto: String,
    private val subtexto: String,
    private val color: Color,
    private val contenido: ComposableLambda,
    private val predeterminados: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        return EncabezadoFamilia(
            texto,
            subtexto,
            color,
            contenido,
            composer,
            updateChangedFlags(3073),
            predeterminados,
        )
    }
}
