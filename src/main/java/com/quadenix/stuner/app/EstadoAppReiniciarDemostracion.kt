package com.quadenix.stuner.app

import kotlinx.coroutines.launch

/**
 * Devuelve el simulador al estado de fábrica: restaura la imagen original,
 * limpia los efectos del afinado (datalog, modo prueba) y reinicia el
 * motor.
 */
internal suspend fun EstadoApp.reiniciarSimulada() {
    val s = simulada ?: return
    // Each EEPROM page overwrites the memory page with the same index. memoria.paginas must have
    // at least as many pages.
    for (p in s.eeprom.indices) s.eeprom[p].copyInto(s.memoria.paginas[p])
    s.quemandoMs = 0.0
    s.modoPrueba = false
    s.registradorActivo = null
    s.refrescoVss = false
    s.segundosEcu = 0.0
    s.seclDesde = 0.0
    s.primeraLectura = true
    s.motor.run {
        segundos = 0.0
        // The engine restarts at 850 rpm if it is on, otherwise at 0.
        rpm = if (encendido) 850.0 else 0.0
        tps = 0.0
    }
    s.ctx.invalidar()
    s.actualizarVivo()
}
internal suspend fun EstadoApp.empezarMedidorSiFalta() {
    if (trabajoMedidor == null) empezarMedidor()
}
internal suspend fun EstadoApp.cargarRegalo() {
    val r = activacionModulo.regalo()
    regaloPremium = r
    if (regaloPremium == null && !regaloPedido && cuenta.disponible) {
        // The flag is set before launching so later calls never start a second request.
        regaloPedido = true
        alcance.launch { pedirRegalo() }
    }
}

/** Pide el regalo de días: revalida la cuenta, cuyo permiso lo trae, y lo relee. */
internal suspend fun EstadoApp.pedirRegalo() {
    runCatching { cuenta.actualizar() }
    regaloPremium = activacionModulo.regalo()
    revisionActivacion++
}
