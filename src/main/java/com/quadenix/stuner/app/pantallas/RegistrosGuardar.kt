package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableIntState

import com.quadenix.stuner.app.EstadoApp

/** guarda un respaldo, avisa el resultado y sube el contador para refrescar la lista. */
internal val RegistrosGuardar = { app: EstadoApp, inc: MutableIntState ->
    app.avisar(if (app.guardarRespaldo("") != null) "Respaldo guardado" else "No se pudo guardar", null)
    inc.intValue++
}

/** detiene la grabación, avisa si quedó guardada y sube el contador para refrescar la lista. */
internal val RegistrosDetenerGrabacion = { app: EstadoApp, inc: MutableIntState ->
    app.avisar(if (app.detenerGrabacion() != null) "Registro guardado" else "Registro muy corto, no se guard\u00f3", null)
    inc.intValue++
}
