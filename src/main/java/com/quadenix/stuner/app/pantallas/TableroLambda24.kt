/*
 * Holds the arguments of a TacometroDePagina call and repeats it with the Composer it receives;
 * the stored flags, with the lowest bit set, go through Updater.updateChangedFlags, and the
 * incoming Int is not read.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

import com.quadenix.stuner.app.EstadoApp

// Recompone el tacómetro de la página con los mismos datos capturados.
class TableroLambda24(
    private val app: EstadoApp,
    private val valor: Double,
    private val shift: EstadoShift,
    private val activo: Boolean,
    private val modifier: Modifier,
    private val flags: Int
) : Function2<Composer,Int,Unit>{

    override fun invoke(p1: Composer, p2: Int) {
        TacometroDePagina(app,valor,shift,activo,modifier,p1,Updater.updateChangedFlags(flags or 1))
    }
}
