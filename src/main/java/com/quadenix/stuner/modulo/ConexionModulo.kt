package com.quadenix.stuner.modulo

import com.quadenix.stuner.protocolo.Enlace

/** Una conexión abierta con el módulo, para mandarle firmware y leer en qué versión quedó. */
interface ConexionModulo {
    /** El enlace con el módulo: su OTA y su cierre. */
    val enlace: Enlace

    /** El texto INFO del módulo; null si no se pudo leer. */
    suspend fun info(): String?
}
