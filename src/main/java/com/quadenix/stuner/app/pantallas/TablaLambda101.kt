/*
 * Composable content lambda that passes its captured grid values, titles and callbacks, unchanged
 * and in order, to Rejilla, together with the composer it is invoked with. Rejilla's two
 * change-flag arguments come from the captured cambios and cambiosExtra after
 * Updater.updateChangedFlags, not from the changed value given to invoke.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class TablaLambda101(
    private val valores: DoubleArray,
    private val binesX: DoubleArray,
    private val binesY: DoubleArray,
    private val valoresBase: DoubleArray,
    private val indice: Int,
    private val rango: Rango,
    private val alVolver: Function0<*>,
    private val activo: Boolean,
    private val soloLectura: Boolean,
    private val mostrarVivo: Boolean,
    private val modifier: Modifier,
    private val alElegirCelda: Function1<*, *>,
    private val alEditarCelda: Function1<*, *>,
    private val tituloX: String,
    private val tituloY: String,
    private val alCambiarX: Function1<*, *>,
    private val alCambiarY: Function1<*, *>,
    private val alSumar: Function1<*, *>,
    private val alMultiplicar: Function1<*, *>,
    private val alFijar: Function1<*, *>,
    private val alSuavizar: Function0<*>,
    private val alInterpolar: Function0<*>,
    private val alSeleccionar: Function2<*, *, *>,
    private val cambios: Int,
    private val cambiosExtra: Int
) : (GapComposer, Int) -> Unit {

    override fun invoke(composer: GapComposer, changed: Int) {
        // Bit 0 is set on cambios before it is passed on, following the Compose convention for
        // asking the callee to recompose rather than skip; cambiosExtra is passed without that
        // bit.
        val generado = Updater.updateChangedFlags(cambios or 1)
        val otro = Updater.updateChangedFlags(cambiosExtra)
        Rejilla(
            valores, binesX, binesY, valoresBase, indice, rango, alVolver, activo, soloLectura, mostrarVivo,
            modifier, alElegirCelda, alEditarCelda, tituloX, tituloY, alCambiarX, alCambiarY, alSumar,
            alMultiplicar, alFijar, alSuavizar, alInterpolar, alSeleccionar, composer, generado, otro
        )
    }
}
