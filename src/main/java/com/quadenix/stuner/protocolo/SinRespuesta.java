/*
 * Error for an ECU that does not answer. Both constructors without explicit flags pass 6, which
 * leaves claro false.
 */
package com.quadenix.stuner.protocolo;

public final class SinRespuesta extends ErrorEcu {
    public SinRespuesta() {
        super("La ECU no responde", 6);
    }

    public SinRespuesta(String mensaje) { this(mensaje, 6); }

    /**
     * Flags go straight to ErrorEcu, where only bit 4 decides claro.
     */
    public SinRespuesta(String mensaje, int banderas) {
        super(mensaje, banderas);
    }
}
