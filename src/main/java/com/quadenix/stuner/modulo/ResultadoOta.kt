package com.quadenix.stuner.modulo

/** Resultado de la actualización OTA. */
sealed class ResultadoOta {
    object Hecho : ResultadoOta()
    /**
     * Fallo and SinFin both carry text, so callers tell them apart only by type.
     */
    data class Fallo(val texto: String) : ResultadoOta()
    data class SinFin(val porQue: String) : ResultadoOta()
    /** La cancelaron a pedido (CANCELAR). */
    data object Cancelada : ResultadoOta()
}
