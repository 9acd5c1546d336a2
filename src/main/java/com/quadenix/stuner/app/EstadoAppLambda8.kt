package com.quadenix.stuner.app

import com.quadenix.stuner.afinacion.AutoVe
import com.quadenix.stuner.afinacion.AutoWue
import com.quadenix.stuner.afinacion.CeldaVe
import com.quadenix.stuner.afinacion.PuntoWue
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ResultadoCambio

/**
 * Lo que sigue a escribir la propuesta de la autoafinación (los casos 0 y 4 de [EstadoAppAccion],
 * que aquí corren sin las piezas internas de Compose de esa clase): 0 la curva de calentamiento,
 * 4 la tabla VE. [cuarto] recibe el resultado al final.
 */
class EstadoAppLambda8(val primero: Any?, val segundo: Any?, val tercero: Any?, val cuarto: Any?, val classId: Int) : (ResultadoCambio) -> Unit {

    override fun invoke(argumento: ResultadoCambio) {
        when (classId) {
            0 -> {
                val r = argumento as ResultadoCambio
                // Only a completed write updates local state. Each written point takes its
                // proposed value, and its weight and sum go back to zero, so accumulation starts
                // again from the value now in the ECU.
                if (r == ResultadoCambio.Hecho) {
                    for (p in segundo as ArrayList<PuntoWue>) {
                        val i = p.indice
                        (primero as AutoWue).wue[i] = p.propuesta; (primero as AutoWue).peso[i] = 0.0; (primero as AutoWue).suma[i] = 0.0
                    }
                    (tercero as EstadoApp).revisionAutoWue++
                    (tercero as EstadoApp).avisarParaQuemar("${(segundo as ArrayList<PuntoWue>).size} puntos de la curva en la ECU. Revisa y quema.", null)
                } else if (r is ResultadoCambio.Bloqueado) (tercero as EstadoApp).avisar(r.bloqueo.motivo, NivelAviso.INFORMACION)
                (cuarto as (Any?) -> Any?)(r)
            }
            else -> {
                val r = argumento as ResultadoCambio
                // Same rule as the curve case: written cells take the proposal, and their weight
                // and sum are cleared.
                if (r == ResultadoCambio.Hecho) {
                    for (c in segundo as ArrayList<CeldaVe>) {
                        val fila = c.fila
                        (primero as AutoVe).ve[fila][c.columna] = c.propuesta
                        (primero as AutoVe).peso[fila][c.columna] = 0.0
                        (primero as AutoVe).suma[fila][c.columna] = 0.0
                    }
                    (tercero as EstadoApp).revisionAutoVe++
                    (tercero as EstadoApp).avisarParaQuemar("${(segundo as ArrayList<CeldaVe>).size} celdas en la ECU. Revisa y quema.", null)
                } else if (r is ResultadoCambio.Bloqueado) (tercero as EstadoApp).avisar(r.bloqueo.motivo, NivelAviso.INFORMACION)
                (cuarto as (Any?) -> Any?)(r)
            }
        }
    }
}

/** Avisa [texto] con un botón que lleva a Quemar, donde se revisa lo cargado en RAM y se quema. */
fun EstadoApp.avisarParaQuemar(texto: String, nivel: NivelAviso?) {
    if (!avisosNuevos) return avisar(texto, nivel)
    notificar(AvisoApp(nivel ?: NivelAviso.INFORMACION, texto, boton = "Quemar", accion = { pestana(Destino.Quemar) }))
}
