package com.quadenix.stuner.medidor

/**
 * Hitos de una pasada. `metros` es la distancia del hito (si es de distancia) y `ms` la
 * velocidad objetivo en m/s (si es de velocidad).
 */
enum class Hito(val texto: String, val metros: Double? = null, val ms: Double? = null) {
    PIES_60("60 pies", metros = 18.288),
    MPH_60("0-60 mph", ms = 26.8224),
    KMH_100("0-100 km/h", ms = 100.0 / 3.6),
    OCTAVO("1/8 de milla", metros = 201.168),
    CUARTO("1/4 de milla", metros = 402.336),
    CIEN_DOSCIENTOS("100-200 km/h"),
    FRENADO("100-0 km/h"),
}
