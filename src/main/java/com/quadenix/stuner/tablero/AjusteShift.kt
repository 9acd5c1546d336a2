package com.quadenix.stuner.tablero

/** Un ajuste de shift-light. */
data class AjusteShift(
    val origen: OrigenShift,
    val antes: Double,
    val aMano: Double?,
    val ledsDesde: Double,
    val pantallaCompleta: Boolean,
    val vibrar: Boolean,
)
