package com.quadenix.stuner.afinacion

/** Una razón por la que el afinador automático tiró una lectura. */
interface Descarte {

    /** Texto del motivo, para mostrarlo. */
    val texto: String
}
