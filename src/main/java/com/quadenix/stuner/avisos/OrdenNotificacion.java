/*
 * Closed set of notification commands: Mostrar carries a Notificacion to display and Cancelar
 * carries the number of one to withdraw. Both are value types whose equality and hash depend only
 * on their single field, so repeated identical commands compare equal.
 */
package com.quadenix.stuner.avisos;

public abstract class OrdenNotificacion {

    public static final class Cancelar extends OrdenNotificacion {
        public final int numero;

        public Cancelar(int numero) {
            this.numero = numero;
        }

        public final boolean equals(Object obj) {
            if (this != obj) {
                return (obj instanceof Cancelar) && this.numero == ((Cancelar) obj).numero;
            }
            return true;
        }

        public final int hashCode() {
            return Integer.hashCode(this.numero);
        }

        public final String toString() {
            return "Cancelar(numero=" + this.numero + ")";
        }
    }

    public static final class Mostrar extends OrdenNotificacion {
        public final Notificacion notificacion;

        public Mostrar(Notificacion notificacion) {
            this.notificacion = notificacion;
        }

        public final boolean equals(Object obj) {
            if (this != obj) {
                // Equality delegates to the Notificacion's own equals, and hashCode to its
                // hashCode, which keeps the two consistent.
                return (obj instanceof Mostrar) && this.notificacion.equals(((Mostrar) obj).notificacion);
            }
            return true;
        }

        public final int hashCode() {
            return this.notificacion.hashCode();
        }

        public final String toString() {
            return "Mostrar(notificacion=" + this.notificacion + ")";
        }
    }
}
