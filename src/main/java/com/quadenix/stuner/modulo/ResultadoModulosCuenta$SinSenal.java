package com.quadenix.stuner.modulo;

public final class ResultadoModulosCuenta$SinSenal extends ResultadoModulosCuenta {
    public static final ResultadoModulosCuenta$SinSenal INSTANCE = new ResultadoModulosCuenta$SinSenal();

    @Override
    public boolean equals(Object o) {
        // Any instance equals any other, so it matches INSTANCE however it was made. The hash is
        // fixed.
        return this == o || o instanceof ResultadoModulosCuenta$SinSenal;
    }

    @Override
    public int hashCode() {
        return 989873063;
    }

    @Override
    public String toString() {
        return "SinSenal";
    }
}
