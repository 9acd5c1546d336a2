package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.vehiculos.MapaGuardado
import com.quadenix.stuner.vehiculos.MisMapas

/**
 * Escribe en la ECU el mapa [guardado] de [memoria]. Si quedó cargado (o no había
 * nada que cambiar) lo marca como activo en [mis]; los errores se registran.
 * [alTerminar] recibe el resultado.
 */
internal suspend fun EstadoApp.cargarMiMapa(memoria: MemoriaEcu, conCalibraciones: Boolean, c: Long, mis: MisMapas, guardado: MapaGuardado, alTerminar: (ResultadoCambio?) -> Unit) {
    // Sin calibraciones se dejan fuera sus constantes.
    val mapa = try { sesion.cargarMapa(memoria, if (conCalibraciones) emptySet() else constantesDeCalibracion(), c) { respaldarSiHaceFalta() } }
        finally { cargandoMiMapa = false }
    // Tras escribir, o si falló, se olvida la autoafinación.
    if (mapa is ResultadoCambio.Hecho || mapa is ResultadoCambio.Error) olvidarAutoafinacion()
    // Hecho and SinCambio both make the map active, so loading an identical map still updates the
    // index.
    when {
        mapa == ResultadoCambio.Hecho || mapa == ResultadoCambio.SinCambio -> {
            val porArchivo = guardado.archivo
            val cuando = plataforma.fechaArchivo()
            // Only a file still listed in mis becomes active; otherwise the index is not saved.
            if (mis.porArchivo(porArchivo) != null) {
                mis.activo = porArchivo; mis.activoDesde = cuando
                mis.guardarIndice()
            }
            // Incremented even when the file is no longer listed.
            revisionMisMapas++
        }
        mapa is ResultadoCambio.Error -> anotar(Nivel.ERROR, "mis-mapas", "${guardado.nombre}: ${mapa.mensaje}", null)
    }
    alTerminar(mapa)
}
