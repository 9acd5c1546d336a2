package com.quadenix.stuner.app

/** Preferencias de animación. */
data class AjustesAnimacion(
    val activas: Boolean,
    val seguirTelefono: Boolean,
    val barrido: Boolean,
    val logo: Boolean,
)
