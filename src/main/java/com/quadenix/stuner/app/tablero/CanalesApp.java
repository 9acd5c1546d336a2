package com.quadenix.stuner.app.tablero;

import com.quadenix.stuner.ecu.DatosVivos;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/**
 * Canales derivados que la app calcula a partir de los valores leídos.
 * {@code @boost} = MAP menos la barométrica de la propia lectura.
 */
public abstract class CanalesApp {

    /** Canales derivados disponibles para el usuario. */
    public static final List todos = CollectionsKt.listOf(new String[]{"@boost", "@objetivoBoost"});

    /** Claves de canales quitadas. */
    public static final Set DEL_INI_QUITADOS = SetsKt.setOf(new String[]{"map_bar", "map_vacboost", "map_psi"});

    /**
     * Valor del canal menos la barométrica de la misma lectura (redondeada si está
     * entre 60 y 110). Devuelve null si falta el canal o la barométrica no es positiva.
     */
    public static Double diferencia(DatosVivos vivos, String claveMap) {
        // Values are read as Double, so the map must hold Double for every key read here.
        Double map = (Double) vivos.getValores().get(claveMap);
        if (map == null) {
            return null;
        }
        double mapV = map.doubleValue();
        LinkedHashMap linkedHashMap = vivos.getValores();
        Double d = (Double) linkedHashMap.get("baro");
        Number number = d;
        // A missing baro, or one that is zero, negative or NaN, yields null.
        if (number == null || !(number.doubleValue() > 0.0d)) {
            number = null;
        }
        if (number == null) {
            return null;
        }
        double baroV = number.doubleValue();
        // Only readings from 60 to 110 are rounded. For example, map 150 and baro 101.3 give 150 −
        // 101 = 49.0.
        if (60.0d <= baroV && baroV <= 110.0d) {
            baroV = Math.rint(baroV);
        }
        return Double.valueOf(mapV - baroV);
    }

    /**
     * A null vivos gives null before clave is used. Otherwise clave must not be null.
     */
    public static Double valor(DatosVivos vivos, String clave) {
        if (vivos != null) {
            if (clave.equals("@boost")) {
                return diferencia(vivos, "map");
            }
            LinkedHashMap linkedHashMap = vivos.getValores();
            if (clave.equals("@objetivoBoost")) {
                Double d = (Double) linkedHashMap.get("boostTarget");
                // A missing, zero or negative boostTarget yields null.
                if (!((d != null ? d.doubleValue() : 0.0d) <= 0.0d)) {
                    return diferencia(vivos, "boostTarget");
                }
            } else {
                Double d2 = (Double) linkedHashMap.get(clave);
                // Other keys pass through as stored, except that NaN becomes null.
                if (d2 != null && !Double.isNaN(d2.doubleValue())) {
                    return d2;
                }
            }
        }
        return null;
    }
}
