/*
 * Describes a bit-field constant inside one value of its type, whose options are listed by name.
 */
package com.quadenix.stuner.ini

data class Bits(
    override val nombre: String,
    override val pagina: Int,
    override val posicion: Int,
    override val tipo: TipoDato,
    val bitBajo: Int,
    val bitAlto: Int,
    val opciones: List<String>,
    val linea: Int,
    val desplazamiento: Int,
) : Constante() {
    val ancho get() = bitAlto - bitBajo + 1
    override val tamano get() = tipo.bytes
    /**
     * An index with no listed name prints as i + desplazamiento.
     */
    fun opcion(i: Int) = opciones.getOrNull(i) ?: (i + desplazamiento).toString()
}
