/*
 * Models tokenized pieces as a sealed type whose comoTexto turns each one back into text.
 */
package com.quadenix.stuner.ini

// Tokenizado: string, número, palabra, expresión {..}, forma [..]
sealed class Token {
    data class Palabra(val v: String) : Token()
    data class Texto(val v: String) : Token()
    /**
     * fuente keeps the number's source spelling, which comoTexto returns instead of v.
     */
    data class Num(val v: Double, val fuente: String) : Token()
    data class Expr(val fuente: String) : Token()
    data class Forma(val fuente: String) : Token()

    fun comoTexto(): String = when (this) {
        is Texto -> v
        is Num -> fuente
        is Expr -> "{$fuente}"
        is Forma -> "[$fuente]"
        is Palabra -> v
    }
}
