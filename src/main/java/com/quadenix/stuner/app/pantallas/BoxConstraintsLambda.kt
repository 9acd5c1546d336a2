/*
 * Composable content taking activo and accion. It records whether each argument changed, then
 * either skips its group or draws a full-width BoxWithConstraints padded 14 dp horizontally and 4
 * dp vertically. Its content is a remembered BoxContenidoLambda built from activo, the captured
 * state, the four blocks and accion.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Modifier

class BoxConstraintsLambda(
    private val state: MutableState<Boolean>,
    private val primerBloque: ComposableLambdaImpl,
    private val segundoBloque: ComposableLambdaImpl,
    private val tercerBloque: ComposableLambdaImpl,
    private val cuartoBloque: ComposableLambdaImpl,
) : (Boolean, () -> Unit, GapComposer, Int) -> Unit {
    override fun invoke(activo: Boolean, accion: () -> Unit, composer: GapComposer, changed: Int) {
        var flags = changed
        // Bits 2/4 mark activo unchanged/changed and bits 16/32 do the same for accion; each is
        // computed only when the caller left that slot unknown. Example: changed 0, a new activo
        // and the same accion instance give 4 or 16 = 20.
        if ((flags and 6) == 0) {
            flags = flags or (if (composer.changed(activo)) 4 else 2)
        }
        if ((flags and 48) == 0) {
            flags = flags or (if (composer.changedInstance(accion)) 32 else 16)
        }
        // With flags 20, 20 and 147 is 16, not 146, so the body runs; the first argument is false
        // only when the masked flags equal exactly 146.
        if (composer.shouldExecute((flags and 147) != 146, flags and 1)) {
            OffsetKt.BoxWithConstraints(
                OffsetKt.padding_VpY3zN4(
                    SizeKt.fillMaxWidth(Modifier.Companion, 1.0f),
                    14.0f,
                    4.0f
                ),
                null,
                Expect_jvmKt.rememberComposableLambda(
                    2076810356,
                    BoxContenidoLambda(activo, state, primerBloque, segundoBloque, accion, tercerBloque, cuartoBloque),
                    composer
                ),
                composer, 3078, 6
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
