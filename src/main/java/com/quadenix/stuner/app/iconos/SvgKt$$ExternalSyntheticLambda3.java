/*
 * Re-invokes one of three composables with the captured Modifier and the GapComposer taken from
 * the first argument: selector 0 calls Trace.DibujoSvg, 1 calls BoxKt.Box, and any other value
 * calls AperturaKt.BarridoConectando. Each branch passes its own fixed flag constant through
 * Updater.updateChangedFlags.
 */
package com.quadenix.stuner.app.iconos;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.tracing.Trace;

import com.quadenix.stuner.app.pantallas.AperturaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class SvgKt$$ExternalSyntheticLambda3 implements Function2 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Modifier f$1;

    public /* synthetic */ SvgKt$$ExternalSyntheticLambda3(Modifier modifier, int changed, int classId) {
        this.$r8$classId = classId;
        this.f$1 = modifier;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.$r8$classId;
        Unit unit = Unit.INSTANCE;
        Modifier modifier = this.f$1;
        GapComposer gapComposer = (GapComposer) obj;
        ((Integer) obj2).getClass();
        // The second argument must be a non-null Integer, since the cast and getClass() call just
        // above throw otherwise.
        switch (i) {
            case 0:
                Trace.DibujoSvg(modifier, gapComposer, Updater.updateChangedFlags(55));
                return unit;
            case 1:
                BoxKt.Box(modifier, gapComposer, Updater.updateChangedFlags(1));
                return unit;
            default:
                AperturaKt.BarridoConectando(modifier, gapComposer, Updater.updateChangedFlags(7));
                return unit;
        }
    }
}
