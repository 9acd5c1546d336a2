/*
 * Two board actions: one passes editing of the big gauge on to hojaMedidorGrande, and the other
 * replaces the board with a copy that lacks the given page.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.PaginaTablero

internal fun editarMedidorGrande(app: EstadoApp, tablero: PaginaTablero) {
    hojaMedidorGrande(app, tablero)
}

/** Quita [tablero] de las páginas del tablero. */
internal fun hojaEliminarPagina(app: EstadoApp, tablero: PaginaTablero) {
    val t = app.tablero
    // Pages are matched by id, so every page with that id is dropped, and no match leaves the list
    // as it was.
    app.cambiarTablero(t.copy(paginas = t.paginas.filterNot { it.id == tablero.id }))
}

