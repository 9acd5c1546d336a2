package com.quadenix.stuner.modulo

/**
 * Comprobante de activacion del modulo.
 *
 * `cuenta` es el id de la cuenta emparejada; `modelo`/`pedido` pueden faltar.
 * Las fechas van en milisegundos.
 */
data class ComprobanteModulo(
    val cuenta: String,
    val serie: String,
    val modelo: String?,
    val pedido: String?,
    val activadoMs: Long,
    val emitidoMs: Long,
    val validoHastaMs: Long,
)
