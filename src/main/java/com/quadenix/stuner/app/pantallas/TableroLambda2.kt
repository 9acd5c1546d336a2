/*
 * Stores the arguments of a Casillas call so it can be run again as a two-argument function;
 * invoke casts its first argument to Composer and repeats the call with those stored values.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.ecu.DatosVivos

// Vuelve a componer las casillas de la página con los mismos datos capturados.
class TableroLambda2(
    private val app: EstadoApp,
    private val tablero: PaginaTablero,
    private val vivos: DatosVivos,
    private val z: Boolean,
    private val i: Int,
    private val i1: Int,
    private val classId: Int
): Function2<Any, Any, Unit>{
    override fun invoke(p1: Any, p2: Any){
        // Each classId branch makes the same Casillas call, with the changed-flags value 73 passed
        // through Updater.updateChangedFlags; a p1 that is not a Composer fails the cast with
        // ClassCastException.
        when(classId){
            0 -> Casillas(app,tablero,vivos,z,i,p1 as Composer,Updater.updateChangedFlags(73))
            1 -> Casillas(app,tablero,vivos,z,i,p1 as Composer,Updater.updateChangedFlags(73))
           else -> Casillas(app,tablero,vivos,z,i,p1 as Composer,Updater.updateChangedFlags(73))
        }
    }
}
