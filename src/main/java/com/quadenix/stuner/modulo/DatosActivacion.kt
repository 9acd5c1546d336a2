package com.quadenix.stuner.modulo

/**
 * Lo que el modulo registra al activar.
 * Cada campo puede faltar.
 */
data class DatosActivacion(
    val ecuElegida: String? = null,
    val ecuFirma: String? = null,
    val ecuVersion: String? = null,
    val appVersion: String? = null,
    val sistema: String? = null,
    val pedido: String? = null,
)
