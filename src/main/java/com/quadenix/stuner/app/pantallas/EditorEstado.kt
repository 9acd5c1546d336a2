package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda37
import com.quadenix.stuner.app.fijar

/** Vuelve a la pantalla anterior de la pila. */
fun EstadoApp.volver() {
    atras()
}

/** Cambia la celda [indice] de la constante [nombre]; quemarla queda para la barra de quemar. */
fun EstadoApp.cambiar(nombre: String, indice: Int, valor: Double) =
    fijar(nombre, indice, valor, false, EstadoAppLambda37(this, nombre, indice, valor))

/**
 * Fuera de Afinación no se cambia nada: avisa por qué. [calibracion] dice si el cambio toca una
 * constante de calibración, que pide el aviso estricto.
 */
fun pedirAfinacion(app: EstadoApp, calibracion: Boolean) {
    app.puedeCambiar(calibracion)
}
