package com.quadenix.stuner.afinacion;

import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.IntOffset;

import kotlin.jvm.functions.Function1;

/**
 * Funciones unidas: el tipo 0 dice si una muestra pendiente es de la celda
 * (primero, segundo); cualquier otro tipo da el IntOffset (primero, segundo).
 */
public final class AutoVeFuncion implements Function1 {
    public final int tipo;
    public final int primero;
    public final int segundo;

    public AutoVeFuncion(int primero, int segundo, int tipo) {
        this.tipo = tipo;
        this.primero = primero;
        this.segundo = segundo;
    }

    @Override
    public final Object invoke(Object o) {
        switch (tipo) {
            case 0: {
                double[] m = (double[]) o;
                // sumar stored row and column as doubles, and the int cast recovers them exactly.
                return (int) m[0] == primero && (int) m[1] == segundo;
            }
            default: {
                Density densidad = (Density) o;
                // primero goes in the high 32 bits. The mask stops a negative segundo from filling
                // them.
                return new IntOffset((long) primero << 32 | segundo & 0xffffffffL);
            }
        }
    }
}
