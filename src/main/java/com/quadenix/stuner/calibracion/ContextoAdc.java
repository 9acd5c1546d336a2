package com.quadenix.stuner.calibracion;

import com.quadenix.stuner.ini.ContextoExpresion;

/** Lo único que una expresión de un canal puede necesitar del calibrador: la cuenta del ADC. */
public final class ContextoAdc implements ContextoExpresion {
    public final int adc;

    public ContextoAdc(int adc) {
        this.adc = adc;
    }

    @Override
    public final Object valor(String nombre) {
        // Only "adcValue" resolves. Any other name yields null, and the count is returned as a
        // Double.
        return nombre.equals("adcValue") ? Double.valueOf(this.adc) : null;
    }
}
