package com.quadenix.stuner.medidor

/** Un punto de la curva RPM/distancia/velocidad de una pasada. */
data class PuntoPasada(val t: Double, val metros: Double, val kmh: Double, val rpm: Double?)
