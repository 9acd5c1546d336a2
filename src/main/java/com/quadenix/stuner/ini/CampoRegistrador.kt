/*
 * Describes a field of bits bits starting at bitInicial, with scale and units.
 */
package com.quadenix.stuner.ini

data class CampoRegistrador(
    val nombre: String,
    val titulo: String,
    val bitInicial: Int,
    val bits: Int,
    val escala: Double,
    val unidades: String,
)
