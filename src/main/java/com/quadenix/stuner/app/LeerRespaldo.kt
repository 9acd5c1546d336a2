package com.quadenix.stuner.app

import com.quadenix.stuner.android.ArchivoGuardado
import com.quadenix.stuner.app.pantallas.abrirRespaldo

/**
 * Lee un respaldo guardado y lo abre con el título [versionEcu]; si no se puede leer, lo avisa.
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
        this,
        versionEcu,
        lectura.memoria,
        destino.ruta,
        lectura,
    )
}
