/*
 * Composes the numeric editor for the first or last point of an axis and adds an action that
 * rescales the whole axis. Three callbacks are remembered in a fixed order: the window callback
 * built from ventanaMin and ventanaMax, the single-point callback, and the apply callback built
 * from nombreReescalado, paso and esUltima. The first two are bundled into config and passed,
 * together with the rescale label, to CurvaKt.EditorNumero.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer

import com.quadenix.stuner.app.EstadoApp

import kotlinx.coroutines.flow.SharingConfig

/**
 * Editor del primer o del último punto del eje, con la opción de reescalar el eje entero.
 */
class TablaLambda94(
    val tituloBase: String,
    val esUltima: Boolean,
    val valores: DoubleArray,
    val i: Int,
    val tabla: EjeTabla,
    val presion: VistaPresion,
    val ventanaMin: Double,
    val ventanaMax: Double,
    val app: EstadoApp,
    val unidadEje: String,
    val finoEje: Double,
    val geMin: Double,
    val geMax: Double,
    val nombreEje1: String,
    val nombreReescalado: String,
    val paso: Int
) : Function2<Any?, Any?, Unit> {

    override fun invoke(composerCrudo: Any?, cambiosCrudos: Any?) {
        val composer = composerCrudo as GapComposer
        val cambios = cambiosCrudos as Int
        if (composer.shouldExecute((cambios and 3) != 2, cambios and 1)) {
            // With tituloBase "Eje" and esUltima true the title becomes "Eje · último punto"; with
            // esUltima false it ends in "primer punto".
            val orden = if (esUltima) "\u00faltimo" else "primer"
            val s1 = tituloBase + " \u00b7 " + orden + " punto"
            val valor = valores[i]
            val dec = tabla.dec
            val equivalencia = presion.equivalencia
            // Both window bounds are checked on every pass with a non-short-circuit or, so the
            // composer's slot order stays fixed across recompositions.
            val cambioMin = composer.changed(ventanaMin)
            val cambioVentana = cambioMin or composer.changed(ventanaMax)
            // The three rememberedValue calls read consecutive slots, so their order must not
            // change between compositions.
            var reescalar = composer.rememberedValue()
            val vacio = Composer.Companion.Empty
            if (cambioVentana || reescalar === vacio) {
                reescalar = TablaLambda1(ventanaMin, ventanaMax)
                composer.updateRememberedValue(reescalar)
            }
            val cambioPunto = composer.changedInstance(app) or composer.changedInstance(tabla) or
                composer.changed(i) or composer.changedInstance(presion)
            var aplicarPunto = composer.rememberedValue()
            if (cambioPunto || aplicarPunto === vacio) {
                // This is the same point callback class the single-point editor uses, but with
                // mode 1 instead of 0.
                val nuevo = TablaLambda0(app, tabla, i, presion, 1)
                composer.updateRememberedValue(nuevo)
                aplicarPunto = nuevo
            }
            // Reescalado del eje: validación de la ventana y cambio del punto.
            val config = SharingConfig(reescalar as Function1<*, *>, aplicarPunto as Function1<*, *>)
            val cambioApp = composer.changedInstance(app)
            val cambioNombre = cambioApp or composer.changed(nombreReescalado)
            val cambioEje = cambioNombre or composer.changed(paso) or composer.changed(esUltima) or
                composer.changedInstance(presion)
            var onAplicar = composer.rememberedValue()
            // Rebuilt when app, nombreReescalado, paso, esUltima or presion changes; tabla and i
            // are not tracked here because this callback does not capture them.
            if (cambioEje || onAplicar === vacio) {
                val nuevo = TablaLambda3(app, nombreReescalado, paso, esUltima, presion)
                composer.updateRememberedValue(nuevo)
                onAplicar = nuevo
            }
            // Unlike the single-point editor, this call passes the rescale label, config and true,
            // with the range from geMin to geMax and the step finoEje.
            CurvaKt.EditorNumero(
                app, s1, valor, unidadEje, finoEje, geMin, geMax, dec, nombreEje1, false, "Reescalar el eje",
                config, true, equivalencia, onAplicar as Function1<*, *>, composer, 805306376, 390, 0
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
