package com.quadenix.stuner.afinacion

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

/**
 * Funciones unidas: el tipo 0 dice si una muestra pendiente es de la celda
 * (primero, segundo); cualquier otro tipo da el IntOffset (primero, segundo).
 */
class AutoVeFuncion(val primero: Int, val segundo: Int, val tipo: Int) : Function1<Any?, Any> {

    override fun invoke(o: Any?): Any = when (tipo) {
        0 -> {
            val m = o as DoubleArray
            // sumar stored row and column as doubles, and the int cast recovers them exactly.
            m[0].toInt() == primero && m[1].toInt() == segundo
        }
        else -> {
            o as Density
            // primero goes in the high 32 bits and segundo in the low ones.
            IntOffset(primero, segundo)
        }
    }
}
