package com.quadenix.stuner.modulo

import com.quadenix.stuner.ecu.Ejes

/** Un módulo ya conocido por la app, con su estado de activación y lo pendiente de mandar. */
data class ModuloConocido(
    val serie: String,
    val estado: Ejes,
    val comprobante: ComprobanteModulo?,
    val espera: EsperaActivacion?,
    val pedidoPorMandar: String?,
    val pedidoNoVale: String?,
)
