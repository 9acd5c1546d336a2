package com.quadenix.stuner.modulo

/** Un hardware de módulo: su clave, el chip y las imágenes de firmware publicadas para él. */
internal data class HardwareModulo(
    val clave: String,
    val chip: String?,
    val hw: List<FirmwarePublicado>,
    val imagenes: List<FirmwarePublicado>,
)
