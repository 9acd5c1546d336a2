/*
 * A click handler that opens a table screen or a curve screen by the element's id.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Curva
import com.quadenix.stuner.ini.Tabla3D

class NavegarDestino(private val kind: Int, private val app: EstadoApp, private val elemento: Any) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Kind 0 expects a Tabla3D; any other kind casts elemento to Curva.
            0 -> app.ir(Destino.Tabla((elemento as Tabla3D).id))
            else -> app.ir(Destino.Curva((elemento as Curva).id))
        }
    }
}
