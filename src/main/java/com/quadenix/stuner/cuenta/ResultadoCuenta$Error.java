package com.quadenix.stuner.cuenta;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;

public final class ResultadoCuenta$Error extends ResultadoCuenta {
    public final String mensaje;

    public ResultadoCuenta$Error(String str) {
        // equals and hashCode dereference mensaje, so a null message throws there.
        this.mensaje = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Two errors are equal only when their messages match exactly, case included.
            return (obj instanceof ResultadoCuenta$Error) && this.mensaje.equals(((ResultadoCuenta$Error) obj).mensaje);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.mensaje.hashCode();
    }

    @Override
    public final String toString() {
        return ObjectListKt$$ExternalSyntheticOutline0.m("Error(mensaje=", this.mensaje, ")");
    }
}
