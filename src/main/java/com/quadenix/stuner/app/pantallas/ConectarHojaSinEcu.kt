package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.vehiculos.Vehiculo
import kotlinx.coroutines.launch

/** Abre el mapa de la ruta [texto] para afinarlo sin leer la ECU. */
fun conectarHojaSinEcu(
    app: EstadoApp,
    texto: String,
    vehiculo: Vehiculo,
) {
    // Opening is launched on app.alcance, so callers like click handlers needn't suspend.
    app.alcance.launch {
        app.abrirHojaAfinado(texto, origenArchivo = null, vehiculo = vehiculo)
    }
}
