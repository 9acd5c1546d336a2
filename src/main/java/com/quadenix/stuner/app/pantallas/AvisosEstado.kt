package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.ColaAvisosLambda0

// Lo que la capa de avisos le pide al estado de la app: retirar los vencidos, descartar,
// tocar y pulsar el botón de un aviso. Todo pasa por la cola y se publica con refrescarAvisos.

/** Quita de la cola los avisos cuyo vencimiento ya llegó, según el reloj de la cola. */
fun EstadoApp.quitarAvisosVencidos() {
    if (colaAvisos.avisos.removeAll(ColaAvisosLambda0(1, colaAvisos.reloj()))) refrescarAvisos()
}

/**
 * Cierra el aviso [a]: su llave queda entre las cerradas, así no vuelve a abrirse mientras
 * siga cerrado (hasta que `quitarAviso` la suelte).
 */
fun EstadoApp.cerrarAviso(a: AvisoApp) {
    colaAvisos.cerradasAhora.add(a.llave)
    colaAvisos.avisos.removeAll(ColaAvisosLambda0(8, a.id))
    refrescarAvisos()
}

/** Descarta el aviso con este [id] (deslizar la tarjeta o su botón secundario). */
fun EstadoApp.descartarAviso(id: Long) {
    val a = colaAvisos.avisos.firstOrNull { it.id == id } ?: return
    cerrarAviso(a)
}

/** El botón principal del aviso: hace su acción y lo retira. */
fun EstadoApp.botonAviso(a: AvisoApp) {
    a.accion?.invoke()
    cerrarAviso(a)
}

/** El botón del aviso (el acuse de un Peligro incluido). */
fun EstadoApp.accionAviso(a: AvisoApp) = botonAviso(a)

/** Tocar la tarjeta. */
fun EstadoApp.abrirAviso(a: AvisoApp) {
    AvisosLambda1(this, a, 2).invoke()
}
