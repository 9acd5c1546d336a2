package com.quadenix.stuner.medidor

import com.quadenix.stuner.ecu.Ejes

/** Una pasada terminada. */
data class Pasada(
    val id: String,
    val prueba: Prueba,
    val fecha: String,
    val unixMs: Long,
    val tiempos: Map<Hito, Double>,   // hito → segundos desde el inicio
    val velocidades: Map<Hito, Double>, // hito → km/h en ese punto
    val maximaKmh: Double,
    val metros: Double,
    val calidad: CalidadGps,
    val puntos: List<PuntoPasada>,
    val registro: String?,
    val vehiculo: String?
) {
    /**
     * Null when tiempos has no time for the milestone Ejes.hitoPrincipal picks for this test.
     */
    val tiempo: Double? get() = tiempos[Ejes.hitoPrincipal(prueba)]
}
