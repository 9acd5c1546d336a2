/*
 * Two final subclasses of an abstract base describe what can be offered to the module: Disponible
 * holds a published firmware image plus the current version text, and AlTaller holds the target
 * version, the current version and a reason. Each subclass writes its own value equality, hash and
 * field-listing toString, so two offers of the same kind with equal fields compare equal.
 */
package com.quadenix.stuner.modulo;

/**
 * Lo que se le ofrece al módulo según el manifiesto: una imagen que se puede mandar por Bluetooth,
 * o una que solo se instala en el taller.
 */
public abstract class OfertaFirmware {

    public static final class Disponible extends OfertaFirmware {
        public final FirmwarePublicado fw;
        public final String actual;

        public Disponible(FirmwarePublicado fw, String actual) {
            this.fw = fw;
            this.actual = actual;
        }

        /**
         * Two Disponible objects are equal only when both fw and actual match by their own equals.
         */
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Disponible)) {
                return false;
            }
            Disponible disponible = (Disponible) obj;
            return this.fw.equals(disponible.fw) && this.actual.equals(disponible.actual);
        }

        public final int hashCode() {
            // The hash uses the same two fields as equals, so equal offers always hash alike.
            return this.actual.hashCode() + (this.fw.hashCode() * 31);
        }

        public final String toString() {
            return "Disponible(fw=" + this.fw + ", actual=" + this.actual + ")";
        }
    }

    public static final class AlTaller extends OfertaFirmware {
        public final String version;
        public final String actual;
        public final String motivo;

        public AlTaller(String version, String actual, String motivo) {
            this.version = version;
            this.actual = actual;
            this.motivo = motivo;
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AlTaller)) {
                return false;
            }
            AlTaller alTaller = (AlTaller) obj;
            // All three text fields must match.
            return this.version.equals(alTaller.version) && this.actual.equals(alTaller.actual) && this.motivo.equals(alTaller.motivo);
        }

        public final int hashCode() {
            // Folds the fields in the order version, actual, motivo, each step multiplying the
            // running value by 31.
            return this.motivo.hashCode() + (this.version.hashCode() * 31 + this.actual.hashCode()) * 31;
        }

        public final String toString() {
            StringBuilder sb = new StringBuilder("AlTaller(version=");
            sb.append(this.version);
            sb.append(", actual=");
            sb.append(this.actual);
            sb.append(", motivo=");
            return sb.append(this.motivo).append(")").toString();
        }
    }
}
