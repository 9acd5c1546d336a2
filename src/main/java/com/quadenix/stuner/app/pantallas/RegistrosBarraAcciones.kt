package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.BotonIcono
import com.quadenix.stuner.registros.Grabacion

/** acciones de la cabecera del visor de registros: canales, compartir, exportar CSV, borrar y la
 *  ayuda del visor. */

@Composable
internal fun RowScope.RegistrosBarraAcciones(
    grabacion: Grabacion?, ocultarCanales: Boolean, app: EstadoApp, nombre: String?,
    mostrarCanales: MutableState<Boolean>,
) {
    /** elegir canales: solo con más de una columna y si no se piden ocultos. */
    if (grabacion != null && grabacion.columnas.size > 1 && !ocultarCanales)
        // Only sets the flag to true; closing the chooser is left to whoever reads mostrarCanales.
        BotonIcono("lapiz", "Canales", { mostrarCanales.value = true })
    /** las acciones sobre el archivo solo aparecen cuando el registro tiene nombre. */
    if (nombre != null) BotonIcono("compartir", "Compartir", { app.compartir(RegistrosGrabar.archivo(app, nombre)) })
    /** exportar el registro a CSV. */
    if (nombre != null) BotonIcono("exportar", "Exportar CSV", { RegistrosGrabar.exportar(app, nombre, app.local) })
    /** BORRAR el registro. */
    if (nombre != null) BotonIcono("basura", "Borrar el registro", { RegistrosGrabar.borrar(app, nombre) })
    // Help sits outside every condition, so it shows even with no recording and no name.
    AyudaCabecera(app, "visor")
}
