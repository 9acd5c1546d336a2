package com.quadenix.stuner.ecu;

public final class ResultadoCambio$Hecho extends ResultadoCambio {
    public static final ResultadoCambio$Hecho INSTANCE = new ResultadoCambio$Hecho();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ResultadoCambio$Hecho;
    }

    public final int hashCode() {
        // A fixed hash matches equals, under which all Hecho instances are equal.
        return 676516120;
    }

    public final String toString() {
        return "Hecho";
    }
}
