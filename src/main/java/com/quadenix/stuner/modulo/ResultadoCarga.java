/*
 * Models the outcome of a firmware load as final subclasses of an abstract base. Confirmada and
 * VolvioAtras carry a firmware string, Fallo and SinConfirmar carry text, and each of these
 * compares and hashes by that one string. Cancelada has no fields.
 */
package com.quadenix.stuner.modulo;

/**
 * El resultado completo de una carga de firmware.
 */
public abstract class ResultadoCarga {

    public static final class Cancelada extends ResultadoCarga {
        /**
         * Cancelada keeps Object identity equality, so comparisons only hold when every caller
         * shares this instance.
         */
        public static final Cancelada INSTANCE = new Cancelada();
    }

    public static final class Confirmada extends ResultadoCarga {
        public final String fw;

        public Confirmada(String fw) {
            this.fw = fw;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Confirmada)) return false;
            // Compares only fw. A null fw throws NullPointerException here and in hashCode, so the
            // constructor needs a non-null argument.
            return fw.equals(((Confirmada) o).fw);
        }

        @Override
        public int hashCode() {
            return fw.hashCode();
        }

        @Override
        public String toString() {
            return "Confirmada(fw=" + fw + ")";
        }
    }

    /**
     * Like SinConfirmar, this holds one text compared by value. A Fallo never equals a
     * SinConfirmar with the same texto, because each equals checks its own type.
     */
    public static final class Fallo extends ResultadoCarga {
        public final String texto;

        public Fallo(String texto) {
            this.texto = texto;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Fallo)) return false;
            return texto.equals(((Fallo) o).texto);
        }

        @Override
        public int hashCode() {
            return texto.hashCode();
        }

        @Override
        public String toString() {
            return "Fallo(texto=" + texto + ")";
        }
    }

    /** Firmware nuevo escrito pero no confirmado. */
    public static final class SinConfirmar extends ResultadoCarga {
        public final String texto;

        public SinConfirmar(String texto) {
            this.texto = texto;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SinConfirmar)) return false;
            return texto.equals(((SinConfirmar) o).texto);
        }

        @Override
        public int hashCode() {
            return texto.hashCode();
        }

        @Override
        public String toString() {
            return "SinConfirmar(texto=" + texto + ")";
        }
    }

    /**
     * Same shape as Confirmada, but the instanceof check keeps a VolvioAtras with the same fw from
     * equaling a Confirmada.
     */
    public static final class VolvioAtras extends ResultadoCarga {
        public final String fw;

        public VolvioAtras(String fw) {
            this.fw = fw;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof VolvioAtras)) return false;
            return fw.equals(((VolvioAtras) o).fw);
        }

        @Override
        public int hashCode() {
            return fw.hashCode();
        }

        @Override
        public String toString() {
            return "VolvioAtras(fw=" + fw + ")";
        }
    }
}
