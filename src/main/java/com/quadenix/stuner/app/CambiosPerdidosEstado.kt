package com.quadenix.stuner.app

import com.quadenix.stuner.app.pantallas.cambiosPerdidos
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.reenviarPerdidos
import com.quadenix.stuner.registros.Nivel
import kotlinx.coroutines.launch

/**
 * Avisa de los cambios sin quemar que la ECU no conservó al reconectar, con reenviarlos o
 * descartarlos: como aviso «perdidos» con los avisos nuevos, si no como confirmación. Sin cambios
 * perdidos, quita el aviso.
 */
fun EstadoApp.avisarCambiosPerdidos() {
    val perdidos = sesion.cambiosPerdidos()
    if (perdidos == null) {
        quitarAviso("perdidos")
        return
    }
    val texto = "La ECU no conservó lo que no se había quemado: " + perdidos.nombres.joinToString(", ") + "."
    if (avisosNuevos) {
        notificar(AvisoApp(
            NivelAviso.ADVERTENCIA, "Cambios perdidos", texto,
            boton = "Reenviar", accion = { AccionApp(this, 2)() },
            clave = "perdidos", fija = true,
            otroBoton = "Descartar", otraAccion = { AccionApp(this, 3)() },
        ))
    } else {
        confirmar("Cambios perdidos", texto, "Reenviar", textoCancelar = "Descartar",
            onCancelar = { AccionApp(this, 4)() }) { AccionApp(this, 5)() }
    }
}

/** Vuelve a mandar a la ECU los cambios perdidos; quedan sin quemar. Los que no pasan se avisan de nuevo. */
fun EstadoApp.reenviarCambiosPerdidos() {
    val sesion = sesion
    val perdidos = sesion.previaConflictos.filterKeys { it in sesion.conflictos.value }
    if (perdidos.isEmpty()) return
    if (!puedeCambiar(perdidos.keys.any { it in constantesDeCalibracion() })) return
    sesion.previaConflictos = emptyMap()
    sesion._conflictos.value = emptySet()
    quitarAviso("perdidos")
    val conexion = sesion.conexion
    alcance.launch {
        val fallidos = sesion.reenviarPerdidos(perdidos, conexion)
        if (fallidos.isEmpty()) {
            anotar(Nivel.INFO, "perdidos", "Reenviados: quedan sin quemar", null)
            avisar("Cambios reenviados: quémalos para que queden", NivelAviso.HECHO)
        } else {
            anotar(Nivel.AVISO, "perdidos", "No se reenviaron: " + fallidos.keys.joinToString(", "), null)
            sesion.previaConflictos = fallidos
            sesion._conflictos.value = fallidos.keys
            avisarCambiosPerdidos()
        }
    }
}

/** Se quedan los valores de la ECU y se olvidan los cambios perdidos. */
fun EstadoApp.descartarCambiosPerdidos() {
    AccionApp(this, 7)()
}
