package com.quadenix.stuner.ecu;

public final class ResultadoCambio$SinCambio extends ResultadoCambio {
    public static final ResultadoCambio$SinCambio INSTANCE = new ResultadoCambio$SinCambio();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ResultadoCambio$SinCambio;
    }

    public final int hashCode() {
        // A fixed hash matches equals, under which every SinCambio instance is equal to any other.
        return 913898204;
    }

    public final String toString() {
        return "SinCambio";
    }
}
