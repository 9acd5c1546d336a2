package com.quadenix.stuner.app.tablero

/** El medidor grande de una página. */
data class MedidorGrande(
    /** Canal que dibuja. */
    val canal: String,
    /** Cómo se dibuja. */
    val estilo: EstiloMedidor,
    /** Umbrales a mano; null si no se fijan. */
    val aviso: Double? = null,
    val peligro: Double? = null,
    /** Mostrar el máximo alcanzado. */
    val pico: Boolean = true,
    /** Tope a mano; null si no se fija. */
    val hasta: Double? = null,
)
