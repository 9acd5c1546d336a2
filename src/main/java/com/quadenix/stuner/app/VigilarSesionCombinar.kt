package com.quadenix.stuner.app

/**
 * par keeps the (connected, controller) order that classId 7 destructures.
 */
object VigilarSesionCombinar {
    /** Verdadero solo si se cumplen ambas condiciones. */
    fun combinar(conectada: Boolean, elControlador: Boolean): Boolean = conectada && elControlador

    /** Junta las dos banderas en un par. */
    fun par(conectada: Boolean, elControlador: Boolean): Pair<Boolean, Boolean> =
        conectada to elControlador
}
