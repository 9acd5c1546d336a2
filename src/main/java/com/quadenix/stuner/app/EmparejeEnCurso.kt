package com.quadenix.stuner.app

/**
 * Pairing under way for one serial; the optional fields start out null.
 */
data class EmparejeEnCurso(
    val serie: String,
    val fase: FaseEmpareje,
    val texto: String? = null,
    val regaloDias: Int? = null,
    /** Nulo cuando no hay equipo. */
    val equipo: Equipo? = null,
)

/** En qué va un emparejamiento por la cuenta. */
enum class FaseEmpareje { CONECTANDO, ACTIVANDO, VERIFICAR, LISTO, BLOQUEADO, POSPUESTO, ERROR }
