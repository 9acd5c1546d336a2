package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ecu.ResultadoCambio

/**
 * Carga el mapa de [memoria] en la sesión. Sin [conCalibraciones] se pasan a la carga
 * las constantes de calibración; con ellas, un conjunto vacío.
 *
 * Si la carga termina (hecha o con error) se olvida la autoafinación en curso.
 */
suspend fun EstadoApp.cargarRespaldo(
    memoria: MemoriaEcu,
    conCalibraciones: Boolean,
    generacion: Long,
    alTerminar: (ResultadoCambio?) -> Unit,
) {
    // With calibrations the set is empty, so nothing is held back; without them, the calibration
    // constants go to the load.
    val constantes = if (conCalibraciones) emptySet() else constantesDeCalibracion()
    val cambio = sesion.cargarMapa(memoria, constantes, generacion)
    // Only a finished or failed load forgets the autotune; any other result keeps it.
    if (cambio is ResultadoCambio.Hecho || cambio is ResultadoCambio.Error) {
        olvidarAutoafinacion()
    }
    // Called for every result, including ones that left the autotune in place.
    alTerminar(cambio)
}
