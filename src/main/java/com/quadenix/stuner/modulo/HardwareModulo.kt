package com.quadenix.stuner.modulo

/** Un hardware de módulo: su clave, el chip y las imágenes de firmware publicadas para él. */
data class HardwareModulo(
    val clave: String,
    val chip: String?,
    val hw: List<String>,
    val imagenes: List<FirmwarePublicado>,
)
