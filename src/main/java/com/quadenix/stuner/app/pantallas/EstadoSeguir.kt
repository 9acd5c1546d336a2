package com.quadenix.stuner.app.pantallas

/**
 * Estado del seguimiento: si está encendido y si está en pausa.
 */
internal data class EstadoSeguir(
    val encendido: Boolean,
    val pausa: Boolean
)
