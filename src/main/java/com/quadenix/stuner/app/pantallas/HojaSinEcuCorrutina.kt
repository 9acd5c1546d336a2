package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.vehiculos.Vehiculo

// Apertura de mapa sin ECU desde la hoja: leer el mapa elegido y abrirlo sin ECU o como
// respaldo, o abrir directamente el mapa del vehículo.

/** Lee el mapa de la ruta y lo abre sin ECU; avisa el resultado. */
internal suspend fun abrirMapaLeido(ruta: String, vehiculo: Vehiculo, app: EstadoApp) {
    val texto = app.plataforma.leer(ruta)
    // A null text means the file could not be read, so nothing is opened and only the failure is
    // reported.
    if (texto == null) {
        app.avisar("No se pudo leer el mapa", null)
        return
    }
    // Uses "mapa.msq" as the map name when the vehicle has none.
    val error = app.abrirSinEcu(texto, vehiculo.mapa ?: "mapa.msq", vehiculo.carpeta("mapas"))
    if (error != null) app.avisar(error, null)
}

/** Abre el mapa sin ECU del vehículo; solo avisa si hay mensaje. */
internal suspend fun abrirMapaSinEcu(ruta: String?, vehiculo: Vehiculo, app: EstadoApp) {
    val error = if (ruta == null) "No se encontró el mapa de ${vehiculo.nombre}"
    else app.abrirSinEcu(ruta, vehiculo.mapa ?: "mapa.msq", vehiculo.carpeta("mapas"))
    // A null result means there is nothing to report.
    if (error != null) app.avisar(error, null)
}

/** Lee el respaldo MSQ de la ruta y lo abre como respaldo. */
internal suspend fun abrirRespaldoMsq(ruta: String, vehiculo: Vehiculo, app: EstadoApp) {
    // Null if either the file read or the MSQ parse fails; both cases get the same notice.
    val leido = app.plataforma.leer(ruta)?.let { app.leerMsq(it) }
    if (leido == null) app.avisar("No se pudo leer el mapa", null) else abrirRespaldo(app, "Mapa de ${vehiculo.nombre}", leido.memoria, ruta, leido)
}
