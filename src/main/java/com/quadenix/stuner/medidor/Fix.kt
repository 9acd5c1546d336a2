package com.quadenix.stuner.medidor

/** Un fix de posición. `velocidad` es la velocidad que el GPS entrega (m/s). */
data class Fix(
    val ms: Long,
    val lat: Double,
    val lon: Double,
    val velocidad: Double?,
    val precision: Double?,
    val satelites: Int?
)
