package com.quadenix.stuner.app.tema

import androidx.compose.ui.graphics.Color

/** Paletas de acento predefinidas. */
object Paletas {
    /*
     * All fields of Paleta are final, so these shared instances cannot be changed by anyone who
     * reads them. The base colors of azul and rojo repeat Marca.azul and Marca.rojo as separate
     * literals.
     */

    // Trios base/claro/oscuro de cada paleta.
    val azul = Paleta(Color(4281304831L), Color(4288466431L), Color(4279715744L))
    val ambar = Paleta(Color(4294944031L), Color(4294958228L), Color(4289750016L))

    val turq = Paleta(Color(4279747501L), Color(4287558629L), Color(4278876780L))
    val naranja = Paleta(Color(4294929180L), Color(4294947715L), Color(4289740810L))
    val rojo = Paleta(Color(4294916928L), Color(4294958301L), Color(4288877594L))
    val violeta = Paleta(Color(4287585535L), Color(4291539967L), Color(4283115440L))
    val cian = Paleta(Color(4280268530L), Color(4288144383L), Color(4278872726L))
    val verde = Paleta(Color(4280798322L), Color(4287951550L), Color(4279337546L))
    val lima = Paleta(Color(4289321259L), Color(4293392550L), Color(4284184587L))
    val rosa = Paleta(Color(4294922142L), Color(4294948054L), Color(4289008986L))
    val amarillo = Paleta(Color(4294954788L), Color(4294963622L), Color(4288708096L))
    val pizarra = Paleta(Color(4287603908L), Color(4292732917L), Color(4282799726L))
}
