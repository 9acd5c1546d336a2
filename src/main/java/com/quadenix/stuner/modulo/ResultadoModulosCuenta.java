/*
 * Models the outcome of listing an account's modules. Apagada, SinSenal and SinSesion are
 * field-less singletons that equal any instance of their own class and hash to a fixed constant.
 * Error compares by its message, and Lista holds the modules with a flag.
 */
package com.quadenix.stuner.modulo;

import java.util.ArrayList;

public abstract class ResultadoModulosCuenta {

    public static final class Apagada extends ResultadoModulosCuenta {
        public static final Apagada INSTANCE = new Apagada();

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof Apagada;
        }

        @Override
        public int hashCode() {
            // A fixed constant keeps hashCode consistent with equals, which treats every Apagada
            // as equal.
            return 732987601;
        }

        @Override
        public String toString() {
            return "Apagada";
        }
    }

    /**
     * Inside this class the name Error means this nested type, hiding java.lang.Error.
     */
    public static final class Error extends ResultadoModulosCuenta {
        public final String mensaje;

        public Error(String mensaje) {
            this.mensaje = mensaje;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Error)) return false;
            return mensaje.equals(((Error) o).mensaje);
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

    public static final class Lista extends ResultadoModulosCuenta {
        /**
         * This is a raw ArrayList, so element types are unchecked. It is stored as passed, without
         * a copy, so later changes by the caller show here.
         */
        public final ArrayList modulos;
        /** El correo de la cuenta aún no se ha confirmado. */
        public final boolean verificar;

        public Lista(ArrayList modulos, boolean verificar) {
            this.modulos = modulos;
            this.verificar = verificar;
        }

        /**
         * Lista overrides neither equals nor hashCode, so two lists with the same content are
         * unequal. Three modules with verificar true print as "Lista(3 módulos, correo sin
         * confirmar)".
         */
        @Override
        public String toString() {
            return "Lista(" + modulos.size() + " módulos"
                    + (verificar ? ", correo sin confirmar" : "") + ")";
        }
    }

    public static final class SinSenal extends ResultadoModulosCuenta {
        public static final SinSenal INSTANCE = new SinSenal();

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof SinSenal;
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

    public static final class SinSesion extends ResultadoModulosCuenta {
        public static final SinSesion INSTANCE = new SinSesion();

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof SinSesion;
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
}
