/*
 * Renders one of three screen contents through a single Function3 that Compose calls with a column
 * scope, a composer and change flags, and the tipo value fixed by the constructor picks which one.
 * Mode 0 draws the header for wide-band AFR calibration and passes a scrollable body to a new
 * mode-1 instance built from the same state. Mode 1 shows the live AFR and the controller the ECU
 * holds, lists the controller curves and a manual two-point line, previews the chosen curve and
 * offers a button that sends its table to the ECU. Mode 2 draws the header and scrollable body of
 * the tooth logger. The same fields hold different types in each mode, so every branch casts them
 * back to what its constructor stored. Shared state lives in Compose MutableState and
 * SnapshotStateList objects, which are read during composition so that changes trigger
 * recomposition.
 */
package com.quadenix.stuner.app.pantallas

import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda9`
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.`CacheDrawScope$$ExternalSyntheticLambda0`
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.`ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`
import androidx.compose.ui.text.font.FontWeight
import androidx.core.os.BundleKt

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.`TextosIniEsKt$$ExternalSyntheticOutline0`
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.app.tema.TemaKt
import com.quadenix.stuner.calibracion.Calibracion
import com.quadenix.stuner.calibracion.ConversorAdc
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.Registrador
import com.quadenix.stuner.ini.TablaReferencia

// Contenido de tres pantallas: 0 = marco de la calibración del AFR, 1 = su cuerpo, 2 = registrador de dientes
@Suppress("UNCHECKED_CAST")
class CalibracionLambda7 : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Chooses the branch of invoke and is fixed by the constructor: 2 for the first constructor, 0
     * for the second, 1 for the third.
     */
    val tipo: Int
    val app: EstadoApp
    /**
     * In modes 0 and 1 this holds the controller name the ECU already has, as a String or null. In
     * mode 2 it holds a Boolean meaning capture is running.
     */
    val preferidoAbierto: MutableState<*>
    val ultimoAbierto: MutableState<*>
    /**
     * A nullable TablaReferencia in modes 0 and 1, where mode 1 uses it only to check that it is
     * present. It is an ArrayList in mode 2, which passes it on to the scroll body.
     */
    val controladores: Any?
    val estado: Any?
    val colores: Colores
    /**
     * Mode 2 stores an int snapshot state here, passed on as segundos. Modes 0 and 1 store the
     * list of manual-line texts, read at indices 0 to 3, so it must hold at least four Strings.
     */
    val seg: Any?
    val transmitiendo: MutableState<*>
    /**
     * Mode 1 reads its value as DatosVivos? to show the current AFR. Mode 2 passes it on to its
     * scroll body.
     */
    val senal: State<*>

    /**
     * Mode-2 constructor. Its parameter types are the only ones that match the casts in the else
     * branch of invoke.
     */
    constructor(
        app: EstadoApp,
        preferidoAbierto: MutableState<*>,
        ultimoAbierto: MutableState<*>,
        controladores: ArrayList<*>,
        estado: Registrador,
        colores: Colores,
        seg: ParcelableSnapshotMutableIntState,
        transmitiendo: MutableState<*>,
        senal: MutableState<*>
    ) {
        // Pins this instance to the tooth-logger branch.
        tipo = 2
        this.app = app
        this.preferidoAbierto = preferidoAbierto
        this.ultimoAbierto = ultimoAbierto
        this.controladores = controladores
        this.estado = estado
        this.colores = colores
        this.seg = seg
        this.transmitiendo = transmitiendo
        this.senal = senal
    }

    /**
     * Compose calls this as a composable lambda. p1 is the column scope, p2 the composer and p3
     * the change bitmask, and the return value is always Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // rememberedValue returns this sentinel until a slot has been filled, and every remember
        // block below compares against it to know it must build its lambda.
        val vacio = Composer.Companion.Empty
        when (tipo) {
            0 -> {
                // Mode 0 does not look at these values. It only forwards them to the mode-1 body.
                val referencia = controladores as TablaReferencia?
                val pares = estado as List<*>
                val textos = seg as SnapshotStateList<*>
                p1 as ColumnScopeInstance
                val composer = p2 as GapComposer
                val cambios = p3 as Int
                // Runs the content unless the change flags say nothing relevant changed and the
                // composer is allowed to skip. In that case the else branch jumps over the whole
                // group.
                if (composer.shouldExecute((cambios and 0x11) != 16, cambios and 1)) {
                    val changedInstance = composer.changedInstance(app)
                    // The back callback is rebuilt only on first composition or when the app
                    // instance changes. Otherwise the cached lambda is reused so Cabecera sees a
                    // stable argument.
                    var alVolver = composer.rememberedValue()
                    if (changedInstance || alVolver === vacio) {
                        alVolver = `ComunKt$$ExternalSyntheticLambda6`(app, 21)
                        composer.updateRememberedValue(alVolver)
                    }
                    // The two integers after the composer are Compose change and default bitmasks
                    // for Cabecera's parameters. They must stay consistent with the arguments
                    // passed here.
                    PiezasKt.Cabecera(
                        "Sonda de banda ancha",
                        "Calibraci\u00f3n del AFR",
                        alVolver as Function0<*>,
                        null,
                        Expect_jvmKt.rememberComposableLambda(-2082032446, `AyudaKt$$ExternalSyntheticLambda4`(app, 5), composer),
                        composer,
                        24630,
                        8
                    )
                    // The body is a mode-1 CalibracionLambda7. Passing referencia first selects
                    // the third constructor instead of the app-first one, and the fixed key lets
                    // Compose keep the lambda across recompositions.
                    ComunKt.Desplazable_uFdPcIQ(
                        null,
                        8.0f,
                        Expect_jvmKt.rememberComposableLambda(
                            -1802702341,
                            CalibracionLambda7(referencia, pares, app, colores, textos, senal, preferidoAbierto, ultimoAbierto, transmitiendo),
                            composer
                        ),
                        composer,
                        432,
                        1
                    )
                } else {
                    // Leaves the previous composition of this group untouched when execution is
                    // skipped.
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                // Same casts as mode 0, because the mode-1 instance receives the same objects.
                val referencia = controladores as TablaReferencia?
                val pares = estado as List<*>
                val textos = seg as SnapshotStateList<*>
                val columna = p1 as ColumnScopeInstance
                val composer = p2 as GapComposer
                var cambios = p3 as Int
                // controlador elegido en pantalla y el que ya tiene la ECU
                val elegido = ultimoAbierto
                // enEcu is the name shown as already stored in the ECU, while elegido is what the
                // user is picking right now. Both are read below so that either change recomposes
                // the list.
                val enEcu = preferidoAbierto
                // When the caller left the scope's change bits unknown (both bits clear), the
                // composer is asked directly and the result is stored as 4 for changed or 2 for
                // unchanged.
                if ((cambios and 6) == 0) {
                    cambios = cambios or (if (composer.changed(columna)) 4 else 2)
                }
                // The 0x13 mask with expected value 18 means "scope unchanged and no forced run".
                // Only that combination lets the body be skipped.
                if (composer.shouldExecute((cambios and 0x13) != 18, cambios and 1)) {
                    // The body needs both a reference table and at least one controller pair. If
                    // either is missing, the else branch shows a notice that the .ini lacks AFR
                    // calibration.
                    if (referencia != null && !pares.isEmpty()) {
                        // An empty replace group keeps the slot layout of this branch aligned with
                        // the one used when the condition fails.
                        composer.startReplaceGroup(-34204889)
                        composer.end(false)
                        // The sensor type comes from the ini definition's egoType bit constant,
                        // read out of ECU memory. If there is no definition, no Bits constant or
                        // no memory, indice stays null.
                        val definicion = app.sesion.definicion
                        val bits = definicion?.constante("egoType") as? Bits
                        val indice: Int? = if (bits != null) app.sesion.memoria?.indiceBits(bits) else null
                        // Any index other than 2 triggers the notice asking to switch the probe to
                        // wide band. A null index shows nothing, because the current setting is
                        // unknown.
                        if (indice != null && indice != 2) {
                            composer.startReplaceGroup(-34003823)
                            // The option label for the index is shown inside the notice, and
                            // "apagada" is used when the definition cannot name that index.
                            val opcion = (definicion?.constante("egoType") as? Bits)?.opcion(indice) ?: "apagada"
                            PiezasKt.Aviso_sW7UJKQ(
                                `ObjectListKt$$ExternalSyntheticOutline0`.m(
                                    "La ECU tiene la sonda como \u00ab",
                                    opcion,
                                    "\u00bb. Para calibrar el AFR, ponla como banda ancha en Combustible \u2192 Correcci\u00f3n O2."
                                ),
                                0L, null, null, composer, 0, 14
                            )
                            // Each branch of this if opens its own replace group and closes it, so
                            // the slot table stays balanced whichever path runs.
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(-33798169)
                            composer.end(false)
                        }
                        // Starts an inline Row: measure policy, locals, key hash and modifier are
                        // written to the new or reused layout node in that order. The same pattern
                        // repeats for each Row and Column below.
                        val modificadorBase = Modifier.Companion.`$$INSTANCE`
                        val modificador = `TextosIniEsKt$$ExternalSyntheticOutline0`.m(modificadorBase, 1.0f, 14.0f, composer, 16.0f)
                        val centrado = Alignment.Companion.CenterVertically
                        val politicaFila = RowKt.rowMeasurePolicy(OffsetKt.Start, centrado, composer, 48)
                        val hashFila = composer.compositeKeyHashCode.hashCode()
                        val localesFila = composer.currentCompositionLocalScope()
                        val modificadorFila = AbsoluteAlignment.materializeModifier(composer, modificador)
                        composer.startReusableNode()
                        val inserting = composer.inserting
                        val constructorNodo = LayoutNode.Constructor
                        // On first composition a LayoutNode is created. On recomposition the
                        // existing node at this slot is reused.
                        if (inserting) {
                            composer.createNode(constructorNodo)
                        } else {
                            composer.useNode()
                        }
                        val fijarPolitica = ComposeUiNode.Companion.SetMeasurePolicy
                        Updater.set_impl(composer, politicaFila, fijarPolitica)
                        val fijarLocales = ComposeUiNode.Companion.SetResolvedCompositionLocals
                        Updater.set_impl(composer, localesFila, fijarLocales)
                        val fijarHash = ComposeUiNode.Companion.SetCompositeKeyHash
                        `ObjectListKt$$ExternalSyntheticOutline0`.m(hashFila, composer, fijarHash, composer)
                        val fijarModificador = ComposeUiNode.Companion.SetModifier
                        Updater.set_impl(composer, modificadorFila, fijarModificador)
                        // The left column takes all width the right column leaves, because it has
                        // weight 1 with fill set to true.
                        val peso = LayoutWeightElement(1.0f, true)
                        val arriba = OffsetKt.Top
                        val politicaColumna = ColumnKt.columnMeasurePolicy(arriba, Alignment.Companion.Start, composer, 0)
                        val hashColumna = composer.compositeKeyHashCode.hashCode()
                        val localesColumna = composer.currentCompositionLocalScope()
                        val modificadorColumna = AbsoluteAlignment.materializeModifier(composer, peso)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructorNodo)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, politicaColumna, fijarPolitica)
                        Updater.set_impl(composer, localesColumna, fijarLocales)
                        `ObjectListKt$$ExternalSyntheticOutline0`.m(hashColumna, composer, fijarHash, composer)
                        Updater.set_impl(composer, modificadorColumna, fijarModificador)
                        // Left column: a small semibold label in the soft text colour, then the
                        // live AFR in large amber digits.
                        val sp = BundleKt.getSp(13)
                        val grosor = FontWeight.SemiBold
                        val textoSuave = colores.textoSuave
                        val linea = colores.linea
                        TextKt.Text_Nvy7gAk(
                            "AFR ahora", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                            TemaKt.cuerpo_qokw3YI(sp, grosor, textoSuave, composer, 0), composer, 6, 0, 131070
                        )
                        // With no live data, afr is null. With data but no "afr" entry, it is NaN.
                        // The formatter therefore gets distinct values for "not connected" and
                        // "channel missing".
                        val datos = senal.value as DatosVivos?
                        val afr: Double? = if (datos != null) {
                            (datos.valores.get("afr") as Double?) ?: Double.NaN
                        } else {
                            null
                        }
                        TextKt.Text_Nvy7gAk(
                            CurvaKt.fmt(afr, 1), null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                            TemaKt.num_bBB_SnM(
                                BundleKt.getSp(36),
                                (composer.consume(TemaKt.LocalColores) as Colores).ambarTexto,
                                composer, 6, 0
                            ),
                            composer, 0, 0, 131070
                        )
                        // Closes the left column node. The right column is then built inside the
                        // same Row, aligned to the end.
                        composer.end(true)
                        val politicaDerecha = ColumnKt.columnMeasurePolicy(arriba, Alignment.Companion.End, composer, 48)
                        val hashDerecha = composer.compositeKeyHashCode.hashCode()
                        val localesDerecha = composer.currentCompositionLocalScope()
                        val modificadorDerecha = AbsoluteAlignment.materializeModifier(composer, modificadorBase)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructorNodo)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, politicaDerecha, fijarPolitica)
                        Updater.set_impl(composer, localesDerecha, fijarLocales)
                        `ObjectListKt$$ExternalSyntheticOutline0`.m(hashDerecha, composer, fijarHash, composer)
                        Updater.set_impl(composer, modificadorDerecha, fijarModificador)
                        TextKt.Text_Nvy7gAk(
                            "Controlador en la ECU", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                            TemaKt.cuerpo_qokw3YI(BundleKt.getSp(12), null, colores.tenue, composer, 2),
                            composer, 6, 0, 131070
                        )
                        // Shows an em dash while the ECU has no recorded controller name.
                        val nombreEnEcu = enEcu.value as String?
                        val textoEnEcu = nombreEnEcu ?: "\u2014"
                        TextKt.Text_Nvy7gAk(
                            textoEnEcu, null, 0L, 0L, 0L, null, 0L, 0, false, 2, 0,
                            TemaKt.cuerpo_qokw3YI(BundleKt.getSp(14), FontWeight.Bold, 0L, composer, 4),
                            composer, 0, 24576, 114686
                        )
                        // The first end closes the right column and the second closes the Row, so
                        // they must stay paired with the two startReusableNode calls above.
                        composer.end(true)
                        composer.end(true)
                        TextKt.Text_Nvy7gAk(
                            "Elige el controlador de tu sonda (lo dice su caja o su manual). La salida anal\u00f3gica del controlador va a la entrada O2 de la ECU.",
                            null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                            TemaKt.cuerpo_qokw3YI(BundleKt.getSp(12.5), null, colores.tenue, composer, 2),
                            composer, 6, 0, 131070
                        )
                        // Heading for the list of selectable controllers. Each one is a row built
                        // from a pair of a name and a curve function.
                        PiezasKt.Seccion_8V94_ZQ("Controlador", Paletas.verde.b, null, null, null, composer, 6, 28)
                        // The loop is wrapped in its own replace group because the number of rows
                        // depends on the list and can change between compositions.
                        composer.startReplaceGroup(-1525081375)
                        for (elemento in pares) {
                            val par = elemento as Pair<*, *>
                            val nombre = par.first as String?
                            val curvaPar = par.second as Function1<Int, Any?>
                            // Each curve is called with raw counts 0 and 1023, which the text
                            // labels as 0 V and 5 V, and both results are shown with one decimal.
                            // For example, a curve returning 10 and 20 yields "0 V = 10.0 · 5 V =
                            // 20.0 de AFR" if Ejes.formatear prints plain decimals.
                            val detalle = `ObjectListKt$$ExternalSyntheticOutline0`.m(
                                "0 V = ",
                                Ejes.formatear((curvaPar.invoke(0) as Number).toDouble(), 1),
                                " \u00b7 5 V = ",
                                Ejes.formatear((curvaPar.invoke(1023) as Number).toDouble(), 1),
                                " de AFR"
                            )
                            // The picked row is drawn amber and the others use the line colour.
                            // The row matching the ECU's stored name also gets an "En la ECU" tag,
                            // so one row can show both.
                            val color = if ((elegido.value as String?) == nombre) Marca.ambar else linea
                            val etiqueta = if ((enEcu.value as String?) == nombre) "En la ECU" else null
                            // The click lambda is keyed only on the row's name. Rows whose names
                            // stay the same keep their cached lambda across recompositions.
                            val changed = composer.changed(nombre)
                            var alElegir = composer.rememberedValue()
                            if (changed || alElegir === vacio) {
                                alElegir = `AyudaKt$$ExternalSyntheticLambda3`(2, elegido, nombre)
                                composer.updateRememberedValue(alElegir)
                            }
                            PiezasKt.Fila_QdJeg3g(
                                nombre, detalle, color, false, etiqueta, false, 52.0f,
                                alElegir as Function0<*>, null, null, composer, 1572864, 808
                            )
                        }
                        composer.end(false)
                        // "@a-mano" is the selection key for the manual line row. Any comparison
                        // against it must use exactly this string.
                        val colorAMano = if ((elegido.value as String?) == "@a-mano") Marca.ambar else linea
                        // This lambda is remembered with no key because it depends only on the
                        // elegido state object, which is the same on every call.
                        var alElegirAMano = composer.rememberedValue()
                        if (alElegirAMano === vacio) {
                            alElegirAMano = `BasicTextKt$$ExternalSyntheticLambda9`(elegido, 7)
                            composer.updateRememberedValue(alElegirAMano)
                        }
                        PiezasKt.Fila_QdJeg3g(
                            "Recta a mano",
                            "Dos puntos de voltaje y AFR del manual del controlador", colorAMano, false, null, false,
                            0.0f, alElegirAMano as Function0<*>, null, null, composer, 12582966, 888
                        )
                        // The curve is recomputed on every composition from the current selection
                        // and texts. Nothing here caches it.
                        val seleccion = elegido.value as String?
                        // Curva del controlador elegido, o la recta entre los dos puntos escritos a mano
                        val curva: Function1<Int, Double>? = if (seleccion != null) {
                            // For a named controller, the first pair whose name equals the
                            // selection supplies the curve. If no pair matches, the curve is null
                            // and nothing below the list is offered.
                            if (seleccion == "@a-mano") {
                                // Commas are turned into dots before parsing so that decimal
                                // commas work. For example, "0,5" becomes 0.5 and " 4.5 " becomes
                                // 4.5 after trim.
                                val numeros = textos.map { (it as String).replace(',', '.').trim().toDoubleOrNull() }
                                // Any empty or unparsable field leaves the curve null, so no
                                // warning and no send button appear until all four fields parse.
                                if (numeros.any { it == null }) {
                                    null
                                } else if (numeros[0] != numeros[2]) {
                                    // Whatever ConversorAdc throws is swallowed by getOrNull, and
                                    // the result then acts like an unfinished entry.
                                    runCatching {
                                        val voltajeBajo = numeros[0]!!
                                        val afrBajo = numeros[1]!!
                                        val voltajeAlto = numeros[2]!!
                                        val afrAlto = numeros[3]!!
                                        // Equal voltages would make the slope below a division by
                                        // zero.
                                        if (voltajeAlto == voltajeBajo) {
                                            throw IllegalArgumentException("Los dos voltajes tienen que ser distintos")
                                        }
                                        // Built from the low AFR, the low voltage and the
                                        // AFR-per-volt slope. For example, 0.5 V → 10 and 4.5 V →
                                        // 20 give a slope of (20 − 10) / (4.5 − 0.5) = 2.5.
                                        ConversorAdc(
                                            afrBajo,
                                            voltajeBajo,
                                            (afrAlto - afrBajo) / (voltajeAlto - voltajeBajo)
                                        ) as Function1<Int, Double>
                                    }.getOrNull()
                                } else {
                                    // Equal low and high voltages give no curve and no message.
                                    null
                                }
                            } else {
                                (pares.firstOrNull { (it as Pair<*, *>).first == seleccion } as Pair<*, *>?)
                                    ?.second as Function1<Int, Double>?
                            }
                        } else {
                            // Nothing picked yet, so no preview and no button.
                            null
                        }
                        // The four text fields appear only for the manual line. Other selections
                        // get an empty replace group in their place.
                        if ((elegido.value as String?) == "@a-mano") {
                            composer.startReplaceGroup(-31752696)
                            // Both rows of fields use 10 dp spacing and top alignment, and each
                            // field has weight 1, so the two fields in a row share its width
                            // equally.
                            val separacion = Arrangement.SpacedAligned(
                                10.0f,
                                true,
                                `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`(3)
                            )
                            val alineadoArriba = Alignment.Companion.Top
                            val politicaBajo = RowKt.rowMeasurePolicy(separacion, alineadoArriba, composer, 6)
                            val hashBajo = composer.compositeKeyHashCode.hashCode()
                            val localesBajo = composer.currentCompositionLocalScope()
                            val modificadorBajo = AbsoluteAlignment.materializeModifier(composer, modificadorBase)
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode(constructorNodo)
                            } else {
                                composer.useNode()
                            }
                            Updater.set_impl(composer, politicaBajo, fijarPolitica)
                            Updater.set_impl(composer, localesBajo, fijarLocales)
                            `ObjectListKt$$ExternalSyntheticOutline0`.m(hashBajo, composer, fijarHash, composer)
                            Updater.set_impl(composer, modificadorBajo, fijarModificador)
                            // Field order in textos is low voltage, low AFR, high voltage, high
                            // AFR, which matches the indices 0 to 3 read by the parser above.
                            val voltajeBajoTexto = textos.get(0) as String
                            val changedBajo = composer.changed(textos)
                            var alCambiarVoltajeBajo = composer.rememberedValue()
                            if (changedBajo || alCambiarVoltajeBajo === vacio) {
                                // Each field's change callback is built from textos and its own
                                // code from 1 to 4, and is rebuilt only when the list instance
                                // changes.
                                alCambiarVoltajeBajo = `CalibracionKt$$ExternalSyntheticLambda19`(textos, 1)
                                composer.updateRememberedValue(alCambiarVoltajeBajo)
                            }
                            val fila = RowScopeInstance.INSTANCE
                            PiezasKt.CampoTexto(
                                "Voltaje bajo", voltajeBajoTexto, alCambiarVoltajeBajo as Function1<*, *>,
                                fila.weight(1.0f, true), null, false, true, 0, composer, 1572870, 176
                            )
                            val afrBajoTexto = textos.get(1) as String
                            val changedAfrBajo = composer.changed(textos)
                            var alCambiarAfrBajo = composer.rememberedValue()
                            if (changedAfrBajo || alCambiarAfrBajo === vacio) {
                                alCambiarAfrBajo = `CalibracionKt$$ExternalSyntheticLambda19`(textos, 2)
                                composer.updateRememberedValue(alCambiarAfrBajo)
                            }
                            PiezasKt.CampoTexto(
                                "AFR", afrBajoTexto, alCambiarAfrBajo as Function1<*, *>,
                                fila.weight(1.0f, true), null, false, true, 0, composer, 1572870, 176
                            )
                            // Closes the low-point Row before the high-point Row opens, so each
                            // pair of fields sits on its own line.
                            composer.end(true)
                            val politicaAlto = RowKt.rowMeasurePolicy(
                                Arrangement.SpacedAligned(
                                    10.0f,
                                    true,
                                    `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`(3)
                                ),
                                alineadoArriba, composer, 6
                            )
                            val hashAlto = composer.compositeKeyHashCode.hashCode()
                            val localesAlto = composer.currentCompositionLocalScope()
                            val modificadorAlto = AbsoluteAlignment.materializeModifier(composer, modificadorBase)
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode(constructorNodo)
                            } else {
                                composer.useNode()
                            }
                            Updater.set_impl(composer, politicaAlto, fijarPolitica)
                            Updater.set_impl(composer, localesAlto, fijarLocales)
                            `ObjectListKt$$ExternalSyntheticOutline0`.m(hashAlto, composer, fijarHash, composer)
                            Updater.set_impl(composer, modificadorAlto, fijarModificador)
                            val voltajeAltoTexto = textos.get(2) as String
                            val changedAlto = composer.changed(textos)
                            var alCambiarVoltajeAlto = composer.rememberedValue()
                            if (changedAlto || alCambiarVoltajeAlto === vacio) {
                                alCambiarVoltajeAlto = `CalibracionKt$$ExternalSyntheticLambda19`(textos, 3)
                                composer.updateRememberedValue(alCambiarVoltajeAlto)
                            }
                            PiezasKt.CampoTexto(
                                "Voltaje alto", voltajeAltoTexto, alCambiarVoltajeAlto as Function1<*, *>,
                                fila.weight(1.0f, true), null, false, true, 0, composer, 1572870, 176
                            )
                            val afrAltoTexto = textos.get(3) as String
                            val changedAfrAlto = composer.changed(textos)
                            var alCambiarAfrAlto = composer.rememberedValue()
                            if (changedAfrAlto || alCambiarAfrAlto === vacio) {
                                alCambiarAfrAlto = `CalibracionKt$$ExternalSyntheticLambda19`(textos, 4)
                                composer.updateRememberedValue(alCambiarAfrAlto)
                            }
                            PiezasKt.CampoTexto(
                                "AFR", afrAltoTexto, alCambiarAfrAlto as Function1<*, *>,
                                fila.weight(1.0f, true), null, false, true, 0, composer, 1572870, 176
                            )
                            // The first end closes the high-point Row and the second closes the
                            // replace group opened for the manual branch.
                            composer.end(true)
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(-31138617)
                            composer.end(false)
                        }
                        // Only a non-null curve is turned into a byte table. A null table with a
                        // non-null curve leads to the red warning about values outside 0 to 25.5.
                        val tabla: ByteArray? = if (curva != null) Calibracion.tablaAfr(curva, 10.0) else null
                        // This fires only when there is a curve but no table, that is, when the
                        // curve is rejected. Both branches open a group that the shared `end` below
                        // closes.
                        if (curva != null && tabla == null) {
                            composer.startReplaceGroup(-1525021293)
                            PiezasKt.Aviso_sW7UJKQ(
                                "Esa recta da valores que la ECU no puede guardar (AFR de 0 a 25.5).",
                                Marca.rojo, null, null, composer, 6, 12
                            )
                        } else {
                            composer.startReplaceGroup(-30935257)
                        }
                        composer.end(false)
                        // The preview and send button need both a curve and a table the ECU can
                        // store.
                        if (curva != null && tabla != null) {
                            composer.startReplaceGroup(-30857385)
                            // This name goes to the send callback together with the table.
                            val nombreCurva: String = if ((elegido.value as String?) == "@a-mano") {
                                "Recta a mano"
                            } else {
                                (elegido.value as String?) ?: "Sonda"
                            }
                            PiezasKt.Seccion_8V94_ZQ("C\u00f3mo va a leer", Marca.azul, null, null, null, composer, 6, 28)
                            // Sample voltages across the 0 to 5 V range. Each is turned into text
                            // by a lambda built from the curve, and the results are joined with
                            // three spaces on one line.
                            val voltajes = listOf(0.0, 1.0, 2.5, 4.0, 5.0)
                            // The formatting lambda is rebuilt whenever the curve instance
                            // changes, and that happens on every composition in which the curve is
                            // created again.
                            val changedCurva = composer.changed(curva)
                            var formato = composer.rememberedValue()
                            if (changedCurva || formato === vacio) {
                                formato = `CacheDrawScope$$ExternalSyntheticLambda0`(curva, 4)
                                composer.updateRememberedValue(formato)
                            }
                            TextKt.Text_Nvy7gAk(
                                voltajes.joinToString("   ", transform = formato as Function1<Double, CharSequence>),
                                null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                                TemaKt.cuerpo_qokw3YI(BundleKt.getSp(12.5), FontWeight.SemiBold, colores.textoSuave, composer, 0),
                                composer, 0, 0, 131070
                            )
                            ComunKt.Hueco_kHDZbjc(6.0f, composer, 6)
                            val mandando = transmitiendo
                            // While a send is running, the button says "MANDANDO…" and is
                            // disabled, which prevents a second send from starting.
                            val textoBoton = if (mandando.value as Boolean) "MANDANDO\u2026" else "MANDAR A LA ECU"
                            val rojoST = Marca.rojoST
                            val habilitado = !(mandando.value as Boolean)
                            // The callback is rebuilt when the app, the table instance or the
                            // curve name changes. It also captures the sending flag and the
                            // ECU-name state.
                            val cambioBoton = composer.changedInstance(app) or composer.changedInstance(tabla) or
                                composer.changed(nombreCurva)
                            var alMandar = composer.rememberedValue()
                            if (cambioBoton || alMandar === vacio) {
                                alMandar = `ConectarKt$$ExternalSyntheticLambda19`(app, tabla, nombreCurva, mandando, enEcu)
                                composer.updateRememberedValue(alMandar)
                            }
                            // "calibrar-afr.mandar" is the key passed to the help-info button,
                            // alongside the label, colour, 48 dp height and enabled flag.
                            AyudaKt.BotonConInfo_rT3HnGc(
                                app, "calibrar-afr.mandar", textoBoton, rojoST, 48.0f, habilitado,
                                alMandar as Function0<*>, composer, 24632, 0
                            )
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(-30011705)
                            composer.end(false)
                        }
                        // Shown whenever the calibration body is available, whether or not a curve
                        // is picked.
                        PiezasKt.Aviso_sW7UJKQ(
                            "Con el motor apagado. La ECU guarda la calibraci\u00f3n al momento: no hace falta quemar.",
                            Marca.azul, null, null, composer, 6, 12
                        )
                    } else {
                        // Fallback when there is no reference table or the controller list is
                        // empty.
                        composer.startReplaceGroup(-34317326)
                        PiezasKt.Aviso_sW7UJKQ(
                            "Este .ini no trae la calibraci\u00f3n del AFR.", 0L, null, null,
                            composer, 6, 14
                        )
                        composer.end(false)
                    }
                } else {
                    // Keeps the previous body when both the scope and the inputs are unchanged.
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Casts match the first constructor: a list, the logger, the seconds counter and
                // three states.
                val lista = controladores as ArrayList<*>
                val registrador = estado as Registrador
                val segundos = seg as ParcelableSnapshotMutableIntState
                p1 as ColumnScopeInstance
                val composer = p2 as GapComposer
                val cambios = p3 as Int
                if (composer.shouldExecute((cambios and 0x11) != 16, cambios and 1)) {
                    // In this mode the two states carry Booleans. Not capturing shows the
                    // trigger-signal title, capturing while waiting shows the waiting text, and
                    // capturing while the engine turns shows the capture marker.
                    val capturando = preferidoAbierto
                    val esperando = ultimoAbierto
                    val subtitulo = if (!(capturando.value as Boolean)) {
                        "Se\u00f1al del trigger"
                    } else if (esperando.value as Boolean) {
                        "Esperando que gire el motor\u2026"
                    } else {
                        "\u25cf Capturando"
                    }
                    val changedInstance = composer.changedInstance(app)
                    var alVolver = composer.rememberedValue()
                    if (changedInstance || alVolver === vacio) {
                        // The back callback is cached until the app instance changes, like the one
                        // in mode 0.
                        alVolver = `HojasKt$$ExternalSyntheticLambda9`(app, 18)
                        composer.updateRememberedValue(alVolver)
                    }
                    PiezasKt.Cabecera(
                        "Registrador de dientes",
                        subtitulo,
                        alVolver as Function0<*>,
                        null,
                        Expect_jvmKt.rememberComposableLambda(-2098113589, `AyudaKt$$ExternalSyntheticLambda4`(app, 18), composer),
                        composer,
                        24582,
                        8
                    )
                    // The scroll body receives every piece of shared logger state, including the
                    // capture flag. The fixed key keeps the composable lambda across
                    // recompositions.
                    ComunKt.Desplazable_uFdPcIQ(
                        null,
                        10.0f,
                        Expect_jvmKt.rememberComposableLambda(
                            563813828,
                            `CuentaKt$$ExternalSyntheticLambda5`(lista, app, registrador, colores, segundos, transmitiendo, senal, capturando),
                            composer
                        ),
                        composer,
                        432,
                        1
                    )
                } else {
                    // Skips the logger header and body when nothing relevant changed.
                    composer.skipToGroupEnd()
                }
            }
        }
        // The Function3 contract needs a value, and composition results are not used.
        return Unit
    }

    /**
     * Mode-0 constructor. Putting app first separates it from the mode-1 overload, which takes the
     * same kinds of arguments with referencia first.
     */
    constructor(
        app: EstadoApp,
        referencia: TablaReferencia?,
        lista: List<*>,
        colores: Colores,
        textos: SnapshotStateList<*>,
        senal: MutableState<*>,
        preferidoAbierto: MutableState<*>,
        ultimoAbierto: MutableState<*>,
        transmitiendo: MutableState<*>
    ) {
        // Pins this instance to the calibration header branch, which builds the mode-1 body from
        // these same values.
        tipo = 0
        this.app = app
        this.controladores = referencia
        this.estado = lista
        this.colores = colores
        this.seg = textos
        this.senal = senal
        this.preferidoAbierto = preferidoAbierto
        this.ultimoAbierto = ultimoAbierto
        this.transmitiendo = transmitiendo
    }

    /**
     * Mode-1 constructor, called only from mode 0. senal is typed as State here because this mode
     * only reads it.
     */
    constructor(
        referencia: TablaReferencia?,
        lista: List<*>,
        app: EstadoApp,
        colores: Colores,
        textos: SnapshotStateList<*>,
        senal: State<*>,
        preferidoAbierto: MutableState<*>,
        ultimoAbierto: MutableState<*>,
        transmitiendo: MutableState<*>
    ) {
        // Pins this instance to the calibration body branch. The stored field types must match the
        // casts at the top of that branch.
        tipo = 1
        this.controladores = referencia
        this.estado = lista
        this.app = app
        this.colores = colores
        this.seg = textos
        this.senal = senal
        this.preferidoAbierto = preferidoAbierto
        this.ultimoAbierto = ultimoAbierto
        this.transmitiendo = transmitiendo
    }
}
