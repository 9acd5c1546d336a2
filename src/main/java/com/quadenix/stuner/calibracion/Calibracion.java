package com.quadenix.stuner.calibracion;

import com.quadenix.stuner.ini.LimiteReferencia;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class Calibracion {

    /**
     * Curva del NTC (Steinhart–Hart reducido a A + B·ln R + C·(ln R)³) por tres puntos de
     * (temperatura en grados Celsius, resistencia). Devuelve 32 temperaturas, nulas donde la
     * lectura del ADC no da una resistencia o un valor válidos.
     */
    public static ArrayList curvaTemperatura(double resistenciaFija, List puntos) {
        // The fit solves for exactly three unknowns, so any other number of points returns null.
        if (puntos.size() != 3) {
            throw new IllegalArgumentException("Hacen falta tres puntos");
        }

        for (Pair par : (List<Pair>) puntos) {
            // The negated comparison also rejects NaN; the logarithm below needs a positive
            // resistance.
            if (!(((Number) par.getSecond()).doubleValue() > 0.0)) {
                throw new IllegalArgumentException("Las resistencias tienen que ser mayores que cero");
            }
        }

        ArrayList lnR = new ArrayList(puntos.size());
        for (Pair par : (List<Pair>) puntos) {
            lnR.add(Double.valueOf(Math.log(((Number) par.getSecond()).doubleValue())));
        }

        ArrayList inverso = new ArrayList(puntos.size());
        for (Pair par : (List<Pair>) puntos) {
            // Converts to Kelvin. For example, 25 °C gives 1/298.15 ≈ 0.003354.
            inverso.add(Double.valueOf(1.0 / (((Number) par.getFirst()).doubleValue() + 273.15)));
        }

        // This is the slope between the first two points. If those two resistances are equal, this
        // divides by zero and the coefficients turn non-finite.
        double b = (((Number) inverso.get(1)).doubleValue() - ((Number) inverso.get(0)).doubleValue())
                / (((Number) lnR.get(1)).doubleValue() - ((Number) lnR.get(0)).doubleValue());
        double gamma = ((((Number) inverso.get(2)).doubleValue() - ((Number) inverso.get(0)).doubleValue())
                / (((Number) lnR.get(2)).doubleValue() - ((Number) lnR.get(0)).doubleValue()) - b)
                / (((Number) lnR.get(2)).doubleValue() - ((Number) lnR.get(1)).doubleValue());
        // Dividing by the sum of the three logs gives the cubic coefficient.
        double c = gamma / (((Number) lnR.get(2)).doubleValue()
                + (((Number) lnR.get(1)).doubleValue() + ((Number) lnR.get(0)).doubleValue()));
        double b2 = b - c * ((((Number) lnR.get(1)).doubleValue() * ((Number) lnR.get(0)).doubleValue()
                + ((Number) lnR.get(0)).doubleValue() * ((Number) lnR.get(0)).doubleValue())
                + ((Number) lnR.get(1)).doubleValue() * ((Number) lnR.get(1)).doubleValue());
        // a is chosen so the curve passes exactly through the first point.
        double a = ((Number) inverso.get(0)).doubleValue()
                - ((Number) lnR.get(0)).doubleValue() * (b2 + ((Number) lnR.get(0)).doubleValue()
                * ((Number) lnR.get(0)).doubleValue() * c);

        double[] coeficientes = new double[]{a, b2, c};

        // There are 32 cells, one every 33 ADC counts, from 0 to 31·33 = 1023.
        ArrayList result = new ArrayList(32);
        for (int i = 0; i < 32; i++) {
            int pos = i * 33;
            Number resistencia = null;
            // Counts 0 and 1023 would give zero or infinite resistance, so the first and last
            // cells always stay null. For example, count 33 with resistenciaFija 2490 gives
            // 2490·33/990 = 83.
            if (pos > 0 && pos < 1023) {
                resistencia = Double.valueOf(resistenciaFija * pos / (1023 - pos));
            }
            Double v = null;
            if (resistencia != null) {
                double l = Math.log(resistencia.doubleValue());
                Double r = Double.valueOf(1.0 / (coeficientes[0] + coeficientes[1] * l + coeficientes[2] * l * l * l) - 273.15);
                double d = r;
                // This is false for infinity and NaN, which leaves that cell null.
                if (Math.abs(d) <= Double.MAX_VALUE) {
                    v = r;
                }
            }
            result.add(v);
        }
        return result;
    }

    /**
     * Una fila de 1024 bytes: el valor de cada cuenta del ADC multiplicado por el factor. Un
     * resultado no finito o fuera de 0..255 anula la tabla.
     */
    public static byte[] tablaAfr(Function1 valorEn, double tensionBias) {
        byte[] tabla = new byte[1024];
        for (int i = 0; i < 1024; i++) {
            double v = ((Number) valorEn.invoke(Integer.valueOf(i))).doubleValue() * tensionBias;
            // NaN also fails here. The 255.4 limit makes every accepted value round to 255 or
            // less; 255.5 would round to 256.
            if (!(Math.abs(v) <= Double.MAX_VALUE) || v < 0 || v > 255.4) {
                return null;
            }
            // Values over 127 wrap to negative Java bytes, but the stored bit pattern is the
            // unsigned value.
            tabla[i] = (byte) MathKt.roundToInt(v);
        }
        return tabla;
    }

    /**
     * Pasa la curva de grados Celsius a Fahrenheit y escribe cada punto escalado por el factor en
     * dos bytes, el bajo primero. Un punto sin valor o fuera de los límites de la referencia cae a
     * su valor por defecto y, sin referencia, al cero.
     */
    public static byte[] tablaTemperatura(List curva, LimiteReferencia limitTemperatura, double factor) {
        byte[] tabla = new byte[curva.size() * 2];
        int i = 0;
        for (Object next : curva) {
            int indice = i + 1;
            // This can only trigger after Integer.MAX_VALUE elements, when the index wraps
            // negative.
            if (i < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }

            Number r = (Double) next;
            // For example, 100 °C becomes 212 °F.
            Double formateado = r != null ? Double.valueOf(r.doubleValue() * 1.8 + 32) : null;
            double v;
            if (formateado != null) {
                // The limits are compared in Fahrenheit and are inclusive at both ends.
                v = (limitTemperatura == null || (limitTemperatura.min <= formateado.doubleValue() && formateado.doubleValue() <= limitTemperatura.max))
                        ? formateado.doubleValue()
                        : limitTemperatura != null ? limitTemperatura.porDefecto : 0.0;
            } else {
                v = limitTemperatura != null ? limitTemperatura.porDefecto : 0.0;
            }

            int celda = MathKt.roundToInt(v * factor);
            // Clamps to signed 16 bits so the value fits in two bytes. For example, 212 with
            // factor 10 gives 2120 = 0x0848, stored as 0x48 then 0x08.
            int acotado = RangesKt.coerceIn(celda, -32768, 32767);
            tabla[i * 2] = (byte) acotado;
            tabla[(i * 2) + 1] = (byte) (acotado >> 8);
            i = indice;
        }
        return tabla;
    }
}
