package com.quadenix.stuner.modulo

/** Contenido del QR de la caja. */
data class QrModulo(
    val serie: String,
    val pin: String?,
) {
    // Nombre BLE "SpeedTech-XXXX": los 4 últimos caracteres de la serie.
    val nombreBluetooth: String get() = "SpeedTech-${serie.takeLast(4)}"
}
