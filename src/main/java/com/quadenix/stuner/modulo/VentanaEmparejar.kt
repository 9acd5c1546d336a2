package com.quadenix.stuner.modulo

/**
 * La ventana de emparejar del módulo.
 */
sealed class VentanaEmparejar {

    /** Todavía no hay dato de la ventana. */
    data object SinDato : VentanaEmparejar()

    /** Cuánto queda, en segundos; puede ser `null`. */
    data class Espera(val segundos: Long?) : VentanaEmparejar()

    /** Ya cerró. */
    data class Cerrada(val minutos: Int) : VentanaEmparejar()

    /** Está abierta. */
    data object Abierta : VentanaEmparejar()
}
