package com.quadenix.stuner.protocolo

/**
 * El byte de estado con que empieza cada respuesta de la ECU.
 *
 * [valor] es el byte sin signo; [descripcion] es lo que se muestra cuando la ECU rechaza un
 * comando con ese código.
 */
enum class Codigo(@JvmField val valor: Int, @JvmField val descripcion: String) {
    OK(0x00, "correcto"),
    QUEMADO(0x04, "quemado correcto"),
    PLAZO_VENCIDO(0x80, "plazo vencido"),
    CRC_ERRONEO(0x82, "CRC erróneo"),
    DESCONOCIDO(0x83, "comando desconocido"),
    FUERA_DE_RANGO(0x84, "fuera de rango"),
    OCUPADA(0x85, "ocupada"),
}
