/*
 * Derives the engine's RPM limits from tune parameters read through caller-supplied lookups:
 * numero returns a number by constant name and tabla returns an array. hardCut picks either a
 * fixed hard limit or one interpolated from coolant temperature, and softCut picks a soft limit.
 * Each returns null when no positive limit applies. CONSTANTES names all six parameters the two
 * methods read.
 */
package com.quadenix.stuner.tablero;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

/**
 * Cortes por RPM, leídos de los parámetros del tune.
 */
public abstract class CortesRpm {
    
    public static final Set CONSTANTES = SetsKt.setOf(new String[]{"engineProtectType", "SoftRevLim", "hardRevMode",
            "hardRevLim", "coolantProtTemp", "coolantProtRPM"});
    
    /**
     * Modo 1: límite fijo. Modo 2: límite interpolado en la tabla según la temperatura del
     * refrigerante. Null si no hay corte activo o el límite no es positivo.
     */
    public static Double hardCut(Function1 numero, Function1 tabla, Double clt) {
        double modo = ((Number) numero.invoke("hardRevMode")).doubleValue();
        if (modo == 1.0) {
            Object limite = numero.invoke("hardRevLim");
            return (Double) (((Number) limite).doubleValue() > 0.0 ? limite : null);
        }
        // In mode 2, a null or NaN temperature makes the method return null. Any mode other than 1
        // or 2 also returns null.
        if (modo == 2.0 && clt != null) {
            if (Double.isNaN(clt.doubleValue())) {
                clt = null;
            }
            if (clt != null) {
                double temperatura = clt.doubleValue();
                double[] temperaturas = (double[]) tabla.invoke("coolantProtTemp");
                double[] rpms = (double[]) tabla.invoke("coolantProtRPM");
                // The two arrays are paired only up to the shorter length, and an empty pairing
                // gives no limit.
                int largo = Math.min(temperaturas.length, rpms.length);
                Double limite;
                interpolar: {
                    if (largo == 0) {
                        limite = null;
                    } else if (!(temperatura <= temperaturas[0])) {
                        for (int i = 1; i < largo; i++) {
                            double arriba = temperaturas[i];
                            if (temperatura <= arriba) {
                                int anterior = i - 1;
                                double abajo = temperaturas[anterior];
                                double tramo = arriba - abajo;
                                // A step whose temperature does not increase takes the upper RPM,
                                // which avoids dividing by zero.
                                if (tramo <= 0.0) {
                                    limite = rpms[i];
                                    break interpolar;
                                }
                                double rpmAbajo = rpms[anterior];
                                // This is linear interpolation between neighbouring points. For
                                // example, with temperatures [60, 90], RPMs [7000, 5000] and a clt
                                // of 75, the limit is (75-60)*(5000-7000)/30 + 7000 = 6000.
                                limite = (temperatura - abajo) * (rpms[i] - rpmAbajo) / tramo + rpmAbajo;
                                break interpolar;
                            }
                        }
                        // A temperature above the last table entry clamps to the last RPM.
                        limite = rpms[largo - 1];
                    } else {
                        // A temperature at or below the first entry clamps to the first RPM.
                        limite = rpms[0];
                    }
                }
                if (limite != null && limite.doubleValue() > 0.0) {
                    return limite;
                }
            }
        }
        return null;
    }
    
    public static Double softCut(Function1 numero) {
        double tipo = ((Number) numero.invoke("engineProtectType")).doubleValue();
        double limite = ((Number) numero.invoke("SoftRevLim")).doubleValue();
        // Only protection types 1 and 3 enable the soft cut. Any other type returns null even when
        // SoftRevLim is positive.
        if ((tipo == 1.0 || tipo == 3.0) && limite > 0.0) {
            return limite;
        }
        return null;
    }
}
