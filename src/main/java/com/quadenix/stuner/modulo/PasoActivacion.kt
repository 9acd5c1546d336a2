package com.quadenix.stuner.modulo

/** Un paso de la activación: o sigue con [valor], o ya hay un [ResultadoActivacion] final. */
sealed class PasoActivacion<out T> {
    data class Bien<T>(val valor: T) : PasoActivacion<T>()
    /**
     * With Nothing as its type, Mal can stand for a step of any T.
     */
    data class Mal(val resultado: ResultadoActivacion) : PasoActivacion<Nothing>()
}
