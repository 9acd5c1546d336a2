package com.quadenix.stuner.cuenta

/**
 * Permiso efectivo de una cuenta en un dispositivo.
 */
data class PermisoApp(
    val cuenta: String,
    val nombre: String,
    val dispositivo: String,
    val premium: Boolean,
    val accesoHastaMs: Long,
    val emitidoMs: Long,
    val validoHastaMs: Long,
    val diasSinSenal: Int,
    val prueba: Boolean,
    val politicaModulo: PoliticaActivacion?,
    val regalo: RegaloPremium?,
    /** Si la cuenta confirmó su correo. */
    val correoVerificado: Boolean?,
    val bloqueados: Set<String>,
)
