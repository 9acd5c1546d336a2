/*
 * Outcome of an account operation: Hecho and SinSenal have no state and each offers a shared
 * INSTANCE, while Error carries a message. Callers distinguish the outcomes by their type.
 */
package com.quadenix.stuner.cuenta;

/** Resultado de una operación de cuenta: Hecho, SinSenal o Error. */
public abstract class ResultadoCuenta {

    /**
     * Equality depends only on type, so any Hecho equals INSTANCE. The fixed hash keeps that
     * consistent.
     */
    public static final class Hecho extends ResultadoCuenta {
        public static final Hecho INSTANCE = new Hecho();

        @Override
        public final boolean equals(Object obj) {
            return this == obj || (obj instanceof Hecho);
        }

        @Override
        public final int hashCode() {
            return 1403424744;
        }

        @Override
        public final String toString() {
            return "Hecho";
        }
    }

    /**
     * Like Hecho, equality depends only on type, and it has its own fixed hash.
     */
    public static final class SinSenal extends ResultadoCuenta {
        public static final SinSenal INSTANCE = new SinSenal();

        @Override
        public final boolean equals(Object obj) {
            return this == obj || (obj instanceof SinSenal);
        }

        @Override
        public final int hashCode() {
            return -538648492;
        }

        @Override
        public final String toString() {
            return "SinSenal";
        }
    }

    /**
     * Equality and hash depend only on mensaje. A null message makes equals and hashCode throw
     * NullPointerException.
     */
    public static final class Error extends ResultadoCuenta {
        public final String mensaje;

        public Error(String str) {
            this.mensaje = str;
        }

        @Override
        public final boolean equals(Object obj) {
            // Identity is checked first. Otherwise the object must be an Error whose message is
            // equal.
            if (this != obj) {
                return (obj instanceof Error) && this.mensaje.equals(((Error) obj).mensaje);
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return this.mensaje.hashCode();
        }

        @Override
        public final String toString() {
            return "Error(mensaje=" + this.mensaje + ")";
        }
    }
}
