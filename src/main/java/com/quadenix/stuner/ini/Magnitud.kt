package com.quadenix.stuner.ini

import com.quadenix.stuner.ecu.Ejes

/** Un número del INI: fijo o calculado con una fórmula `{ … }` (el gemelo numérico de [Etiqueta]). */
sealed class Magnitud {
    data class Fija(val v: Double) : Magnitud()
    data class Calculada(val expresion: Expresion) : Magnitud()

    /** Calculada evalúa la fórmula en cada llamada; lo que no es número pasa por [Ejes.aNumero]. */
    fun valor(ctx: ContextoExpresion): Double = when (this) {
        is Fija -> v
        is Calculada -> Ejes.aNumero(expresion.evaluar(ctx, null))
    }
}
