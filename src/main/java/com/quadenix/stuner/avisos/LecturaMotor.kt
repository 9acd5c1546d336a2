/*
 * Immutable record of one engine reading; only the first four fields lack defaults.
 */
package com.quadenix.stuner.avisos

/**
 * Data class, so equality and copy span all thirteen properties.
 */
data class LecturaMotor(
    val clave: String,
    val nivel: NivelAviso?,
    val titulo: String,
    val texto: String?,
    val cuidado: String? = null,
    val sostenerMs: Long? = null,
    val seQueda: Boolean = false,
    val textoNormal: String? = null,
    val seVaMs: Long? = null,
    val soltarMs: Long = 0,
    val discreto: Boolean = false,
    val porTiempo: Boolean = true,
    val sinTablero: Boolean = false,
)
