package com.quadenix.stuner.app.pantallas

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Muestra el contenido dentro de una columna (tipo 0) o dentro de una
 * transición animada (cualquier otro tipo).
 */

class ContenidoAnimado(
    private val contenido: @Composable () -> Unit,
    private val tipo: Int
) {
    @Composable
    operator fun invoke(ambito: Any) {
        // Tipo 0 needs a ColumnScope and any other value an AnimatedVisibilityScope; any other
        // scope makes the cast throw.
        when (tipo) {
            0 -> {
                // The cast selects the typed overload; without it this call would recurse into
                // invoke(Any).
                invoke(ambito as ColumnScope)
            }

            else -> {
                invoke(ambito as AnimatedVisibilityScope)
            }
        }
    }

    /**
     * Both typed overloads render the same content; the scope only decides which one is called.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        contenido()
    }

    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        contenido()
    }
}
