/*
 * Merges a module's account record (deCuenta) with a ModuloConocido (conocido). Each getter takes
 * the account value first and falls back to conocido only when that value is missing. Either part
 * may be null, and toString reports the merged state.
 */
package com.quadenix.stuner.modulo;

public final class ModuloMio {
    public final String serie;
    public final ModuloDeCuenta deCuenta;
    public final ModuloConocido conocido;

    public ModuloMio(String serie, ModuloDeCuenta deCuenta, ModuloConocido conocido) {
        this.serie = serie;
        this.deCuenta = deCuenta;
        this.conocido = conocido;
    }

    /**
     * deCuenta takes precedence. It falls back to conocido only when deCuenta or its activadoMs is
     * null, and gives null unless that state is EstadoActivacion.Activado.
     */
    public final Long getActivadoMs() {
        Long activadoMs;
        ModuloDeCuenta moduloDeCuenta = this.deCuenta;
        if (moduloDeCuenta == null || (activadoMs = moduloDeCuenta.activadoMs) == null) {
            ModuloConocido moduloConocido = this.conocido;
            EstadoActivacion estado = moduloConocido != null ? moduloConocido.getEstado() : null;
            EstadoActivacion.Activado activado = estado instanceof EstadoActivacion.Activado ? (EstadoActivacion.Activado) estado : null;
            activadoMs = activado != null ? Long.valueOf(activado.getActivadoMs()) : null;
        }
        return activadoMs;
    }

    /**
     * Falls back when deCuenta is null or its estado is null. The fallback maps only
     * EstadoActivacion.Activado to ACTIVADO; any other conocido state, or a missing conocido,
     * gives null. Example: a deCuenta with estado null plus an activated conocido gives ACTIVADO.
     */
    public final EstadoRegistro getEstado() {
        EstadoRegistro estado;
        ModuloDeCuenta moduloDeCuenta = this.deCuenta;
        EstadoActivacion conocido = null;
        if (moduloDeCuenta == null || (estado = moduloDeCuenta.estado) == null) {
            ModuloConocido moduloConocido = this.conocido;
            if (moduloConocido != null) {
                conocido = moduloConocido.getEstado();
            }
            estado = conocido instanceof EstadoActivacion.Activado
                    ? EstadoRegistro.ACTIVADO
                    : null;
        }
        return estado;
    }

    public final String toString() {
        EstadoRegistro estado = getEstado();
        // Prints the merged state's sitio, so the value shown can come from conocido rather than
        // deCuenta.
        return "ModuloMio(" + this.serie + ", " + (estado != null ? estado.sitio : null) + ")";
    }
}
