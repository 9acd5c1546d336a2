/*
 * Converts a pressure stored by the ECU into a shown value and back: shown = (stored − cero) ×
 * factor and stored = shown / factor + cero, so the two are inverses for a nonzero factor.
 * Conversion is active only when unidadVista is set; otherwise array mostrar passes values through
 * and decimales keeps its input. The static sets group ECU parameter names by kind of pressure.
 */
package com.quadenix.stuner.app.pantallas;

import com.quadenix.stuner.ecu.Ejes;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

public final class VistaPresion {
    public static final Set BAROMETRICAS;
    public static final Set CALIBRACION_EN_KPA;
    public static final Set DIFERENCIAS;
    public static final VistaPresion NINGUNA;
    public static final Set OTRAS;
    public final Function1<Double, Number> comoGuarda;
    public final double factor;
    public final double cero;
    public final int decimalesMinimos;
    public final boolean relativa;
    public final String unidadVista;

    static {
        // This is the identity view: factor 1, offset 0 and no unit, so getConvierte is false and
        // no note or equivalence is produced.
        NINGUNA = new VistaPresion(1.0d, 0.0d, null, 0, false);
        CALIBRACION_EN_KPA = SetsKt.setOf(new String[]{"mapMin", "mapMax", "baroMin", "baroMax", "EMAPMin", "EMAPMax"});
        BAROMETRICAS = SetsKt.setOf(new String[]{"baroFuelBins", "baro", "baroCorrection"});
        DIFERENCIAS = SetsKt.setOf(new String[]{"maeMinChange", "flexBoostAdj", "flexBoostCor"});
        OTRAS = SetsKt.setOf(new String[]{"fuelPressure_kpa", "oilPressure_kpa"});
    }

    public VistaPresion(double factor, double cero, String unidadVista, int decimalesMinimos, boolean relativa) {
        // By default the ECU keeps the value as given.
        this(factor, cero, unidadVista, decimalesMinimos, relativa, v -> v);
    }

    public VistaPresion(double factor, double cero, String unidadVista, int decimalesMinimos, boolean relativa, Function1<Double, Number> comoGuarda) {
        this.factor = factor;
        this.cero = cero;
        this.unidadVista = unidadVista;
        this.decimalesMinimos = decimalesMinimos;
        this.relativa = relativa;
        this.comoGuarda = comoGuarda;
    }

    /**
     * Example with cero 100 and factor 1: a shown 1.3 becomes 101.3 stored, and mostrar(101.3)
     * gives back 1.3.
     */
    public final double aEcu(double valor) {
        return (valor / this.factor) + this.cero;
    }

    /**
     * Only when converting, the requested precision is raised to decimalesMinimos and never
     * lowered; for example, 0 with a minimum of 1 gives 1.
     */
    public final int decimales(int decimales) {
        if (getConvierte()) {
            return Math.max(decimales, this.decimalesMinimos);
        }
        return decimales;
    }

    public final boolean getConvierte() {
        return this.unidadVista != null;
    }

    public final Function1<Double, String> getEquivalencia() {
        // A unit and the relativa flag are both required; otherwise null means no equivalence text
        // applies.
        if (getConvierte() && this.relativa) {
            // A shown relative value next to the absolute pressure the ECU keeps.
            return v -> "= " + Ejes.formatear(aEcu(v), 0) + " kPa";
        }
        return null;
    }

    public final String getNota() {
        if (!getConvierte() || !this.relativa) {
            return null;
        }
        // The note uses the same condition as getEquivalencia and names cero as the stored value
        // that a shown zero stands for.
        return "0 = " + Ejes.formatear(this.cero, 0) + " kPa, la presión de afuera";
    }

    public final double mostrar(double valor) {
        return (valor - this.cero) * this.factor;
    }

    /**
     * Without conversion, the caller's own array is returned; with conversion, a new array of the
     * same length holds each converted element.
     */
    public final double[] mostrar(double[] valores) {
        if (!getConvierte()) {
            return valores;
        }
        double[] convertidos = new double[valores.length];
        for (int i = 0; i < valores.length; i++) {
            convertidos[i] = mostrar(valores[i]);
        }
        return convertidos;
    }
}
