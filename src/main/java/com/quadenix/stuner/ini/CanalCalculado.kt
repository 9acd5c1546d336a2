package com.quadenix.stuner.ini

/**
 * Canal calculado o virtual.
 *
 * No se lee desde un bloque ECU, sino que se calcula a partir de una expresión.
 *
 * @property nombre Nombre del canal
 * @property expresion Fórmula matemática a evaluar
 * @property unidades Etiqueta de unidades
 */
data class CanalCalculado(
    val linea: Int,
    val expresion: Expresion,
    override val nombre: String,
    val unidades: String?
) : Canal()
