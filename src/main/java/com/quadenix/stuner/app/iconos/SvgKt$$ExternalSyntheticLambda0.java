/*
 * Draws a captured Svg into the DrawScope given to invoke, passing the captured long and an empty
 * map to dibujar_bw27NRU, and returns Unit. The selector stored at construction picks a switch
 * branch, but every branch makes the same call, so the drawing does not depend on it.
 */
package com.quadenix.stuner.app.iconos;

import androidx.compose.ui.graphics.drawscope.DrawScope;

import java.util.HashMap;

import kotlin.Unit;
import java.util.Collections;
import java.util.Map;
import kotlin.jvm.functions.Function1;

public final /* synthetic */ class SvgKt$$ExternalSyntheticLambda0 implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Svg f$0;
    public final /* synthetic */ long f$1;

    public /* synthetic */ SvgKt$$ExternalSyntheticLambda0(Svg svg, long valor, int i) {
        this.$r8$classId = i;
        this.f$0 = svg;
        this.f$1 = valor;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.$r8$classId;
        Unit unit = Unit.INSTANCE;
        // Collections.emptyMap is immutable, so dibujar_bw27NRU receives a map with no entries on
        // every invocation.
        Map emptyMap = Collections.emptyMap();
        long valor = this.f$1;
        Svg svg = this.f$0;
        // The argument must be a DrawScope; anything else throws ClassCastException here.
        DrawScope drawScope = (DrawScope) obj;
        switch (i) {
            case 0: {
                HashMap cache = Svg.cache;
                svg.dibujar_bw27NRU(drawScope, valor, emptyMap);
                return unit;
            }
            case 1: {
                HashMap cache = Svg.cache;
                svg.dibujar_bw27NRU(drawScope, valor, emptyMap);
                return unit;
            }
            case 2: {
                HashMap cache = Svg.cache;
                svg.dibujar_bw27NRU(drawScope, valor, emptyMap);
                return unit;
            }
            default: {
                HashMap cache = Svg.cache;
                svg.dibujar_bw27NRU(drawScope, valor, emptyMap);
                return unit;
            }
        }
    }
}
