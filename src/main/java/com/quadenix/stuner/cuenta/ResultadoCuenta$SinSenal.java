package com.quadenix.stuner.cuenta;

public final class ResultadoCuenta$SinSenal extends ResultadoCuenta {
    /**
     * A shared instance. Since equals accepts any SinSenal, callers need not compare by identity.
     */
    public static final ResultadoCuenta$SinSenal INSTANCE = new ResultadoCuenta$SinSenal();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof ResultadoCuenta$SinSenal);
    }

    @Override
    public final int hashCode() {
        // A constant hash keeps every equal SinSenal in the same bucket.
        return -538648492;
    }

    @Override
    public final String toString() {
        return "SinSenal";
    }
}
