/*
 * Immutable record of three notification switches; equals, hashCode and toString all use every
 * flag, so two instances built with the same flags compare equal and hash alike.
 */
package com.quadenix.stuner.avisos;

public final class AjustesNotificaciones {
    public final boolean avisosNuevos;
    public final boolean notificaciones;
    public final boolean permitidas;

    public AjustesNotificaciones(boolean avisosNuevos, boolean notificaciones, boolean permitidas) {
        this.avisosNuevos = avisosNuevos;
        this.notificaciones = notificaciones;
        this.permitidas = permitidas;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AjustesNotificaciones) {
                AjustesNotificaciones ajustesNotificaciones = (AjustesNotificaciones) obj;
                if (this.avisosNuevos == ajustesNotificaciones.avisosNuevos && this.notificaciones == ajustesNotificaciones.notificaciones && this.permitidas == ajustesNotificaciones.permitidas) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the flags in the order avisosNuevos, notificaciones, permitidas with multiplier
        // 31; with all three true, Boolean.hashCode gives 1231 each, so (1231*31+1231)*31+1231 =
        // 1222383.
        return Boolean.hashCode(this.permitidas) + (Boolean.hashCode(this.avisosNuevos) * 31 + Boolean.hashCode(this.notificaciones)) * 31;
    }

    public final String toString() {
        return "AjustesNotificaciones(avisosNuevos=" + this.avisosNuevos + ", notificaciones=" + this.notificaciones + ", permitidas=" + this.permitidas + ")";
    }
}
