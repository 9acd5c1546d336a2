package com.quadenix.stuner.ecu;

public final class ResultadoCambio$Bloqueado extends ResultadoCambio {
    public final Bloqueo bloqueo;

    public ResultadoCambio$Bloqueado(Bloqueo bloqueo) {
        this.bloqueo = bloqueo;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ResultadoCambio$Bloqueado)) {
                return false;
            }
            // bloqueo must not be null. equals and hashCode call it directly and would throw
            // NullPointerException.
            return this.bloqueo.equals(((ResultadoCambio$Bloqueado) obj).bloqueo);
        }
        return true;
    }

    public final int hashCode() {
        return this.bloqueo.hashCode();
    }

    public final String toString() {
        return "Bloqueado(bloqueo=" + this.bloqueo + ")";
    }
}
