/*
 * Returns true only when the test isn't done, the session is connected and pruebaActiva agrees.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.DatosVivos

class VigilarSesionPrueba(private val app: EstadoApp) {
    fun ejecutar(hecho: Boolean, vivos: DatosVivos?, compatible: Boolean): Boolean {
        val s = app.sesion
        return !hecho && s.conectada && s.pruebaActiva(vivos, compatible)
    }
}
