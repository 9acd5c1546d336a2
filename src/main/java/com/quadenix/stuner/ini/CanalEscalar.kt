package com.quadenix.stuner.ini

/**
 * Lectura escalar de un canal de la ECU.
 *
 * @property nombre Nombre del canal
 * @property posicion Offset de lectura desde el bloque base
 * @property tipo Tipo de dato a leer
 * @property unidades Etiqueta de unidades de medida
 * @property escala factor de multiplicación inicial
 * @property traslado Factor de traslación (offset matemático)
 */
data class CanalEscalar(
    override val nombre: String,
    val posicion: Int,
    val tipo: TipoDato,
    val unidades: Etiqueta,
    val escala: Magnitud,
    val traslado: Magnitud,
    val linea: Int
) : Canal()
