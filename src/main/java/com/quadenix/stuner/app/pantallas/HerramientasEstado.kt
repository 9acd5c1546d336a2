package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.AjustesAnimacion
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.unidades.Unidades

/** Cambia las unidades con que la app muestra los valores. */
fun EstadoApp.cambiarUnidades(nuevas: Unidades) {
    unidades = nuevas
}

/** Cambia los ajustes de animación (activas, seguir al teléfono, barrido, logo). */
fun EstadoApp.cambiarAnimaciones(nuevos: AjustesAnimacion) {
    ajustesAnimacion = nuevos
}
