package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp

/** Cierra la hoja y, si no se quema, llama al diálogo con el índice. */
class CerrarYEnviar(
    private val app: EstadoApp,
    private val quemar: Boolean,
    private val dialogoQuemar: (Int) -> Unit,
    private val i: Int,
) : () -> Unit {
    override fun invoke() {
        app.hoja = null
        // The sheet closes either way. The dialog runs only when quemar is false.
        if (!quemar) dialogoQuemar(i)
    }
}
