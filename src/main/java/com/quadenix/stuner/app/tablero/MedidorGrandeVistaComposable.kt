/*
 * Holds every argument of one MedidorGrandeVista call, so that invoking it with a GapComposer
 * repeats that call with the same values.
 */
package com.quadenix.stuner.app.tablero

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Lambda de recomposición: vuelve a invocar MedidorGrandeVista con los argumentos capturados.
class MedidorGrandeVistaComposable(
    val titulo: String,
    val unidad: String,
    val decimales: Int,
    val valor: Double?,
    val escala: Escala,
    val estilo: EstiloMedidor,
    val objetivo: Double?,
    val marcas: ArrayList<MarcaEvento?>,
    val modifier: Modifier,
    val etiqueta: String,
    changed: Int,
): (GapComposer, Int) -> Unit {
    /**
     * The flags passed on are always updateChangedFlags(0x1), whatever the stored changed value or
     * the invoke argument holds.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        MedidorGrandeVista(titulo, unidad, decimales, valor, escala, estilo, objetivo, marcas, modifier, etiqueta, composer, updateChangedFlags(0x1),)
    }
}
