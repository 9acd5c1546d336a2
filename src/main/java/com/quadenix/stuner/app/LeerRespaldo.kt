package com.quadenix.stuner.app

import com.quadenix.stuner.android.ArchivoGuardado
import com.quadenix.stuner.app.pantallas.abrirRespaldo

// Fuera de la compilación: abrirRespaldo (pantallas) no está declarado en ningún archivo.

/**
 * Lee un respaldo guardado y lo abre; si no se puede leer, lo avisa.
 */
internal suspend fun EstadoApp.leerRespaldo(
    destino: ArchivoGuardado,
    versionEcu: String,
    trasPaquete: Boolean,
) {
    val lectura = plataforma.leer(destino.ruta)?.let { leerMsq(it) }
    if (lectura == null) {
        avisar("No se pudo leer el respaldo", null)
        return
    }
    abrirRespaldo(
        versionEcu,
        lectura.memoria,
        destino.ruta,
        trasPaquete,
        lectura,
    )
}
