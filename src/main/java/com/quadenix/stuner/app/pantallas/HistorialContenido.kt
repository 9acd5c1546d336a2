/*
 * Builds the history screen's column content through one class whose classId picks one of two
 * composable bodies. Body 0 builds a subtitle from the active vehicle's name and the run count,
 * then draws the header with a help lambda. It places a classId 1 instance inside a scrollable
 * container. Body 1 shows three best-time boxes from records, then one row per run, coloured green
 * when the run's time equals the stored best for its test. It ends with a lap-timing row and a
 * notice.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.`ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.medidor.Hito
import com.quadenix.stuner.medidor.Pasada

/**
 * Column content of the history screen.
 * classId 0: header plus the scrollable content.
 * classId 1: best times, the list of runs and the closing notes.
 */
class HistorialContenido : Function3<Any?, Any?, Any?, Any?> {
    /**
     * 0 runs the header body and any other value runs the list body; the value is set by which
     * constructor is used.
     */
    val classId: Int
    val app: EstadoApp
    val pasadas: List<Pasada>
    /**
     * Best time per milestone. A missing key reads as null, which the list never treats as a
     * match.
     */
    val records: HashMap<Hito, Double>
    val colores: Colores

    /**
     * App first sets classId 0, while the other constructor, with pasadas first, sets classId 1,
     * so argument order alone picks the body.
     */
    constructor(app: EstadoApp, pasadas: List<Pasada>, records: HashMap<Hito, Double>, colores: Colores) {
        this.classId = 0
        this.app = app
        this.pasadas = pasadas
        this.records = records
        this.colores = colores
    }

    constructor(pasadas: List<Pasada>, records: HashMap<Hito, Double>, colores: Colores, app: EstadoApp) {
        this.classId = 1
        this.pasadas = pasadas
        this.records = records
        this.colores = colores
        this.app = app
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val unit = Unit
        val empty = Composer.Empty
        when (classId) {
            0 -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // p2 and p3 are cast without checks. The body runs unless the composer allows
                // skipping, in which case skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                    val vehiculoActivo = app.vehiculoActivo
                    // With no active vehicle and three runs, the subtitle reads "Sin vehículo · 3
                    // pasadas".
                    val nombre = if (vehiculoActivo != null) vehiculoActivo.nombre else "Sin vehículo"
                    val size = pasadas.size
                    val subtitulo = StringBuilder(nombre).append(" · ").append(size).append(" pasadas").toString()
                    val changedInstance = composer.changedInstance(app)
                    // Rebuilt only when app is a different instance. Remembered values are read in
                    // call order, so their sequence must stay stable across recompositions.
                    var headerAction = composer.rememberedValue()
                    if (changedInstance || headerAction === empty) {
                        headerAction = InicioAccion(app, 16)
                        composer.updateRememberedValue(headerAction)
                    }
                    PiezasKt.Cabecera("Historial", subtitulo, headerAction as Function0<Unit>, null,
                        Expect_jvmKt.rememberComposableLambda(-1758636926, AyudaContenido(app, 29), composer),
                        composer, 24582, 8)
                    // The scrollable container receives a classId 1 instance that shares the same
                    // list, records and colours.
                    ComunKt.Desplazable_uFdPcIQ(null, 10.0f,
                        Expect_jvmKt.rememberComposableLambda(-1534882821,
                            HistorialContenido(pasadas, records, colores, app), composer),
                        composer, 432, 1)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                    PiezasKt.Seccion_8V94_ZQ("Mejores tiempos", Paletas.verde.b, null, null, null, composer, 6, 28)

                    // Row with one box per best-time milestone
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(8.0f, true,
                        `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`(3)),
                        Alignment.Top, composer, 6)
                    // Row node setup: open a reusable node, create it on first insertion or reuse
                    // it, set the policy, locals and key hash, reconcile, then set the modifier.
                    // The end(true) after the three boxes closes it.
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = composer.materializeModifier(Modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    composer.startReplaceGroup(-751434458)
                    // Each box takes weight 1, so the three share the row evenly. The label drops
                    // " de milla", and a milestone without a record passes null to seg.
                    for (hito in listOf(Hito.CUARTO, Hito.KMH_100, Hito.PIES_60)) {
                        MedidorGpsKt.Casilla(hito.texto.replace(" de milla", ""),
                            seg(records[hito]), "s", LayoutWeightElement(1.0f, true),
                            composer, 384)
                    }
                    composer.end(false)
                    composer.end(true)

                    PiezasKt.Seccion_8V94_ZQ("Pasadas", Marca.azul, null, null, null, composer, 6, 28)
                    // Exactly one of two groups opens here, holding either the empty message or
                    // nothing, and the shared end below closes whichever opened. The list group
                    // that follows still runs; with no runs its loop adds nothing.
                    if (pasadas.isEmpty()) {
                        composer.startReplaceGroup(-1848596272)
                        ComunKt.Vacio("Sin pasadas",
                            "Las pasadas que midas quedan aquí, con su registro del motor.", null,
                            composer, 54)
                    } else {
                        composer.startReplaceGroup(-1471827897)
                    }
                    composer.end(false)
                    composer.startReplaceGroup(-1848592377)
                    val iterator = pasadas.iterator()
                    var index = 0
                    while (iterator.hasNext()) {
                        val next = index + 1
                        val pasada = iterator.next()
                        val tiempo = pasada.tiempo
                        val prueba = pasada.prueba
                        // A run is highlighted when its time equals the best time of its test's milestone
                        var esMejor = false
                        if (tiempo != null) {
                            val tiempoActual = pasada.tiempo
                            // Maps the test by its ordinal to the milestone whose record it is
                            // compared with; an ordinal past 4 throws.
                            val hito = when (prueba.ordinal) {
                                0 -> Hito.KMH_100
                                1 -> Hito.CUARTO
                                2 -> Hito.OCTAVO
                                3 -> Hito.CIEN_DOSCIENTOS
                                4 -> Hito.FRENADO
                                else -> throw NoWhenBranchMatchedException()
                            }
                            // Exact equality with the stored best. A run of test ordinal 1 with
                            // time 12.4 is highlighted only if records[CUARTO] is 12.4; a missing
                            // record gives null and no highlight.
                            esMejor = tiempoActual == records[hito]
                        }
                        // Titles count down from the list size: with three runs the rows read
                        // Pasada 3, Pasada 2 and Pasada 1 in list order.
                        val titulo = "Pasada " + (pasadas.size - index)
                        val detalle = pasada.fecha + " · " + prueba.texto
                        val color = if (esMejor) Paletas.verde.b else colores.linea
                        // The click action is remembered per row inside the loop and is rebuilt
                        // when app or that row's run is a different instance. Each iteration reads
                        // its own remembered slot in turn.
                        val changedAny = composer.changedInstance(app) or composer.changedInstance(pasada)
                        var onClick = composer.rememberedValue()
                        if (changedAny || onClick === empty) {
                            onClick = PasadaAccion(app, pasada)
                            composer.updateRememberedValue(onClick)
                        }
                        // Each row also gets a remembered composable lambda built from its run,
                        // keyed by a fixed group key.
                        PiezasKt.Fila_QdJeg3g(titulo, detalle, color, false, null, false, 58.0f, onClick as Function0<Unit>, null,
                            Expect_jvmKt.rememberComposableLambda(-1985950858,
                                CurvaContenido(pasada, colores, app, 3), composer),
                            composer, 806879232, 312)
                        index = next
                    }
                    composer.end(false)
                    // A fixed row with no click action, drawn after the runs whatever the list
                    // holds.
                    PiezasKt.Fila_QdJeg3g("Vueltas en pista", "Cronómetro con línea de meta por GPS",
                        colores.linea, true, "Después", false, 54.0f, null, null, null, composer, 1600566,
                        928)
                    PiezasKt.Aviso_sW7UJKQ("Sin «rollout»: los tiempos cuentan desde que el carro se mueve. Con el GPS del teléfono, la precisión depende de sus lecturas por segundo.",
                        Marca.azul, null, null, composer, 6, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
