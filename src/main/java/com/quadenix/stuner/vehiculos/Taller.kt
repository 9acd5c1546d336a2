package com.quadenix.stuner.vehiculos

/**
 * Taller mostrado en los repuestos.
 */
data class Taller(
    val nombre: String,
    /** Link completo de WhatsApp. */
    val whatsapp: String
)
