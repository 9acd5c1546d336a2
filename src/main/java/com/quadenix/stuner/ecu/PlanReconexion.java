/*
 * Groups a reconnection case enum with a six-flag value type; the class holds no state.
 * Condiciones is immutable, and it is compared, hashed and printed through all six flags, so two
 * instances with the same flags are interchangeable as map keys or in equality checks.
 */
package com.quadenix.stuner.ecu;

/**
 * Cómo se reconecta sola la app: el caso y las condiciones que lo deciden.
 */
public final class PlanReconexion {
    /**
     * The private constructor keeps the outer class from being instantiated; only its nested types
     * are used.
     */
    private PlanReconexion() {
    }

    public enum Caso {
        AL_ABRIR,
        TRAS_CAIDA
    }

    /**
     * Lo que decide si se reconecta solo.
     */
    public static final class Condiciones {
        public final boolean encendida;
        public final boolean pausada;
        public final boolean equipoReal;
        public final boolean comprobado;
        public final boolean aLaVista;
        public final boolean vigilaAtras;

        public Condiciones(boolean encendida, boolean pausada, boolean equipoReal, boolean comprobado,
                boolean aLaVista, boolean vigilaAtras) {
            this.encendida = encendida;
            this.pausada = pausada;
            this.equipoReal = equipoReal;
            this.comprobado = comprobado;
            this.aLaVista = aLaVista;
            this.vigilaAtras = vigilaAtras;
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Condiciones)) {
                return false;
            }
            Condiciones otras = (Condiciones) obj;
            return this.encendida == otras.encendida && this.pausada == otras.pausada
                    && this.equipoReal == otras.equipoReal && this.comprobado == otras.comprobado
                    && this.aLaVista == otras.aLaVista && this.vigilaAtras == otras.vigilaAtras;
        }

        /**
         * Each flag is folded in with multiplier 31. The last step multiplies once more and adds
         * Boolean.hashCode(false), which is 1237. That constant slot matches the always-false
         * soloDemostracion printed by toString.
         */
        public final int hashCode() {
            int m = Boolean.hashCode(this.encendida);
            m = (m * 31 + Boolean.hashCode(this.pausada));
            m = (m * 31 + Boolean.hashCode(this.equipoReal));
            m = (m * 31 + Boolean.hashCode(this.comprobado));
            m = (m * 31 + Boolean.hashCode(this.aLaVista));
            m = (m * 31 + Boolean.hashCode(this.vigilaAtras)) * 31;
            return Boolean.hashCode(false) + m;
        }

        /**
         * soloDemostracion=false is fixed text and is not read from any field.
         */
        public final String toString() {
            return "Condiciones(encendida=" + this.encendida + ", pausada=" + this.pausada + ", equipoReal=" + this.equipoReal
                    + ", comprobado=" + this.comprobado + ", aLaVista=" + this.aLaVista + ", vigilaAtras=" + this.vigilaAtras
                    + ", soloDemostracion=false)";
        }
    }
}
