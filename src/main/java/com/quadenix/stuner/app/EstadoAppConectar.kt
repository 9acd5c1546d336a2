package com.quadenix.stuner.app

import com.quadenix.stuner.protocolo.Enlace
import kotlin.jvm.internal.Ref

// Opens the device and stores the resulting link in the caller's reference.
private suspend fun EstadoApp.conectarEquipo(e: Equipo, antes: Ref.ObjectRef<Enlace?>): Enlace {
    val backend = abrirEquipo(e, true)
    // Set only when abrirEquipo returns, so a failed open leaves the previous value.
    antes.element = backend
    return backend
}
