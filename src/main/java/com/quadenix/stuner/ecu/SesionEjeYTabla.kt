package com.quadenix.stuner.ecu

/**
 * Fija en la RAM de la ECU los [puntos] nuevos del eje [eje] (índice → valor) y, si hay
 * [celdas], las de la [tabla] rehechas sobre ese eje. Se corta en el primer error o bloqueo.
 */
suspend fun SesionEcu.fijarEjeYTabla(eje: String, puntos: LinkedHashMap<String, Double>, tabla: String,
                                     celdas: Map<String, Double>, c: Long): ResultadoCambio? {
    val r = fijarVarios(eje, puntos, false, c)
    if (r is ResultadoCambio.Error || r is ResultadoCambio.Bloqueado || celdas.isEmpty()) return r
    val z = fijarVarios(tabla, LinkedHashMap(celdas), false, c)
    return if (z == ResultadoCambio.SinCambio) r else z
}
