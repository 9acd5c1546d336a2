package com.quadenix.stuner.modulo;

public final class ResultadoModulosCuenta$Apagada extends ResultadoModulosCuenta {
    public static final ResultadoModulosCuenta$Apagada INSTANCE = new ResultadoModulosCuenta$Apagada();

    @Override
    public boolean equals(Object o) {
        // Every instance equals every other, so a separately built one still matches INSTANCE. The
        // hash is constant.
        return this == o || o instanceof ResultadoModulosCuenta$Apagada;
    }

    @Override
    public int hashCode() {
        return 732987601;
    }

    @Override
    public String toString() {
        return "Apagada";
    }
}
