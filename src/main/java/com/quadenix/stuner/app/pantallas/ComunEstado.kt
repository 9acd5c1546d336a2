package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda4
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.app.quemarYGuardar
import com.quadenix.stuner.app.reiniciarSimulada as reiniciarLaSimulada
import com.quadenix.stuner.app.tema.Pestanas
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.SesionEcu
import kotlinx.coroutines.launch

/**
 * Lo que la pantalla base ([Pantalla], sus avisos y su barra) le pide a [EstadoApp]: ir a una
 * pestaña, reconectar, reiniciar la simulada y quemar (tocar el estado es [ComunLambda8] 0).
 */

/** La pestaña tocada en la barra de navegación. */
fun EstadoApp.irA(p: Pestanas) {
    EstadoAppLambda4(this, 8)(p)
}

/** La celda «Tu ECU» de la barra (con la cuenta de cambios sin quemar): la pantalla Tu ECU. */
fun EstadoApp.mostrarPendientes() = ir(Destino.TuEcu)

/** Vuelve a conectar el equipo de la sesión caída. */
fun EstadoApp.reconectar() {
    equipo?.let { conectar(it) }
}

/** Reinicia la ECU simulada, como si se apagara y encendiera la llave. */
fun EstadoApp.reiniciarSimulada() {
    alcance.launch { reiniciarLaSimulada() }
}

/** La acción del aviso de reinicio: reinicia la ECU simulada; con una de verdad, explica cómo. */
fun EstadoApp.reiniciarEcu() {
    if (equipo?.tipo == TipoEquipo.SIMULADA) reiniciarSimulada() else explicarReinicio(this)
}

/** Quema los cambios en RAM (y, sin ECU, los guarda en el archivo abierto). */
fun EstadoApp.quemar() {
    val fuera = "Pasa a modo Afinación para quemar. Quemar no pide ST Premium."
    // Quemar no pide Premium, pero sí el modo Afinación y lo demás que frena los cambios.
    val motivo = motivoNoCambiar(true, fuera, true)
    if (motivo != null) {
        avisarNoCambiar(motivo, fuera, true)
        return
    }
    // The burn gets the connection held at click time.
    val conexion = sesion.conexion
    alcance.launch { quemarYGuardar(conexion) {} }
}

/** Las rpm de la lectura en vivo. */
val DatosVivos.rpm: Double get() = valorOrDefault(0.0, "rpm")

/** La carga del motor de la lectura en vivo (la del combustible). */
val DatosVivos.carga: Double get() = valorOrDefault(0.0, "fuelLoad")

/** Lo que se perdió al reconectar: los ajustes que la ECU tenía distintos y cuántos valores suman. */
class CambiosPerdidos(val nombres: Set<String>, val valores: Int)

/** Los cambios de la sesión que la ECU no conservó, o `null` si no hay. */
fun SesionEcu.cambiosPerdidos(): CambiosPerdidos? {
    val nombres = conflictos.value
    if (nombres.isEmpty()) return null
    // Cuentan las celdas cuyo valor de antes no es el que tiene la ECU.
    return CambiosPerdidos(nombres, nombres.sumOf { n ->
        val eran = previaConflictos[n] ?: return@sumOf 1
        val son = valores(n)
        eran.indices.count { it >= son.size || eran[it] != son[it] }.coerceAtLeast(1)
    })
}
