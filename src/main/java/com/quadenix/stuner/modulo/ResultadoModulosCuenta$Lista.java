package com.quadenix.stuner.modulo;

import java.util.ArrayList;

/**
 * There is no equals or hashCode override, so two lists compare by identity. toString needs a
 * non-null modulos.
 */
public final class ResultadoModulosCuenta$Lista extends ResultadoModulosCuenta {
    public final ArrayList modulos;
    /** El correo de la cuenta aún no se ha confirmado. */
    public final boolean verificar;

    public ResultadoModulosCuenta$Lista(ArrayList modulos, boolean verificar) {
        this.modulos = modulos;
        this.verificar = verificar;
    }

    @Override
    public String toString() {
        return "Lista(" + modulos.size() + " módulos"
                + (verificar ? ", correo sin confirmar" : "") + ")";
    }
}
