package com.quadenix.stuner.cuenta

/**
 * Estado de sesión que la UI muestra:
 * - [Activa] — cuenta válida.
 * - [Bloqueada] — cuenta bloqueada, con su motivo.
 * - [Cerrada] — cuenta cerrada, con su motivo y la última membresía conocida.
 * - [SinSesion] — no hay sesión guardada.
 */
sealed class EstadoCuenta {
    data class Activa(
        val nombre: String,
        val correo: String,
        val membresia: Membresia,
        val verificadaMs: Long,
        val validaHastaMs: Long,
        val diasSinSenal: Int,
    ) : EstadoCuenta()

    data class Bloqueada(val motivo: String) : EstadoCuenta()

    /**
     * Unlike in Activa, membresia may be null here, while validaHastaMs is always required.
     */
    data class Cerrada(
        val motivo: String,
        val membresia: Membresia?,
        val validaHastaMs: Long,
    ) : EstadoCuenta()

    /**
     * A singleton, so checking it with `is` or `==` is equivalent.
     */
    data object SinSesion : EstadoCuenta()
}
