package com.quadenix.stuner.app

/**
 * Un equipo guardado: su [nombre], su [detalle] y su [tipo]. [emparejado] dice
 * si ya está emparejado.
 */
data class Equipo(
    val id: String,
    val nombre: String,
    val detalle: String,
    val tipo: TipoEquipo,
    val emparejado: Boolean = true,
    val serie: String? = null,
    /** Equipo que todavía falta emparejar. */
    val sinEmparejar: Boolean = false,
)
