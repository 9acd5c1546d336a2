package com.quadenix.stuner.modulo

/** Un módulo ya conocido por la app, con su estado de activación y lo pendiente de mandar. */
data class ModuloConocido(
    val serie: String,
    val estado: EstadoActivacion,
    val comprobante: ComprobanteModulo?,
    val espera: EsperaActivacion?,
    val pedidoPorMandar: String?,
    val pedidoNoVale: String?,
)
