/*
 * Describes a table constant laid out as filas by columnas elements.
 */
package com.quadenix.stuner.ini

data class Arreglo(
    override val nombre: String,
    override val pagina: Int,
    override val posicion: Int,
    override val tipo: TipoDato,
    val filas: Int,
    val columnas: Int,
    val unidades: Etiqueta,
    val escala: Magnitud,
    val traslado: Magnitud,
    val minimo: Magnitud,
    val maximo: Magnitud,
    val decimales: Magnitud,
    val linea: Int,
    override val guardarEnMsq: Boolean,
) : Constante() {
    val cantidad get() = filas * columnas
    /**
     * Size in bytes; e.g. 16 x 16 elements of a 2-byte type take 512.
     */
    override val tamano get() = cantidad * tipo.bytes
}
