package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.EstadoSesion
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Si la sesión está conectada solo para datos, su motivo en una lista; si
 * no, `null`.
 */
fun Flow<EstadoSesion>.motivoSiSoloDatos(): Flow<List<*>?> =
map { (it as? EstadoSesion.Conectada)?.takeIf { c -> c.soloDatos }?.let { c -> listOf(c.motivo) } }
