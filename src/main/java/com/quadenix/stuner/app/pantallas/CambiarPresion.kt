/*
 * Callable that converts an edited on-screen pressure with VistaPresion.aEcu and stores it into
 * element index of the named array via app.cambiar.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Arreglo

internal class CambiarPresion(
    private val app: EstadoApp,
    private val arreglo: Arreglo,
    private val index: Int,
    private val presion: VistaPresion,
) : (Double) -> Unit {
    override fun invoke(v: Double) {
        app.cambiar(arreglo.nombre, index, presion.aEcu(v))
    }
}
