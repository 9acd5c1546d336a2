package com.quadenix.stuner.modulo;

public final class ResultadoModulosCuenta$Error extends ResultadoModulosCuenta {
    public final String mensaje;

    public ResultadoModulosCuenta$Error(String mensaje) {
        this.mensaje = mensaje;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResultadoModulosCuenta$Error)) return false;
        // Two errors are equal when their messages match. mensaje must be non-null because equals
        // and hashCode call it directly.
        return mensaje.equals(((ResultadoModulosCuenta$Error) o).mensaje);
    }

    @Override
    public int hashCode() {
        return mensaje.hashCode();
    }

    @Override
    public String toString() {
        return "Error(mensaje=" + mensaje + ")";
    }
}
