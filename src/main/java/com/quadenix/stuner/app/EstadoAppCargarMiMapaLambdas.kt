package com.quadenix.stuner.app

import com.quadenix.stuner.vehiculos.OrigenRespaldo

/**
 * Respalda el mapa antes de cargar otro, si se guardan respaldos automáticos.
 * Devuelve `false` solo si ese respaldo automático falló.
 */
internal suspend fun EstadoApp.respaldarSiHaceFalta(): Boolean =
    !guardaAutomaticos ||
        respaldoAutomatico(OrigenRespaldo.ANTES_DE_CARGAR_MAPA) != null
