package com.quadenix.stuner.ecu

/** De dónde prefiere la persona tomar la velocidad. */
enum class PreferenciaVelocidad { AUTOMATICA, VSS, GPS }

/** De dónde salió la velocidad que se muestra. */
enum class FuenteVelocidad(val texto: String) {
    VSS("sensor de velocidad"),
    GPS("GPS"),
}
