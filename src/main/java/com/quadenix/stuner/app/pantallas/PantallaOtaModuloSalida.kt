package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import com.quadenix.stuner.app.EstadoApp

/** Bloquea la salida de la pantalla mientras se actualiza el módulo. */
internal fun EstadoApp.salidaBloqueada(libre: Boolean) {
    // A null message lets the user leave; any text blocks leaving and is the reason shown.
    salidaBloqueada =
        if (libre) null
        else "Se está actualizando el módulo: no salgas de esta pantalla ni apagues la llave hasta que termine."
}

internal fun MutableState<PressInteraction.Press?>.soltarPresion() {
    // Writes only when a press is held, so an empty state is left untouched.
    value?.let {
        value = null
    }
}
