/*
 * Adapts FilaValor to a (Composer, Int) function type, so the row can be called again with the
 * same stored arguments.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class FilaValorComposable(private val etiqueta: String, private val valor: String, private val unidad: String, private val editable: Boolean, private val destacado: Boolean, private val accion: (() -> Unit)?, private val flags: Int) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        // p2 is not read; the stored flags, with their lowest bit set, pass through
        // updateChangedFlags instead.
        FilaValor(etiqueta, valor, unidad, editable, destacado, accion, p1, updateChangedFlags(flags or 1))
    }
}
