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
     * Only APAGON shows the attempt number; CORTESIA shows the device name instead.
     */
    val texto: String
        get() = when (caso) {
            Caso.APAGON -> "Reconectando… intento $intento"
            Caso.CORTESIA -> "Conectando a $nombre…"
        }
}
