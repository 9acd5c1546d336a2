package com.quadenix.stuner.ecu

/** Por qué no se hace un cambio; si es [confirmable], la persona puede hacerlo igual tras confirmar. */
data class Bloqueo(val motivo: String, val confirmable: Boolean)
