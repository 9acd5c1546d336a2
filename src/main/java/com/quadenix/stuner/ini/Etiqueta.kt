/*
 * A label that is either fixed text or an expression that is evaluated against a context each time
 * valor is called.
 */
package com.quadenix.stuner.ini

import kotlin.math.abs
import kotlin.math.floor

sealed class Etiqueta {
    data class Fija(val v: String) : Etiqueta()
    data class Calculada(val expresion: Expresion) : Etiqueta()
    /**
     * Integral doubles of magnitude 1e15 or more keep Double.toString, so 3.0 prints as "3" but
     * 1e20 prints as "1.0E20".
     */
    fun valor(ctx: ContextoExpresion): String = when (this) {
        is Fija -> v
        // Los Double enteros se imprimen sin ".0"; el resto, con sus decimales.
        is Calculada -> when (val r = expresion.evaluar(ctx, null)) {
            is String -> r
            is Double -> if (r == floor(r) && abs(r) < 1e15) r.toLong().toString() else r.toString()
            else -> r.toString()
        }
    }

    companion object {
        val VACIA = Fija("")
    }
}
