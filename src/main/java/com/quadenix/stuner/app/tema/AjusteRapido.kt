package com.quadenix.stuner.app.tema

import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.text.modifiers.TextAutoSizeLayoutScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit

/**
 * Auto-ajustador con la misma firma que el nativo, pero más rápido en el caso
 * común: hace UNA pasada de layout al tamaño máximo y, solo si no cabe, delega
 * en el escalonado nativo, que achica igual.
 *
 * The same values build the step-based delegate, so the two always share one range.
 * escalonado is left out of equals because it is built from the three compared sizes.
 */
data class AjusteRapido(val minimo: TextUnit, val maximo: TextUnit, val paso: TextUnit) : TextAutoSize {
    val escalonado: TextAutoSize = TextAutoSize.StepBased(minimo, maximo, paso)

    /**
     * When the text fits at maximo, a single layout pass is enough. When it overflows, that pass
     * is thrown away and the delegate lays out again, so this case costs one pass more than the
     * delegate alone.
     */
    override fun TextAutoSizeLayoutScope.getFontSize(constraints: Constraints, text: AnnotatedString): TextUnit {
        // Camino feliz: al tamaño máximo cabe → se usa tal cual (una pasada).
        if (!performLayout(constraints, text, this@AjusteRapido.maximo).hasVisualOverflow) {
            return this@AjusteRapido.maximo
        }
        // No cabe → delegar al escalonado nativo, que conserva la selección exacta.
        return with(escalonado) { getFontSize(constraints, text) }
    }
}
