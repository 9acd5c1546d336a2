/*
 * Re-invokes the IconoCategoria_BOvivhY composable with the captured name, size, four colors and
 * modifier, taking the GapComposer from the first argument of invoke.
 */
package com.quadenix.stuner.app.iconos;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.tracing.Trace;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class SvgKt$$ExternalSyntheticLambda5 implements Function2 {
    public final /* synthetic */ String f$0;
    public final /* synthetic */ float f$1;
    public final /* synthetic */ long f$2;
    public final /* synthetic */ long f$3;
    public final /* synthetic */ long f$4;
    public final /* synthetic */ long f$5;
    public final /* synthetic */ Modifier f$6;

    /**
     * The four colors are forwarded in constructor order, color1 through color4, after the name
     * and size.
     */
    public /* synthetic */ SvgKt$$ExternalSyntheticLambda5(String nombre, float tamano, long color1, long color2, long color3, long color4, Modifier modifier, int changed) {
        this.f$0 = nombre;
        this.f$1 = tamano;
        this.f$2 = color1;
        this.f$3 = color2;
        this.f$4 = color3;
        this.f$5 = color4;
        this.f$6 = modifier;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        GapComposer gapComposer = (GapComposer) obj;
        // Flags come from the fixed constant 49 run through Updater.updateChangedFlags, so every
        // invocation passes the same value regardless of what was captured.
        int updateChangedFlags = Updater.updateChangedFlags(49);
        Trace.IconoCategoria_BOvivhY(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, gapComposer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
