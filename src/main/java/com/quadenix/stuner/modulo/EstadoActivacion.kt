package com.quadenix.stuner.modulo

/** Estado de activación de un módulo. */
sealed class EstadoActivacion {

    /** El módulo ya está activado. */
    data class Activado(
        val activadoMs: Long,
        val garantiaDesdeMs: Long?,
        val sinPedido: Boolean,
    ) : EstadoActivacion()

    /** El módulo todavía no está activado; [ultimo] es el último motivo conocido. */
    data class SinActivar(val diasRestantes: Int?, val ultimo: String?) : EstadoActivacion()
}
