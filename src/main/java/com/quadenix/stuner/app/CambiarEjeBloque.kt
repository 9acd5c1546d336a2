package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.ResultadoCambio
import kotlinx.coroutines.CoroutineScope

/**
 * La tarea que escribe un eje nuevo: los puntos [binesSal] en [binesVal] y, si se reinterpoló,
 * las celdas [zNueva] en [valorSal], por [cambiarEje]. [alTerminar] recibe si quedó escrito.
 */
internal fun CambiarEjeBloque(
    app: EstadoApp, binesVal: String, binesSal: Map<Int, Double>, valorSal: String?,
    zNueva: Map<Int, Double>?, conexion: Long, alTerminar: (Boolean) -> Unit,
): suspend CoroutineScope.() -> Unit = {
    app.cambiarEje(binesVal, binesSal.entries.associateTo(LinkedHashMap()) { it.key.toString() to it.value },
        valorSal ?: "", zNueva.orEmpty().mapKeys { it.key.toString() }, conexion) {
        alTerminar(it == ResultadoCambio.Hecho || it == ResultadoCambio.SinCambio)
    }
}
