package com.quadenix.stuner.app

/**
 * Pide al sitio el permiso vigente de la cuenta, que trae el regalo de días de ST Premium,
 * y lo deja en [EstadoApp.regaloPremium].
 */
internal suspend fun EstadoApp.pedirRegalo() {
    cuenta.actualizar()
    regaloPremium = activacionModulo.regalo()
}
