package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp

import kotlin.math.abs

/** Cierra la hoja y confirma el valor si es nuevo o si cambió. */
class ConfirmarValor(
    private val app: EstadoApp, private val valor: Double?, private val esNuevo: Boolean,
    private val original: Double, private val alConfirmar: (Double) -> Unit,
) : () -> Unit {
    override fun invoke() {
        app.hoja = null
        val v = valor ?: return
        // The 1e-12 tolerance keeps rounding noise from counting as a change. A new value is
        // confirmed even if equal.
        if (esNuevo || abs(v - original) > 1e-12) alConfirmar(v)
    }
}
