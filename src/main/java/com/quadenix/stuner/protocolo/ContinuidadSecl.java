package com.quadenix.stuner.protocolo;

/**
 * Verifica que el contador de cada trama avance de forma continua respecto
 * a la última trama aceptada. Tras dos rechazos seguidos también se acepta
 * una trama que continúa a la anterior recibida.
 */
public final class ContinuidadSecl {
    public final int posicion;
    public int aceptado;
    public long msAceptado;
    public int previo;
    public long msPrevio;
    public int rechazadas;

    /** @param posicion byte que trae el contador. */
    public ContinuidadSecl(int posicion) {
        this.posicion = posicion;
        // -1 means no frame has been accepted yet, so the first frame always passes.
        previo = -1;
        aceptado = previo;
    }

    /** @param msAceptado reloj local al recibir esta trama. */
    public boolean aceptar(byte[] trama, long msAceptado) {
        int contador = trama[posicion] & 0xFF;
        boolean contigua = aceptado < 0
                || seguido(contador, aceptado, msAceptado - this.msAceptado)
                || (rechazadas >= 2
                        && seguido(contador, previo, msAceptado - msPrevio));
        if (contigua) {
            aceptado = contador;
            this.msAceptado = msAceptado;
            rechazadas = 0;
        } else {
            rechazadas++;
        }
        // Updated even when a frame is rejected, so after two rejections a frame continuing the
        // rejected ones can resync.
        previo = contador;
        msPrevio = msAceptado;
        return contigua;
    }

    public static boolean seguido(int contador, int anterior, long msPasados) {
        // Tras más de 200 segundos ya no se juzga la continuidad.
        if (msPasados > 200_000) return true;
        // The byte mask handles wraparound: counter 1 after 255 counts as 2 steps.
        int pasadas = (contador - anterior) & 0xFF;
        // Se tolera un avance por segundo transcurrido, más dos.
        long msEsperados = msPasados / 1000 + 2;
        return pasadas <= msEsperados;
    }
}
