package com.quadenix.stuner.app

import com.quadenix.stuner.simulador.EnlaceSimulado
import kotlinx.coroutines.launch

/** Conecta el enlace simulado y, si conecta, abre el archivo sin vehículo y vuelve a vigilar los picos. */
internal suspend fun AbrirSinEcuLambda(
    app: EstadoApp,
    enlace: EnlaceSimulado,
    archivo: String,
    destino: String,
) {
    // If the connection fails, app state is left untouched.
    if (app.sesion.conectar(enlace, 0L, null, null)) {
        app.setAfinacion(false)
        val pila = app.pila
        app.archivoAbierto = archivo
        app.carpetaArchivo = destino
        pila.clear()
        pila.add(Destino.Inicio)
        app.ecuSinVehiculo = false
        // Cancel any earlier watcher first, so only one vigilarPicos loop runs at a time.
        app.vigia?.cancel()
        app.vigia = app.alcance.launch { app.vigilarPicos() }
    }
}
