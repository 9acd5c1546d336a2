package com.quadenix.stuner.app

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ResultadoCambio
import kotlinx.coroutines.delay

/** Ejecutar cualquier otro comando (Burn, Test Fire, etc.) del .ini. */
fun EstadoApp.enviarComando(nombre: String) {
    // Without a definition nothing is sent and no notice is shown.
    if (definicion == null) return
    dispararEnSesion {
        val cambio = sesion.comando(nombre)
        if (cambio is ResultadoCambio.Error) {
            avisar(cambio.mensaje, NivelAviso.ADVERTENCIA)
        } else if (cambio is ResultadoCambio.Bloqueado) {
            avisar(cambio.bloqueo.motivo, NivelAviso.INFORMACION)
        }
    }
}

/** Retira el mensaje de la barra de estado tras unos segundos (si sigue siendo el mismo). */
suspend fun EstadoApp.quitarMensaje(termino: String) {
    delay(3500)
    // Only clears its own text; a newer message set during the 3.5 s wait stays.
    if (mensaje == termino) mensaje = null
}

/** Recarga la definición [nombre] desde la biblioteca y, si se obtuvo, la aplica a la sesión. */
suspend fun EstadoApp.cambiarDefinicionEnFondo(nombre: String) {
    // A null from the library leaves the session's definition unchanged.
    val ini = biblioteca.paraEnFondo(nombre, biblioteca.ajustes()) ?: return
    sesion.cambiarDefinicion(ini)
}
