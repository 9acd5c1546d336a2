package com.quadenix.stuner.app.pantallas;

/**
 * Carries a message; two errors are equal when their texts are equal.
 */
public final class BusquedaQr$Error extends BusquedaQr {
    public final String texto;

    /**
     * texto must not be null, because equals and hashCode dereference it.
     */
    public BusquedaQr$Error(String texto) {
        this.texto = texto;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BusquedaQr$Error)) {
            return false;
        }
        return this.texto.equals(((BusquedaQr$Error) other).texto);
    }

    public final int hashCode() {
        return this.texto.hashCode();
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Error(texto=");
        sb.append(this.texto);
        sb.append(")");
        return sb.toString();
    }
}
