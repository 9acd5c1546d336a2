package com.quadenix.stuner.protocolo;

import java.io.IOException;

/**
 * Se cerró la conexión con la ECU.
 */
public final class EnlaceCerrado extends ErrorEcu {
    public EnlaceCerrado() { this(null, 1); }

    public EnlaceCerrado(String mensaje) { this(mensaje, 0); }

    /** Con el bit 1 de {@code banderas} se usa el mensaje predeterminado. */
    public EnlaceCerrado(String mensaje, int banderas) {
        super((banderas & 1) != 0 ? "Se cerró la conexión con la ECU" : mensaje, null, true);
    }

    /**
     * Here the caller chooses claro. The flags constructor always marks it claro.
     */
    public EnlaceCerrado(String mensaje, IOException causa, boolean claro) {
        super(mensaje, causa, claro);
    }
}
