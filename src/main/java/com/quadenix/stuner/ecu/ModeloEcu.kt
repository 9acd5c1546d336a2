package com.quadenix.stuner.ecu

/** El procesador de una ECU. */
/** El procesador de la ECU y los símbolos `#if` del .ini que le tocan ([ajustesIni]). */
enum class Procesador(val ajustesIni: Map<String, Boolean>) { MEGA2560(mapOf("mcu_mega2560" to true, "mcu_teensy" to false, "mcu_stm32" to false)) }

/** Los modelos de ECU que la app reconoce por su firma. */
enum class ModeloEcu(val nombre: String, val procesador: Procesador) {
    ST_MINI("ST Mini", Procesador.MEGA2560),
    ST_02("ST 02", Procesador.MEGA2560),
    ST_04("ST 04", Procesador.MEGA2560),
    ST_100("ST 100", Procesador.MEGA2560);

    companion object {
        /** El modelo por la firma; null si no se reconoce. */
        @JvmStatic
        fun de(firma: String?): ModeloEcu? = Comparar.de(firma)
    }
}
