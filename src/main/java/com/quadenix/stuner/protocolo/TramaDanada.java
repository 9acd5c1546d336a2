package com.quadenix.stuner.protocolo;

/** La ECU contestó una trama que no se pudo interpretar. */
public final class TramaDanada extends ErrorEcu {
    public TramaDanada(String mensaje) { this(mensaje, 6); }

    /**
     * Only bit 4 of banderas is read, and when it is set the error is not claro.
     */
    public TramaDanada(String mensaje, int banderas) {
        super(mensaje, banderas);
    }
}
