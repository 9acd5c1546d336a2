package com.quadenix.stuner.app.pantallas;

/**
 * Stateless singleton. Equality is by type, so any instance equals INSTANCE.
 */
public final class BusquedaQr$Buscando extends BusquedaQr {
    public static final BusquedaQr$Buscando INSTANCE = new BusquedaQr$Buscando();

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof BusquedaQr$Buscando);
    }

    public final int hashCode() {
        return -1530408877;
    }

    public final String toString() {
        return "Buscando";
    }
}
