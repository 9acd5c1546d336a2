package com.quadenix.stuner.app.pantallas;

/**
 * Stateless singleton: every instance equals INSTANCE and hashes to the same constant.
 */
public final class BusquedaQr$NoEsta extends BusquedaQr {
    public static final BusquedaQr$NoEsta INSTANCE = new BusquedaQr$NoEsta();

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof BusquedaQr$NoEsta);
    }

    public final int hashCode() {
        return 1577518452;
    }

    public final String toString() {
        return "NoEsta";
    }
}
