package com.quadenix.stuner.cuenta;

public final class ResultadoCuenta$Hecho extends ResultadoCuenta {
    /**
     * A shared instance. Since equals accepts any Hecho, callers need not compare by identity.
     */
    public static final ResultadoCuenta$Hecho INSTANCE = new ResultadoCuenta$Hecho();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof ResultadoCuenta$Hecho);
    }

    @Override
    public final int hashCode() {
        // A fixed hash is consistent because all instances are equal.
        return 1403424744;
    }

    @Override
    public final String toString() {
        return "Hecho";
    }
}
