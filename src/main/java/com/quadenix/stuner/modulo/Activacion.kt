package com.quadenix.stuner.modulo

/** La activación del módulo por su enlace: manda el pedido y trae la respuesta firmada. */
interface Activacion {
    /** Manda [pedido] al módulo y devuelve lo que contesta; null si no se pudo. */
    suspend fun firmar(pedido: ByteArray): ByteArray?
}
