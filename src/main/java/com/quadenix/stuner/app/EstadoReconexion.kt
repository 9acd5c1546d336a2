package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.PlanReconexion.Caso

/**
 * Estado de la reconexión en curso.
 */
data class EstadoReconexion(
    val caso: Caso,
    val equipoId: String,
    val nombre: String,
    val intento: Int = 1,
    /** Si todavía se espera al equipo. */
    val esperando: Boolean = false,
) {
    /**
     * Only TRAS_CAIDA shows the attempt number; AL_ABRIR shows the device name instead.
     */
    val texto: String
        get() = when (caso) {
            Caso.TRAS_CAIDA -> "Reconectando… intento $intento"
            Caso.AL_ABRIR -> "Conectando a $nombre…"
        }
}
