package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.ResultadoCambio
import kotlinx.coroutines.launch

/**
 * Fija [valor] en la celda [indice] de [nombre] y da el resultado a [alTerminar]. Sin [confirmado],
 * un ajuste que pide reiniciar la ECU vuelve como bloqueo a confirmar (ver [EstadoAppLambda37]).
 */
fun EstadoApp.fijar(nombre: String, indice: Int, valor: Double, confirmado: Boolean, alTerminar: (ResultadoCambio) -> Any?) {
    val constante = sesion.definicion?.constante(nombre)
    // Solo lo que vive en la ECU pide permiso para cambiarse.
    if ((constante == null || constante.enEcu) && !puedeCambiar(nombre in constantesDeCalibracion())) {
        return
    }
    val conexion = sesion.conexion
    alcance.launch { fijarEnSesion(nombre, indice, valor, confirmado, conexion) { alTerminar(it) } }
}
