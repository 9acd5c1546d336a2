package com.quadenix.stuner.ini

/**
 * Extraer un rango de bits de un canal.
 *
 * @property nombre Nombre del canal generado
 * @property posicion Posición de lectura
 * @property tipo Tipo de dato
 * @property bitBajo Índice del bit bajo
 * @property bitAlto Índice del bit alto
 */
data class CanalBits(
    override val nombre: String,
    val posicion: Int,
    val tipo: TipoDato,
    val bitBajo: Int,
    val bitAlto: Int,
    val linea: Int
) : Canal()
