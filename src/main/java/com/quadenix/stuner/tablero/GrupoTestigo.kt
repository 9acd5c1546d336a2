package com.quadenix.stuner.tablero

/** Grupo de un testigo del tablero, en el orden en que se muestran. */
enum class GrupoTestigo { CORTES, FALLAS, CARRERAS, ACCESORIOS, MOTOR, OTROS }
