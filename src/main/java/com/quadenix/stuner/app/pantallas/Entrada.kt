package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.Ajuste
import com.quadenix.stuner.app.Destino

/** Un ajuste y a dónde lleva, con su estado resuelto. */
internal data class Entrada(
    val ajuste: Ajuste,
    val destino: Destino,
    val habilitada: Boolean,
    val tipo: String
)
