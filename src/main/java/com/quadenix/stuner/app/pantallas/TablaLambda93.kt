/*
 * Composes a numeric editor for a single axis point. It builds a header from titulo and the
 * 1-based point number, reads the current value from valores, and hands both to
 * CurvaKt.EditorNumero along with the unit, step, range and the axis decimals. The apply callback
 * is remembered and rebuilt only when app, eje, indice or presion changes.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer

import com.quadenix.stuner.app.EstadoApp

/**
 * Editor de un solo punto del eje: muestra su valor y, al aplicar, cambia ese punto.
 */
class TablaLambda93(
    val app: EstadoApp,
    val titulo: String,
    val indice: Int,
    val valores: DoubleArray,
    val unidad: String,
    val paso: Double,
    val minimo: Double,
    val maximo: Double,
    val eje: EjeTabla,
    val etiqueta: String,
    val presion: VistaPresion
) : Function2<Any?, Any?, Unit> {

    override fun invoke(composerCrudo: Any?, cambiosCrudos: Any?) {
        val composer = composerCrudo as GapComposer
        val cambios = cambiosCrudos as Int
        if (composer.shouldExecute((cambios and 3) != 2, cambios and 1)) {
            // indice is zero-based, so indice 2 with titulo "Eje" gives "Eje · punto 3".
            val encabezado = StringBuilder(titulo).append(" \u00b7 punto ").append(indice + 1).toString()
            // indice must lie within valores; otherwise the array read throws.
            val valor = valores[indice]
            val dec = eje.dec
            val equivalencia = presion.equivalencia
            // The non-short-circuit or makes every changed call run on each pass, keeping the
            // composer's slot reads in the same order. valores is not checked because the callback
            // does not capture it.
            val cambio = composer.changedInstance(app) or composer.changedInstance(eje) or
                composer.changed(indice) or composer.changedInstance(presion)
            var onAplicar = composer.rememberedValue()
            if (cambio || onAplicar === Composer.Companion.Empty) {
                val nuevo = TablaLambda0(app, eje, indice, presion, 0)
                composer.updateRememberedValue(nuevo)
                onAplicar = nuevo
            }
            CurvaKt.EditorNumero(
                app, encabezado, valor, unidad, paso, minimo, maximo, dec, etiqueta, false, null, null, false,
                equivalencia, onAplicar as Function1<*, *>, composer, 805306376, 0, 7168
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
