package com.quadenix.stuner.modulo

/**
 * Cuentas vistas con el modulo para emparejar.
 */
object EmparejeCuenta {
    /** Una cuenta vista con el modulo. [emparejado] dice si ya esta emparejada. */
    data class Visto(val id: String, val nombre: String, val emparejado: Boolean)
}
