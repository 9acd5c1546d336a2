package com.quadenix.stuner.ecu

/** Tiempo de [SesionEcu]: en segundos para los casos 0 a 5, en milisegundos para el resto. */
class RelojSesion(private val ecu: SesionEcu, private val classId: Int) : Function0<Any?> {
    override fun invoke(): Any? = 
        when (classId) {
            // Divides ms() by 1000.0 to give seconds as a Double, so 2500 ms becomes 2.5.
            0 -> ecu.ms() / 1_000.0
            1 -> ecu.ms() / 1_000.0
            2 -> ecu.ms() / 1_000.0
            3 -> ecu.ms() / 1_000.0
            4 -> ecu.ms() / 1_000.0
            5 -> ecu.ms() / 1_000.0
            else -> ecu.ms()
        }
}
