package com.quadenix.stuner.modulo;

public final class ResultadoModulosCuenta$SinSesion extends ResultadoModulosCuenta {
    public static final ResultadoModulosCuenta$SinSesion INSTANCE = new ResultadoModulosCuenta$SinSesion();

    @Override
    public boolean equals(Object o) {
        // Type alone decides equality, so every instance equals INSTANCE. The constant hash keeps
        // hashCode consistent with that.
        return this == o || o instanceof ResultadoModulosCuenta$SinSesion;
    }

    @Override
    public int hashCode() {
        return 621450727;
    }

    @Override
    public String toString() {
        return "SinSesion";
    }
}
