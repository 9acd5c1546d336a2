package com.quadenix.stuner.app.tema

import androidx.compose.ui.graphics.Color

/** Colores fijos de la marca. */
object Marca {
    /**
     * Each literal is a 32-bit ARGB value given as a long.
     */
    val ambar = Color(4294946848L)
    /**
     * This value and rojo repeat the base colors of Paletas.azul and Paletas.rojo as separate
     * literals, so a change must be made in both places.
     */
    val azul = Color(4281304831L)
    val azulST = Color(4279715785L)
    val enlace = Color(4286559999L)
    val gris = Color(4285232516L)
    val rojo = Color(4294916928L)
    val rojoST = Color(4293072668L)
    val verde = Color(4281327755L)
}
