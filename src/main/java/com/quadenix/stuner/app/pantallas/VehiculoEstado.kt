package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.vehiculos.Vehiculo

/** Activa [vehiculo] y abre los mapas base para empezar su mapa de trabajo. */
fun prepararAfinado(app: EstadoApp, vehiculo: Vehiculo) {
    app.activarVehiculo(vehiculo.id)
    app.ir(Destino.MapasBase)
}

/** Activa [vehiculo] y abre sus mapas guardados. */
fun conectarRutaMisMapas(app: EstadoApp, vehiculo: Vehiculo) {
    app.activarVehiculo(vehiculo.id)
    app.ir(Destino.MisMapas)
}
