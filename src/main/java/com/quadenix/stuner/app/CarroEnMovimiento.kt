package com.quadenix.stuner.app

import com.quadenix.stuner.app.pantallas.textoVelocidad
import com.quadenix.stuner.ecu.FuenteVelocidad

/**
 * La nota del aviso de carro en movimiento, con la velocidad y su fuente, o
 * `null` si no se cumplen las tres condiciones.
 */
class CarroEnMovimiento(private val app: EstadoApp) {
    suspend operator fun invoke(
        conectada: Boolean,
        habilitado: Boolean,
        enMovimiento: Boolean,
        ahorita: Double?,
        fuenteVelocidad: FuenteVelocidad?,
    ): String? =
    if (conectada && habilitado && enMovimiento) {
        // A missing speed is shown as 0.
        val d = ahorita ?: 0.0
        val fuente = when (fuenteVelocidad) {
            FuenteVelocidad.GPS -> " · GPS"
            FuenteVelocidad.VSS -> " · VSS"
            // With no known source there is no suffix, e.g. "Carro en movimiento · <speed> · GPS"
            // versus just the speed.
            null -> ""
        }
        "Carro en movimiento · ${app.textoVelocidad(d)}$fuente"
    } else null
}
