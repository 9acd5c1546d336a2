/*
 * Suspends until the module updater's preparation step has run.
 */
package com.quadenix.stuner.app.pantallas

suspend fun prepararModuloRequerido(actualizador: ActualizadorModulo) {
    actualizador.preparar()
}

/**
 * A null updater skips preparation and returns immediately.
 */
suspend fun prepararModulo(actualizador: ActualizadorModulo?) {
    actualizador?.preparar()
}
