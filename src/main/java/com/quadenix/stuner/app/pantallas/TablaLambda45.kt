/*
 * Composable sheet for editing one axis limit. It shows a number editor between minimo and maximo
 * using the pressure view's equivalence. The accept action is an EstadoAppLambda8 built from
 * alCambiar, the app, the axis and the range.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.emoji2.text.EmojiProcessor
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda8

internal class TablaLambda45(
    private val app: EstadoApp,
    private val titulo: String,
    private val valor: Double,
    private val unidad: String,
    private val minimo: Double,
    private val maximo: Double,
    private val paso: Double,
    private val decimales: Int,
    private val presion: VistaPresion,
    private val alCambiar: (Double) -> Unit,
    private val tabla: EjeTabla,
    private val rango: EmojiProcessor,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        val equivalencia = presion.equivalencia
        // Keyed on the captured callback, app, axis and range, so the wrapper is rebuilt only when
        // one of them changes.
        val alAceptar = remember(alCambiar, app, tabla, rango) {
            EstadoAppLambda8(alCambiar, app, tabla, rango)
        }
        EditorNumero(
            app, titulo, valor, unidad, minimo, maximo, paso, decimales, null, false,
            equivalencia = equivalencia,
            alAceptar = alAceptar
        )
    }
}
