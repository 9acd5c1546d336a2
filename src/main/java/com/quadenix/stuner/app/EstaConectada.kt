package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.EstadoSesion
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Si la sesión está conectada.
 */
fun Flow<EstadoSesion>.estaConectada(): Flow<Boolean> =
map { it is EstadoSesion.Conectada }
