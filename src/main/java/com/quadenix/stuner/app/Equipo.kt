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
    /** Dirección del dispositivo; `null` hace que se busque desde cero. */
    val direccion: String? = null,
    /** PIN con el que se empareja, si se conoce. */
    val clave: String? = null,
)

/** Cómo se llega al equipo. */
enum class TipoEquipo { BLUETOOTH, BLE, USB, SIMULADA, ARCHIVO }

/** Un archivo elegido con el selector del teléfono. */
class ArchivoElegido(val nombre: String, val bytes: ByteArray)
