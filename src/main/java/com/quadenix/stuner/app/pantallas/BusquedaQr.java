/*
 * Result of a QR lookup as three subtypes: Buscando and NoEsta carry no data and expose INSTANCE
 * singletons, while Error carries a text. Equality is by subtype for the two data-free cases and
 * by text for Error.
 */
package com.quadenix.stuner.app.pantallas;

public abstract class BusquedaQr {

    public static final class Buscando extends BusquedaQr {
        public static final Buscando INSTANCE = new Buscando();

        /**
         * Any Buscando equals any other since it has no state, so a fresh instance still matches
         * INSTANCE; hashCode returns a fixed constant to stay consistent.
         */
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return (other instanceof Buscando);
        }

        public final int hashCode() {
            return -1530408877;
        }

        public final String toString() {
            return "Buscando";
        }
    }

    public static final class NoEsta extends BusquedaQr {
        public static final NoEsta INSTANCE = new NoEsta();

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return (other instanceof NoEsta);
        }

        public final int hashCode() {
            return 1577518452;
        }

        public final String toString() {
            return "NoEsta";
        }
    }

    public static final class Error extends BusquedaQr {
        public final String texto;

        /**
         * texto must be non-null: equals and hashCode call methods on it directly and would throw
         * NullPointerException.
         */
        public Error(String texto) {
            this.texto = texto;
        }

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Error)) {
                return false;
            }
            return this.texto.equals(((Error) other).texto);
        }

        public final int hashCode() {
            return this.texto.hashCode();
        }

        public final String toString() {
            StringBuilder sb = new StringBuilder("Error(texto=");
            sb.append(this.texto);
            sb.append(")");
            return sb.toString();
        }
    }
}
