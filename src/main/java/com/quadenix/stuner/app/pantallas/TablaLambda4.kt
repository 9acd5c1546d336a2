/*
 * Opens the editor sheet for the lower ("Desde") or upper ("Hasta") limit of a table axis. Its
 * bounds keep enough room for cantidad points spaced by paso between the two limits. The accepted
 * value is written back through TablaLambda41 into the matching state of the range.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableState
import androidx.emoji2.text.EmojiProcessor
import com.quadenix.stuner.app.EstadoApp

// Abre el editor del límite "Desde" (modo 0) o "Hasta" (modo 1) de un eje.
internal class TablaLambda4 private constructor(
    private val modo: Int,
    private val rango: EmojiProcessor,
    private val limite: Double,
    private val paso: Double,
    private val cantidad: Int,
    private val app: EstadoApp,
    private val unidad: String,
    private val decimales: Int,
    private val presion: VistaPresion,
    private val tabla: EjeTabla,
) : () -> Unit {

    /**
     * Mode 0, where limite is the lowest allowed start. This constructor is told apart from the
     * other by where the Double limit sits in the parameter list.
     */
    constructor(
        rango: EmojiProcessor,
        minimo: Double,
        paso: Double,
        cantidad: Int,
        app: EstadoApp,
        unidad: String,
        decimales: Int,
        presion: VistaPresion,
        tabla: EjeTabla,
    ) : this(0, rango, minimo, paso, cantidad, app, unidad, decimales, presion, tabla)

    /**
     * Mode 1, where limite is the highest allowed end.
     */
    constructor(
        rango: EmojiProcessor,
        paso: Double,
        cantidad: Int,
        maximo: Double,
        app: EstadoApp,
        unidad: String,
        decimales: Int,
        presion: VistaPresion,
        tabla: EjeTabla,
    ) : this(1, rango, maximo, paso, cantidad, app, unidad, decimales, presion, tabla)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): Unit {
        if (modo == 0) {
            val desde = (rango.mSpanFactory as MutableState<Double>).value
            val hasta = (rango.mMetadataRepo as MutableState<Double>).value
            // The start may rise only until the span still fits under the end. For example, hasta
            // 6000, cantidad 16 and paso 250 allow at most 6000 - 15 * 250 = 2250.
            app.hoja = TablaLambda45(
                app, "Desde", desde, unidad, limite, hasta - (cantidad - 1) * paso, paso, decimales,
                presion, TablaLambda41(rango, 1), tabla, rango
            )
            return
        }
        val hasta = (rango.mMetadataRepo as MutableState<Double>).value
        val desde = (rango.mSpanFactory as MutableState<Double>).value
        // Mirrors mode 0: the end may fall no lower than desde plus (cantidad - 1) * paso.
        app.hoja = TablaLambda45(
            app, "Hasta", hasta, unidad, (cantidad - 1) * paso + desde, limite, paso, decimales,
            presion, TablaLambda41(rango, 2), tabla, rango
        )
    }
}
