package com.quadenix.stuner.ecu

/** Lectura del GPS: velocidad, error de posición, edad y error de velocidad. */
data class LecturaGps(
    val kmh: Double,
    val errorM: Double?,
    val edadMs: Long,
    val errorVelKmh: Double?,
)
