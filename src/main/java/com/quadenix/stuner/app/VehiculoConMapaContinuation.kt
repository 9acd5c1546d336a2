package com.quadenix.stuner.app

import com.quadenix.stuner.mapas.MapaBase

/**
 * Crea un vehículo con el nombre dado a partir del mapa indicado.
 */
internal suspend fun EstadoApp.vehiculoConMapa(
    mapa: MapaBase,
    nombre: String,
) = vehiculos.crear(nombre, mapa)
