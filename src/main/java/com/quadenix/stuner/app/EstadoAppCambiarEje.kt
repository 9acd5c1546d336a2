package com.quadenix.stuner.app

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.ecu.fijarEjeYTabla
import com.quadenix.stuner.registros.Nivel

/**
 * Fija en la ECU el [eje] con sus [puntos] junto con la [tabla] y sus [celdas].
 * Avisa si el cambio quedó bloqueado o falló y pasa el resultado a [alTerminar].
 */
internal suspend fun EstadoApp.cambiarEje(eje: String, puntos: LinkedHashMap<String, Double>, tabla: String,
                                          celdas: Map<String, Double>, c: Long,
                                          alTerminar: (ResultadoCambio?) -> Unit) {
    val resultado = sesion.fijarEjeYTabla(eje, puntos, tabla, celdas, c)
    // A blocked change is only informational, unlike errors, which are also logged and shown as
    // warnings.
    if (resultado is ResultadoCambio.Bloqueado) avisar(resultado.bloqueo.motivo, NivelAviso.INFORMACION)
    // Los errores se registran y se muestran con su mensaje completo.
    if (resultado is ResultadoCambio.Error) {
        val msg = resultado.mensaje
        anotar(Nivel.ERROR, "cambio", "$eje: $msg", null)
        avisar(msg, NivelAviso.ADVERTENCIA)
    }
    // Reached for every outcome; a successful change shows no notice here.
    alTerminar(resultado)
}
