package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableState

/** Al elegir un rango: si [arrastrando] está activo, el seguimiento queda en pausa;
 *  si no, con un rango de una celda o ninguno se reanuda. */
internal fun alElegirRango(
    seleccion: MutableState<Rango?>,
    seguir: MutableState<EstadoSeguir>,
    arrastrando: MutableState<Boolean>,
): (Rango?) -> Unit = { rango ->
    seleccion.value = rango
    var st = seguir.value
    val ocupado = arrastrando.value
    if (st.encendido) {
        // While a drag is active, following pauses whatever range was picked.
        if (ocupado) {
            st = st.copy(pausa = true)
        } else if (rango == null || rango.cantidad <= 1) {
            st = st.copy(pausa = false)
        }
    }
    seguir.value = st
}

/** Igual que [alElegirRango], pero cuando cambia [arrastrando]. */
internal fun alCambiarArrastre(
    arrastrando: MutableState<Boolean>,
    seguir: MutableState<EstadoSeguir>,
    seleccion: MutableState<Rango?>,
): (Boolean) -> Unit = { activo ->
    arrastrando.value = activo
    var st = seguir.value
    val rango = seleccion.value
    if (st.encendido) {
        if (activo) {
            st = st.copy(pausa = true)
        } else if (rango == null || rango.cantidad <= 1) {
            // Ending a drag with a multi-cell selection still selected leaves following paused.
            st = st.copy(pausa = false)
        }
    }
    seguir.value = st
}

/** Guarda el valor nuevo, avisa del cambio y, al apagarse, llama a [alCerrar]. */
internal fun alCambiarAbierto(
    abierto: MutableState<Boolean>,
    alCambiar: MutableState<(Boolean) -> Unit>,
    alCerrar: MutableState<() -> Unit>,
): (Boolean) -> Unit = { v ->
    abierto.value = v
    alCambiar.value(v)
    if (!v) {
        // This runs after alCambiar and only on close. Opening never calls it.
        alCerrar.value()
    }
}
