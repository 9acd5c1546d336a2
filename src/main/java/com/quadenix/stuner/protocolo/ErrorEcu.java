package com.quadenix.stuner.protocolo;

import java.io.IOException;

/**
 * Toda falla hablando con la ECU cae aquí.
 */
public class ErrorEcu extends Exception {
    public final boolean claro;

    /** Con el bit 4 de {@code banderas} el error no queda marcado como claro. */
    public ErrorEcu(String mensaje, int banderas) {
        super(mensaje, null);
        // 6 has bit 4 set, so subclasses that pass 6 are never claro.
        claro = (banderas & 4) == 0;
    }

    public ErrorEcu(String mensaje, IOException causa, boolean claro) {
        super(mensaje, causa);
        this.claro = claro;
    }
}
