package com.quadenix.stuner.app

/**
 * A quién va un envío a soporte (el reporte o el paquete de un vehículo). Sin [Para] se
 * comparte con la app que el usuario elija.
 */
sealed class Para {
    /** El WhatsApp [numero], con el código de país y solo dígitos (p. ej. 50688887777). */
    class WhatsApp(val numero: String) : Para()

    /** Una app de correo; la dirección la pone el usuario. */
    class Correo : Para()
}
