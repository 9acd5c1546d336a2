package com.quadenix.stuner.protocolo;

/** Las partes con que se arma un comando. */
public final class PlantillaComando {

    /** Un pedazo del comando. */
    public interface Parte {
    }

    /** Un byte tal cual. */
    public static final class Literal implements Parte {
        public final byte b;

        public Literal(byte b) {
            this.b = b;
        }
    }

    /** Un campo con letra de tipo y su largo. */
    public static final class Parametro implements Parte {
        public final char tipo;
        public final int largo;

        public Parametro(char tipo, int largo) {
            this.tipo = tipo;
            this.largo = largo;
        }
    }

    /** Parte del comando que lleva el identificador CAN. */
    public static final class CanId implements Parte {
        public static final CanId INSTANCE = new CanId();
        /**
         * ALTERNA is a separate instance, so compare by identity to tell it from INSTANCE.
         */
        public static final CanId ALTERNA = new CanId();
    }
}
