/*
 * Draws a captured Svg into the DrawScope given to invoke, passing the captured long and map
 * straight to dibujar_bw27NRU and returning Unit.
 */
package com.quadenix.stuner.app.iconos;

import androidx.compose.ui.graphics.drawscope.DrawScope;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final /* synthetic */ class SvgKt$$ExternalSyntheticLambda4 implements Function1 {
    public final /* synthetic */ Svg f$0;
    public final /* synthetic */ long f$1;
    public final /* synthetic */ Map f$2;

    /**
     * Keeps the map reference as given, so changes made to that map later are seen by each draw.
     */
    public /* synthetic */ SvgKt$$ExternalSyntheticLambda4(Svg svg, long valor, Map map) {
        this.f$0 = svg;
        this.f$1 = valor;
        this.f$2 = map;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        long valor = this.f$1;
        Svg svg = this.f$0;
        Map map = this.f$2;
        DrawScope drawScope = (DrawScope) obj;
        svg.dibujar_bw27NRU(drawScope, valor, map);
        return Unit.INSTANCE;
    }
}
