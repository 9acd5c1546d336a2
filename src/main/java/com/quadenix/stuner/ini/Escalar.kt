/*
 * One scalar constant: its page, offset and type, plus units and fixed-or-computed scale,
 * translation, limits and decimals.
 */
package com.quadenix.stuner.ini

data class Escalar(
    override val nombre: String,
    override val pagina: Int,
    override val posicion: Int,
    override val tipo: TipoDato,
    val unidades: Etiqueta,
    val escala: Magnitud,
    val traslado: Magnitud,
    val minimo: Magnitud,
    val maximo: Magnitud,
    val decimales: Magnitud,
    val linea: Int,
    override val guardarEnMsq: Boolean
) : Constante() {
    /**
     * A scalar's size is that of a single value of its type.
     */
    override val tamano get() = tipo.bytes
}
