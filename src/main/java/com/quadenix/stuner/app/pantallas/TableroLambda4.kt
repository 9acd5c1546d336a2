package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.PaginaTablero

// Abre la hoja para elegir el canal del dato, si hay una definición INI cargada.
class TableroLambda4(
    private val app: EstadoApp,
    private val tablero: PaginaTablero,
    private val i: Int,
    private val s: String
) : () -> Unit{
    override fun invoke() {
        val ini = app.sesion.definicion
        // The definition is read when the sheet is opened; without one loaded, the tap does
        // nothing.
        if(ini!=null) app.hoja = { HojaCanalDato(ini, app, i, s, tablero) }
    }
}
