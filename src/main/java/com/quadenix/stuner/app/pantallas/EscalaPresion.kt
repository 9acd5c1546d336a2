package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.ecu.Ejes

import kotlin.math.abs
import kotlin.math.round

/** Números y leyenda de la escala de presión. */
internal fun EscalaPresion(presion: VistaPresion) = { v: Double ->
    if (presion.convierte) Ejes.formatear(v, presion.decimales(0)) else corto(v)
}

/**
 * i must be a valid index of valores. Same as NumeroBaro, except it passes true to numeroEje.
 */
internal fun NumeroPresion(valores: DoubleArray, presion: VistaPresion) = { i: Int ->
    numeroEje(valores[i], presion, true)
}

/** La leyenda dice cuánto le llega a la ECU, en kPa absolutos. */
internal fun LeyendaPresion(presion: VistaPresion) = { v: Double ->
    val ecu = presion.comoGuarda(presion.aEcu(v)).toDouble()
    // Sin decimales cuando el valor es entero.
    val texto = Ejes.formatear(ecu, if (abs(ecu - round(ecu)) < 1e-6) 0 else 1)
    "A la ECU: $texto kPa absolutos (0 ${presion.unidadVista} = la presión de afuera, " +
        "${Ejes.formatear(presion.cero, 0)} kPa)"
}
