/*
 * Turns an ADC count into a value: the count becomes volts on a 0 to 5 V scale over 1023 steps,
 * has offset subtracted, is multiplied by ganancia, then has base added.
 */
package com.quadenix.stuner.calibracion;

import kotlin.jvm.functions.Function1;

public final class ConversorAdc implements Function1<Integer, Double> {
    public final double base;
    public final double offset;
    public final double ganancia;

    public ConversorAdc(double base, double offset, double ganancia) {
        this.base = base;
        this.offset = offset;
        this.ganancia = ganancia;
    }

    @Override
    public final Double invoke(Integer obj) {
        int i = obj.intValue();
        // For example, count 1023 gives 5.0 V, and with offset 0.5, gain 2 and base 10 the result
        // is (5 - 0.5) * 2 + 10 = 19.
        return ((((i * 5.0) / 1023.0) - this.offset) * this.ganancia) + this.base;
    }
}
