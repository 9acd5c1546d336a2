/*
 * Membership snapshot: active, grace and trial flags plus optional end timestamps.
 */
package com.quadenix.stuner.cuenta

data class Membresia(
    val activa: Boolean,
    val hastaMs: Long?,
    val accesoHastaMs: Long?,
    val enGracia: Boolean,
    val prueba: Boolean,
    val pruebaTerminada: Boolean,
)
