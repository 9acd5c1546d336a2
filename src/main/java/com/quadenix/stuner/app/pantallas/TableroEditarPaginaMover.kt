package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero

import java.util.ArrayList

// Mueve la página en la posición index un lugar a la izquierda (0) o a la derecha
private fun EstadoApp.TableroEditarPaginaMover(
    tablero: ConfigTablero,
    index: Int,
    classId: Int,
) {
    when(classId) {
        0 -> {
            // A new list is edited, so the current tablero's pages are left unchanged.
            val lista = ArrayList(tablero.paginas)

            // index must be at least 1. Example: [A, B, C] with index 1 gives [B, A, C], and the
            // selection moves to 0.
            lista.add(index - 1, lista.removeAt(index))

            cambiarTablero(tablero.copy(paginas = lista))

            paginaTablero = index - 1
        }
        else -> {
            val lista = ArrayList(tablero.paginas)

            // index must be below the last position, or add throws.
            lista.add(index + 1, lista.removeAt(index))

            cambiarTablero(tablero.copy(paginas = lista))

            paginaTablero = index + 1
        }

    }
}

/** Mueve la página [desde] a [hasta], un lugar a la izquierda o a la derecha. */
fun EstadoApp.moverPaginaTablero(tablero: ConfigTablero, desde: Int, hasta: Int) {
    TableroEditarPaginaMover(tablero, desde, if (hasta < desde) 0 else 1)
}
