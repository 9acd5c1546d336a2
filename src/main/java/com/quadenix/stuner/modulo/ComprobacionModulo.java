/*
 * Result of checking a Bluetooth module. It is either Original, carrying serie, a model number,
 * mac, llave and the deBanco flag, or Rechazado, carrying a Motivo and a free-text detail. Both
 * subclasses are immutable, with field-wise equals and hashCode. Every object field they compare
 * must be non-null, or equals and hashCode throw.
 */
package com.quadenix.stuner.modulo;

public abstract class ComprobacionModulo {

    /**
     * Reasons a module can be rejected; each Rechazado pairs one of them with a text detail.
     */
    public enum Motivo {
        SIN_CERTIFICADO,
        CERTIFICADO_INVALIDO,
        FIRMA_DE_FABRICA,
        MAC,
        SIN_RESPUESTA,
        RETO,
        BLOQUEADO
    }

    public static final class Original extends ComprobacionModulo {
        public final String serie;
        public final int modelo;
        public final String mac;
        public final String llave;
        public final boolean deBanco;

        public Original(String serie, int modelo, String mac, String llave, boolean deBanco) {
            this.serie = serie;
            this.modelo = modelo;
            this.mac = mac;
            this.llave = llave;
            this.deBanco = deBanco;
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Original)) {
                return false;
            }
            Original original = (Original) obj;
            // All five fields take part, so two results for the same serial that differ only in
            // deBanco are not equal.
            return this.serie.equals(original.serie) && this.modelo == original.modelo && this.mac.equals(original.mac) && this.llave.equals(original.llave) && this.deBanco == original.deBanco;
        }

        public final int hashCode() {
            return Boolean.hashCode(this.deBanco) + ((((this.modelo + this.serie.hashCode() * 31) * 31 + this.mac.hashCode()) * 31 + this.llave.hashCode()) * 31);
        }

        public final String toString() {
            StringBuilder sb = new StringBuilder("Original(serie=");
            sb.append(this.serie);
            sb.append(", modelo=");
            sb.append(this.modelo);
            sb.append(", mac=");
            sb.append(this.mac);
            sb.append(", llave=");
            sb.append(this.llave);
            sb.append(", deBanco=");
            sb.append(this.deBanco);
            sb.append(")");
            return sb.toString();
        }
    }

    public static final class Rechazado extends ComprobacionModulo {
        public final Motivo motivo;
        public final String detalle;

        public Rechazado(Motivo motivo, String detalle) {
            this.motivo = motivo;
            this.detalle = detalle;
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Rechazado)) {
                return false;
            }
            Rechazado rechazado = (Rechazado) obj;
            return this.motivo == rechazado.motivo && this.detalle.equals(rechazado.detalle);
        }

        /**
         * Wraps detalle in a fixed Spanish user message saying the Bluetooth module is not from
         * the maker; motivo does not appear in the text.
         */
        public final String getTexto() {
            return "Este módulo Bluetooth no es de NorteMotor (" + this.detalle + ").";
        }

        public final int hashCode() {
            // Matches equals: motivo and detalle are the only fields, so both feed the hash.
            return this.detalle.hashCode() + (this.motivo.hashCode() * 31);
        }

        public final String toString() {
            return "Rechazado(motivo=" + this.motivo + ", detalle=" + this.detalle + ")";
        }
    }
}
