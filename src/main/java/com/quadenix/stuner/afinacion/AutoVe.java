package com.quadenix.stuner.afinacion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.ArrayDeque;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

/**
 * Afinador asistido de la tabla VE.
 *
 * NUNCA mueve la tabla sola: acumula corrección (λ ponderado por tiempo) y
 * `propuesta` calcula los VE nuevos solo cuando los pides.
 */
public final class AutoVe {

    public final OpcionesAutoVe opciones;

    /** Acumulado para la propuesta: λ × permanencia por celda. */
    public final double[][] suma;

    /** Tiempo acumulado por celda (pesa cada corrección). */
    public final double[][] peso;

    /** Los VE con los que empezó la sesión: la propuesta se limita respecto a ellos. */
    public final double[][] inicial;

    /** Historia reciente de muestras. */
    public final ArrayDeque<MuestraVe> historia;

    /** Muestras esperando celda: {fila, columna, tiempo, λ × tiempo}. */
    public final ArrayList<double[]> pendientes;

    public int lecturasPendientes;

    public int utiles;

    public boolean quieta;

    public double desdeX;
    public double desdeY;

    public double afrVisto;

    public AutoVe(double[] rpm, double[] carga, double[][] tabla, OpcionesAutoVe opciones) {
        this.rpm = rpm;
        this.carga = carga;
        this.opciones = opciones;
        double[][] ini = new double[tabla.length][];
        for (int i = 0; i < tabla.length; i++) ini[i] = tabla[i].clone();
        this.ve = ini;
        double[][] base = new double[tabla.length][];
        for (int i = 0; i < tabla.length; i++) base[i] = tabla[i].clone();
        this.inicial = base;
        this.suma = new double[carga.length][rpm.length];
        this.peso = new double[carga.length][rpm.length];
        this.historia = new ArrayDeque<>();
        this.pendientes = new ArrayList<>();
        this.afrVisto = Double.NaN;
        this._descartes = new LinkedHashMap<>();
        // Rows follow carga and columns follow rpm, the same shape as suma and peso. A row whose
        // length differs from rpm is rejected here.
        if (tabla.length != carga.length) throw new IllegalArgumentException("La tabla no calza con sus ejes");
        for (double[] fila : tabla) if (fila.length != rpm.length) throw new IllegalArgumentException("La tabla no calza con sus ejes");
    }

    public final double[] rpm;
    public final double[] carga;

    /** Copia de trabajo de la tabla VE. */
    public final double[][] ve;

    /**
     * Diferencia entre la suma de los últimos k valores y la de los primeros k,
     * dividida entre k: cuánto se corrió el valor a lo largo de la historia.
     */
    public static <T> double estableDeriva(List<? extends T> h, int k, Function1<? super T, ? extends Number> f) {
        // If h holds fewer than 2k samples, the two windows overlap. The absolute value makes
        // their order irrelevant. A k of 0 gives NaN.
        double inicio = 0.0;
        for (T m : CollectionsKt.takeLast(h, k)) inicio += f.invoke(m).doubleValue();
        double fin = 0.0;
        for (T m2 : CollectionsKt.take(h, k)) fin += f.invoke(m2).doubleValue();
        return Math.abs(inicio - fin) / k;
    }

    /** Índice del último borde del eje que no supera x (0 si x queda en o antes del primero). */
    public static int indice(double[] eje, double x) {
        // Example with axis {500, 1000, 1500}: x = 1200 gives 1 and x = 2000 gives 2. An empty
        // axis throws.
        if (x <= ArraysKt.first(eje)) return 0;
        int i = 0;
        while (i < eje.length - 1) {
            if (x < eje[i + 1]) return i;
            i++;
        }
        return eje.length - 1;
    }

    /** (bin, frac) bilineal del eje para x. */
    public static kotlin.Pair<Integer, Double> posicion(double[] eje, double x) {
        // Example with axis {500, 1000, 1500}: x = 1250 gives (1, 0.5). Any x at or past 1500
        // gives (1, 1.0).
        if (eje.length == 1 || x <= ArraysKt.first(eje)) return new kotlin.Pair<>(0, 0.0);
        if (x >= ArraysKt.last(eje)) {
            int ult = eje.length - 2;
            Integer numbl = ult >= 0 ? ult : 0;
            return new kotlin.Pair<>(numbl, 1.0);
        }
        int i = indice(eje, x);
        double ancho = eje[i + 1] - eje[i];
        double frac = ancho > 0.0 ? (x - eje[i]) / ancho : 0.0;
        return new kotlin.Pair<>(Integer.valueOf(i), Double.valueOf(frac));
    }

    /** Lo mayor entre medio ancho del bin (1 si no tiene ancho) y el 4 % del eje. */
    public static double tolerancia(double[] eje, double x) {
        int i = indice(eje, x);
        // At the last edge, i + 1 is clamped, so the width is 0 and the fallback of 1 applies.
        // Example with {500, 1000, 1500, 2000}: x = 1200 gives max(250, 60) = 250.
        double ancho = eje[Math.min(i + 1, eje.length - 1)] - eje[i];
        double genTol;
        if (ancho > 0.0) {
            genTol = ancho;
        } else {
            genTol = 1.0;
        }
        return Math.max(genTol / 2.0, (ArraysKt.last(eje) - ArraysKt.first(eje)) * 0.04);
    }

    /**
     * Celdas con peso suficiente cuyo VE corregido por λ (limitado a ±10 %, al tope
     * total desde el inicial y a 0..255) cambia al menos medio punto.
     */
    public final ArrayList<CeldaVe> propuesta() {
        ArrayList<CeldaVe> out = new ArrayList<>();
        int t = 0;
        while (t < carga.length) {
            int r = 0;
            while (r < rpm.length) {
                double pes = peso[t][r];
                // Cells below pesoMin are skipped, which also keeps a zero peso from dividing.
                if (!(pes < opciones.pesoMin)) {
                    double v = ve[t][r];
                    double lam = suma[t][r] / pes;
                    double fuerza = RangesKt.coerceIn(lam, 0.9, 1.1);
                    // Example: v 80 with λ 1.05 gives 84 before the total cap. rint rounds halves
                    // to even, so 84.5 becomes 84.
                    double dest = Tope.topeTotal(Math.rint((v * fuerza) / 1.0) * 1.0, v, inicial[t][r]);
                    double cambio = RangesKt.coerceIn(dest, 0.0, 255.0);
                    if (Math.abs(cambio - v) >= 0.5) out.add(new CeldaVe(t, r, v, cambio, pes));
                }
                r += 1;
            }
            t += 1;
        }
        return out;
    }

    public final void sumar(int f, int r, double dt, double lam) {
        // A dt of 0.01 or less and indices outside the table are dropped silently. Storing λ × dt
        // makes suma / peso a time-weighted mean: dt 0.1 with λ 1.05 queues {f, r, 0.1, 0.105}.
        if (dt <= 0.01) return;
        if (f < 0 || f >= carga.length) return;
        if (r < 0 || r >= rpm.length) return;
        double[] tmp1 = {f, r, dt, lam * dt};
        pendientes.add(tmp1);
    }

    /** Cuántas muestras se descartaron por cada motivo. */
    public final LinkedHashMap<Descarte, Integer> _descartes;
}
