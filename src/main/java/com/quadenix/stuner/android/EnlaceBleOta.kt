package com.quadenix.stuner.android

/**
 * El puente OTA del módulo por Bluetooth de baja energía: órdenes y acuses por OTA_CTRL, datos
 * por OTA_DATOS.
 */
interface EnlaceBleOta {
    /** Si el enlace se cerró o se cayó. */
    val caido: Boolean

    /** Por qué falló el último [preparar], si falló. */
    val porQueNoPreparo: String?

    /** El MTU del enlace. */
    val mtu: Int

    /** Enciende los avisos de OTA_CTRL; falso si no se pudo. */
    suspend fun preparar(): Boolean

    /** Escribe una orden en OTA_CTRL, con respuesta. */
    suspend fun orden(bytes: ByteArray): Boolean

    /** Escribe un trozo en OTA_DATOS, sin respuesta. */
    suspend fun datos(bytes: ByteArray): Boolean

    /** El siguiente acuse de OTA_CTRL hasta [tiempo] ms; con cero o menos solo mira la cola. */
    suspend fun respuesta(tiempo: Long): ByteArray?
}
