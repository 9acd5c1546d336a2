/*
 * Re-runs the IconoLinea_Ou1YvPQ composable with the arguments captured at construction, taking
 * the GapComposer from the first argument of invoke and ignoring the second.
 */
package com.quadenix.stuner.app.iconos;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.tracing.Trace;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class SvgKt$$ExternalSyntheticLambda1 implements Function2 {
    public final /* synthetic */ String f$0;
    public final /* synthetic */ float f$1;
    public final /* synthetic */ long f$2;
    public final /* synthetic */ Modifier f$3;
    public final /* synthetic */ float f$4;
    public final /* synthetic */ int f$5;
    public final /* synthetic */ int f$6;

    /**
     * Holds the seven call arguments in the same order they are forwarded; defaults goes through
     * unchanged.
     */
    public /* synthetic */ SvgKt$$ExternalSyntheticLambda1(String nombre, float grosor, long color, Modifier modifier, float tamano, int changed, int defaults) {
        this.f$0 = nombre;
        this.f$1 = grosor;
        this.f$2 = color;
        this.f$3 = modifier;
        this.f$4 = tamano;
        this.f$5 = changed;
        this.f$6 = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        GapComposer gapComposer = (GapComposer) obj;
        // Sets bit 0 of the captured changed flags before Updater.updateChangedFlags, so the call
        // gets that bit whatever value was captured.
        int updateChangedFlags = Updater.updateChangedFlags(this.f$5 | 1);
        Trace.IconoLinea_Ou1YvPQ(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, gapComposer, updateChangedFlags, this.f$6);
        return Unit.INSTANCE;
    }
}
