package com.quadenix.stuner.app

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.registros.Nivel

/**
 * Fija [valor] en el índice [indice] de [nombre] dentro de la sesión; si el cambio falla, lo anota y avisa.
 * [alTerminar] recibe el resultado en cualquier caso.
 */
suspend fun EstadoApp.fijarEnSesion(
    nombre: String, indice: Int, valor: Double, confirmado: Boolean, marca: Long, alTerminar: (ResultadoCambio) -> Unit,
) {
    // sesion must be set. If it is null this throws before logging and before alTerminar.
    val res = sesion!!.fijarVarios(nombre, linkedMapOf(indice.toString() to valor), confirmado, marca)
    if (res is ResultadoCambio.Error) {
        anotar(Nivel.ERROR, "cambio", "$nombre[$indice]: ${res.mensaje}", null)
        avisar(res.mensaje, NivelAviso.ADVERTENCIA)
    }
    // Runs on errors too, after the log entry and the warning.
    alTerminar(res)
}
