/*
 * Stores the six arguments of one OpcionDibujo row and composes OpcionDibujo with them unchanged,
 * so the row can be passed around as a plain composable lambda.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope

    internal class OpcionDibujoFila(private val texto: String, private val marcado: Boolean, private val modifier: Modifier, private val valor: Int, private val alTocar: () -> Unit, private val alCambiar: DrawScope.() -> Unit): @Composable () -> Unit {
        @Composable
        override fun invoke() {
            OpcionDibujo(texto, marcado, modifier, valor, alTocar, alCambiar)
        }
    }
