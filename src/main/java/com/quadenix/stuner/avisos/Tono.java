/*
 * Immutable single tone of a sound sequence: frequency in hertz, length in milliseconds, and
 * whether SonidoNivel.muestras fades it out exponentially rather than with a linear ramp.
 */
package com.quadenix.stuner.avisos;

public final class Tono {
    public final int hz;
    /**
     * Converted to samples as ms*44100/1000 with integer division, so 1 ms becomes 44 samples.
     */
    public final int ms;
    public final boolean decae;

    public Tono(int hz, int ms, boolean decae) {
        this.hz = hz;
        this.ms = ms;
        this.decae = decae;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Tono) {
                Tono tono = (Tono) obj;
                if (this.hz == tono.hz && this.ms == tono.ms && this.decae == tono.decae) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.decae) + (Integer.hashCode(this.hz) * 31 + Integer.hashCode(this.ms)) * 31;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("Tono(hz=").append(this.hz).append(", ms=").append(this.ms).append(", decae=");
        builder.append(this.decae);
        builder.append(")");
        return builder.toString();
    }
}
