package com.quadenix.stuner.tablero

/**
 * De dónde sale el punto de shift: del soft cut o del hard cut de la ECU, o puesto a mano. El
 * orden es el de las opciones en pantalla.
 */
enum class OrigenShift(val texto: String) {
    SOFT_CUT("Soft cut"),
    HARD_CUT("Hard cut"),
    A_MANO("A mano"),
}
