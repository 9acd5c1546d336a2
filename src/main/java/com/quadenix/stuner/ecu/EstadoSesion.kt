/*
 * Models a connection session as a closed set of states: disconnected; connecting with a step
 * label; reading with progress and step; connected with signature, version and link; or failed
 * with a message and suggestion.
 */
package com.quadenix.stuner.ecu

sealed class EstadoSesion {
    data object Desconectada : EstadoSesion()
    data class Conectando(val paso: String) : EstadoSesion()
    data class Leyendo(val progreso: Float, val paso: String) : EstadoSesion()
    data class Conectada(
        val firma: String,
        val version: String,
        val enlace: String,
        val soloDatos: Boolean = false,
        val motivo: String? = null,
    ) : EstadoSesion()
    data class Fallo(
        val mensaje: String,
        val sugerencia: String,
        val firmaDesconocida: String? = null,
        val detalle: String? = null,
    ) : EstadoSesion()
}
