package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Recompone un dato del tablero; i1 es la máscara de valores por defecto de Dato.
class TableroLambda30(
    private val tablero: DatoTablero,
    private val valor: Double?,
    private val color: Color?,
    private val z: Boolean,
    private val modifier: Modifier,
    private val s: String,
    private val function: () -> Unit,
    private val i: Int,
    private val i1: Int
): Function2<Composer, Int,Unit>{
    override fun invoke(p1: Composer, p2: Int){
        // Only i gets the force bit; i1 passes through unchanged because it is a defaults mask,
        // not changed flags.
        Dato(tablero,valor, color,z,modifier,s, function,p1,Updater.updateChangedFlags(i or 1),i1)
    }
}
