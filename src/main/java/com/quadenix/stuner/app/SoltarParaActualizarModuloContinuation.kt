package com.quadenix.stuner.app

/**
 * Suelta el módulo cargado para poder actualizarlo.
 */
internal suspend fun EstadoApp.soltarParaActualizarModulo() {
    activacionModulo.soltar()
}
