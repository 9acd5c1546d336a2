/*
 * Wraps a call to TableroHorizontal as a two-argument composable function. It holds the pager
 * state, page list, live data and callbacks it was built with. Each invocation composes the
 * horizontal board again with those values and the composer it is given.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.ecu.DatosVivos

class TableroLambda53(
    private val app: EstadoApp,
    private val pagerState: DefaultPagerState,
    private val tableros: List<PaginaTablero>,
    private val vivos: DatosVivos?,
    private val shift: EstadoShift,
    private val flag: Boolean,
    private val onPageChange: (Int) -> Unit,
    private val historial: List<*>,
    private val medidores: List<*>,
    changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p0: Composer, p1: Int) {
        // The changed flags come from updateChangedFlags applied to a fixed constant. They are not
        // taken from p1 or from the changed value given to the constructor.
        val changedFlags = updateChangedFlags(14155785)
        TableroHorizontal(app, pagerState, tableros, vivos, shift, flag, onPageChange, historial, medidores, p0, changedFlags)
    }
}
