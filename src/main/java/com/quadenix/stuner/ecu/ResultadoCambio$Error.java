package com.quadenix.stuner.ecu;

public final class ResultadoCambio$Error extends ResultadoCambio {
    public final String mensaje;

    public ResultadoCambio$Error(String mensaje) {
        this.mensaje = mensaje;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ResultadoCambio$Error)) {
                return false;
            }
            // mensaje must not be null. equals and hashCode dereference it and would throw
            // NullPointerException.
            return this.mensaje.equals(((ResultadoCambio$Error) obj).mensaje);
        }
        return true;
    }

    public final int hashCode() {
        return this.mensaje.hashCode();
    }

    public final String toString() {
        return "Error(mensaje=" + this.mensaje + ")";
    }
}
