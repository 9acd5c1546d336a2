/*
 * Sealed outcome of a change sent to the ECU: done, nothing changed, an error with its message, or
 * blocked by a Bloqueo.
 */
package com.quadenix.stuner.ecu

/**
 * Resultado para quien solo quiere un veredicto.
 */
sealed class ResultadoCambio {
    data object Hecho : ResultadoCambio() {
        override fun toString(): String = "Hecho"
    }

    data object SinCambio : ResultadoCambio() {
        override fun toString(): String = "SinCambio"
    }

    data class Error(val mensaje: String) : ResultadoCambio()

    data class Bloqueado(val bloqueo: Bloqueo) : ResultadoCambio()
}
