package com.quadenix.stuner.app.tema;

import androidx.compose.foundation.text.AutoSizeStepBased;
import androidx.compose.foundation.text.TextAutoSize;
import androidx.compose.foundation.text.modifiers.MultiParagraphLayoutCache$TextAutoSizeLayoutScopeImpl;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.unit.TextUnit;

/**
 * Auto-ajustador con la misma firma que el nativo, pero más rápido en el caso
 * común: hace UNA pasada de layout al tamaño máximo y, solo si no cabe, delega
 * en el escalonado nativo, que achica igual.
 */
public final class AjusteRapido implements TextAutoSize {
    public final long minimo;
    public final long maximo;
    public final long paso;
    public final AutoSizeStepBased escalonado;

    /**
     * All three values are TextUnit-packed longs. The same values build the step-based delegate,
     * so the two always share one range.
     */
    public AjusteRapido(long minimo, long maximo, long paso) {
        this.minimo = minimo;
        this.maximo = maximo;
        this.paso = paso;
        this.escalonado = new AutoSizeStepBased(minimo, maximo, paso);
    }

    /**
     * When the text fits at maximo, a single layout pass is enough. When it overflows, that pass
     * is thrown away and the delegate lays out again, so this case costs one pass more than the
     * delegate alone.
     */
    @Override
    public long getFontSize_Ci0_558(MultiParagraphLayoutCache$TextAutoSizeLayoutScopeImpl scope, long constraints, AnnotatedString text) {
        // Camino feliz: al tamaño máximo cabe → se usa tal cual (una pasada).
        if (!scope.performLayout_5ZSfY2I(constraints, this.maximo).getHasVisualOverflow()) {
            return this.maximo;
        }
        // No cabe → delegar al escalonado nativo, que conserva la selección exacta.
        return this.escalonado.getFontSize_Ci0_558(scope, constraints, text);
    }

    /**
     * escalonado is left out because it is built from the three compared sizes. hashCode covers
     * the same three fields, so keep both in step.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AjusteRapido)) {
            return false;
        }
        AjusteRapido ajusteRapido = (AjusteRapido) obj;
        return TextUnit.equals_impl0(this.minimo, ajusteRapido.minimo) && TextUnit.equals_impl0(this.maximo, ajusteRapido.maximo) && TextUnit.equals_impl0(this.paso, ajusteRapido.paso);
    }

    public int hashCode() {
        return (((Long.hashCode(this.minimo) * 31) + Long.hashCode(this.maximo)) * 31) + Long.hashCode(this.paso);
    }

    public String toString() {
        return "AjusteRapido(minimo=" + ((Object) TextUnit.toString_impl(this.minimo)) + ", maximo=" + ((Object) TextUnit.toString_impl(this.maximo)) + ", paso=" + ((Object) TextUnit.toString_impl(this.paso)) + ")";
    }
}
