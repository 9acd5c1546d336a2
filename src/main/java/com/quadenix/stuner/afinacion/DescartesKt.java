package com.quadenix.stuner.afinacion;

import androidx.compose.ui.text.SaversKt$$ExternalSyntheticLambda4;

import com.quadenix.stuner.app.AppKt$$ExternalSyntheticLambda5;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt__MapsKt;

public abstract class DescartesKt {

    /** Los filtros del ajuste automático, por su nombre en la configuración. */
    public static final Map NOMBRES_FILTROS = MapsKt__MapsKt.mapOf(
            new Pair("minCltFilter", new SaversKt$$ExternalSyntheticLambda4(29)),
            new Pair("accelFilter", new AppKt$$ExternalSyntheticLambda5(1)),
            new Pair("aseFilter", new AppKt$$ExternalSyntheticLambda5(2)),
            new Pair("overrunFilter", new AppKt$$ExternalSyntheticLambda5(3)),
            new Pair("maxTPS", new AppKt$$ExternalSyntheticLambda5(4)),
            new Pair("minRPM", new AppKt$$ExternalSyntheticLambda5(5))
    );

    /** Suma las cuentas de cada motivo por su texto, en el orden en que aparecen. */
    public static final LinkedHashMap porTexto(Map filtros) {
        // Keys must be Descarte and values Number, or the casts throw. Each text keeps the
        // position of its first occurrence, and an empty map gives an empty result.
        LinkedHashMap out = new LinkedHashMap();
        for (Object entry : filtros.entrySet()) {
            Descarte k = (Descarte) ((Map.Entry) entry).getKey();
            int v = ((Number) ((Map.Entry) entry).getValue()).intValue();
            String t = k.getTexto();
            Integer n = (Integer) out.get(k.getTexto());
            // Example: DescarteVe.CORTE = 2 and DescarteWue.CORTE = 3 give "Corte de inyección" =
            // 5.
            out.put(t, Integer.valueOf(v + (n != null ? n.intValue() : 0)));
        }
        return out;
    }
}
