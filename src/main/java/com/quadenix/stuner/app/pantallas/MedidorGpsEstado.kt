package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp

/** Deja de leer el GPS del medidor al salir de sus pantallas; lo medido se queda. */
fun EstadoApp.soltarLecturas() {
    trabajoMedidor?.cancel()
    trabajoMedidor = null
}

/** [textoVelocidad] como la llaman los avisos de carro en movimiento. */
fun EstadoApp.textoVelocidad(porHora: Double): String = textoVelocidad(this, porHora)
