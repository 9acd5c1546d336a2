package com.quadenix.stuner.afinacion;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;

/**
 * Afinador asistido de la curva de calentamiento (WUE).
 *
 * No escribe la curva sola: acumula corrección (λ ponderado por tiempo de
 * permanencia) y `propuesta` la calcula solo cuando se pide.
 */
public final class AutoWue {

    /** Temperaturas del eje de la curva. */
    public final double[] temperaturas;

    /** Copia de trabajo de la curva WUE. */
    public final double[] wue;

    /** Ajuste objetivo por punto. */
    public final double[] ajusteObjetivo;

    /** Los valores con los que empezó la sesión: la propuesta se limita respecto a ellos. */
    public final double[] inicial;

    /** Acumulado para la propuesta: λ × permanencia por celda. */
    public final double[] suma;

    /** Tiempo acumulado por celda (pesa cada corrección). */
    public final double[] peso;

    /** Muestras esperando celda. */
    public final ArrayList<double[]> pendientes;

    public int lecturasPendientes;

    public int utiles;

    public boolean quieta;

    public double desde;
    public double afrVisto;

    /** Cuántas muestras se descartaron por cada motivo. */
    public final LinkedHashMap<DescarteWue, Integer> _descartes;

    public AutoWue(double[] temperaturas, double[] wue, double[] ajusteObjetivo) {
        this.temperaturas = temperaturas;
        this.ajusteObjetivo = ajusteObjetivo;
        double[] tmp = new double[wue.length];
        System.arraycopy(wue, 0, tmp, 0, wue.length);
        this.wue = tmp;
        double[] tmp2 = new double[wue.length];
        System.arraycopy(wue, 0, tmp2, 0, wue.length);
        this.inicial = tmp2;
        this.suma = new double[temperaturas.length];
        this.peso = new double[temperaturas.length];
        this.pendientes = new ArrayList<>();
        this.afrVisto = Double.NaN;
        this._descartes = new LinkedHashMap<>();
        // At least two temperatures are required because posicion returns length - 2 as the bin.
        if (temperaturas.length < 2
                || wue.length != temperaturas.length
                || ajusteObjetivo.length != temperaturas.length) {
            throw new IllegalArgumentException("La curva no calza con sus temperaturas");
        }
    }

    /** (bin, fracción) de la temperatura en el eje. */
    public final kotlin.Pair<Integer, Double> posicion(double temp) {
        double min = ArraysKt.first(this.temperaturas);
        if (temp <= min) return new kotlin.Pair<>(0, Double.valueOf(0.0));
        if (temp >= ArraysKt.last(this.temperaturas)) {
            return new kotlin.Pair<>(this.temperaturas.length - 2, Double.valueOf(1.0));
        }
        // Example with temperatures {-10, 20, 60}: 40 gives (1, 0.5). Equal neighbouring
        // temperatures give frac 0 instead of dividing by zero.
        int i = 0;
        while (i < this.temperaturas.length - 1) {
            int sig = i + 1;
            if (temp < this.temperaturas[sig]) {
                double ancho = this.temperaturas[sig] - this.temperaturas[i];
                double frac = ancho > 0.0 ? (temp - this.temperaturas[i]) / ancho : 0.0;
                return new kotlin.Pair<>(i, Double.valueOf(frac));
            } else {
                i++;
            }
        }
        return new kotlin.Pair<>(this.temperaturas.length - 2, Double.valueOf(1.0));
    }

    /**
     * Puntos (menos el último) con peso suficiente cuyo valor corregido por λ
     * (limitado a ±10 %, al tope total desde el inicial y a 100..255) cambia al
     * menos medio punto.
     */
    public final ArrayList<PuntoWue> propuesta() {
        ArrayList<PuntoWue> out = new ArrayList<>();
        int i = 0;
        int last = this.temperaturas.length - 1;
        // The last point is never proposed. A weight below 5 is skipped, which also avoids
        // dividing by zero.
        while (i < last) {
            double pes = this.peso[i];
            if (!(pes < 5.0)) {
                double valor = this.wue[i];
                double corregido = RangesKt.coerceIn(this.suma[i] / pes, 0.9, 1.1);
                // Example: 150 with λ 1.04 rounds to 156 before the total cap. The result is then
                // held to 100..255.
                double destino = Tope.topeTotal(Math.rint(corregido * valor), valor, this.inicial[i]);
                double cambio = RangesKt.coerceIn(destino, 100.0, 255.0);
                if (Math.abs(cambio - valor) >= 0.5) {
                    out.add(new PuntoWue(i, this.temperaturas[i], valor, cambio, pes));
                }
            }
            i++;
        }
        return out;
    }
}
