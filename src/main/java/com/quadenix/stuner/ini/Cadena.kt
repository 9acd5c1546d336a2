/*
 * Describes a text constant whose size in bytes is its largo, always typed ASCII.
 */
package com.quadenix.stuner.ini

data class Cadena(
    override val nombre: String,
    override val pagina: Int,
    override val posicion: Int,
    val largo: Int,
    val linea: Int,
) : Constante() {
    override val tamano get() = largo
    override val tipo get() = TipoDato.ASCII
}
