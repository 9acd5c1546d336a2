/*
 * Undoes one piece of EstadoApp state when the disposable effect that returned it leaves
 * composition or restarts, with id choosing which piece.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.DisposableEffectResult

import com.quadenix.stuner.app.EstadoApp

internal class AyudaBotonOnDispose(
    private val app: EstadoApp,
    private val id: Int,
) : DisposableEffectResult {
    override fun dispose() {
        // Id 0 clears anclaGlobo; ids 1 to 4 release readings only while app.actual is outside
        // DESTINOS_GPS; any other id clears salidaBloqueada.
        when (id) {
            0 -> {
                app.anclaGlobo = null
            }

            1 -> {
                if (!(app.actual in DESTINOS_GPS)) {
                    app.soltarLecturas()
                }
            }

            2 -> {
                if (!(app.actual in DESTINOS_GPS)) {
                    app.soltarLecturas()
                }
            }

            3 -> {
                if (!(app.actual in DESTINOS_GPS)) {
                    app.soltarLecturas()
                }
            }

            4 -> {
                if (!(app.actual in DESTINOS_GPS)) {
                    app.soltarLecturas()
                }
            }

            else -> {
                app.salidaBloqueada = null
            }
        }
    }
}
