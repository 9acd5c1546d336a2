/*
 * Renders a numeric editor for a board value by forwarding to EditorNumero: a null value is shown
 * as 0.0, decimals come from the board but are raised to one when its factor isn't 1.0, and the
 * range comes from the scale.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.Escala
import com.quadenix.stuner.app.tablero.PaginaTablero

internal class EditorNumeroContent(
    private val app: EstadoApp,
    private val etiqueta: String,
    private val valor: Double?,
    private val tablero: DatoTablero,
    private val escala: Escala,
    private val onCambio: (Double?) -> Unit,
    private val pagina: PaginaTablero,
) {
    @Composable
    operator fun invoke() {
        val v = valor ?: 0.0
        // Con factor de conversión distinto de 1 se muestra al menos un decimal.
        var decimales = tablero.decimales
        val minDecimales = if (tablero.factor == 1.0) 0 else 1
        if (decimales < minDecimales) {
            decimales = minDecimales
        }
        // Remembered on these four keys, so EditorNumero gets the same callback instance across
        // recompositions until one of them changes; it passes only non-null Doubles on to
        // onCambio.
        val alCambiar = remember(onCambio, tablero, app, pagina) {
            { nuevo: Double ->
                onCambio(nuevo)
            }
        }
        EditorNumero(
            app,
            etiqueta,
            v,
            tablero.unidades,
            escala.minimo,
            escala.maximo,
            escala.paso / 10.0,
            decimales,
            null,
            false,
            alCambiar = alCambiar,
        )
    }
}
