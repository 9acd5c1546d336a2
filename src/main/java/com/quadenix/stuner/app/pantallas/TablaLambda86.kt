/*
 * Builds one of two Compose bodies, chosen by classId. Form 0 lays out a column holding a header
 * row, optional actions and the content. Form 1 draws a titled header with a back action, followed
 * by a scrollable dialog body. Each constructor fills the same six object fields with values of
 * different types, and invoke casts them back according to classId, so a field only makes sense
 * for the form its constructor set. Form 0 needs a BoxWithConstraintsScopeImpl receiver to read
 * the available width, while form 1 ignores the receiver; both skip all work through
 * skipToGroupEnd when the change bits allow it.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.`ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`
import androidx.compose.ui.unit.Dp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Dialogo

/**
 * Cuerpo compuesto con dos formas: la barra de encabezado con sus acciones
 * (tipo 0) y la cabecera con el contenido desplazable del diálogo (tipo 1).
 */
class TablaLambda86 : Function3<Any?, Any?, Any?, Unit> {
    /**
     * Selects the branch in invoke: the dialog constructor sets 1 and the layout constructor sets
     * 0, and any value other than 0 falls into the dialog branch.
     */
    val classId: Int
    /**
     * Each paired field holds the first-named value for form 1 and the second for form 0 (here the
     * title string or the expanded State), so the casts in invoke fail if classId and the field
     * contents disagree.
     */
    val tituloOExpandido: Any?
    val iniOContenido: Any?
    val subtituloOEncabezado: Any?
    val compacto: Boolean
    /**
     * For form 1 this holds the EstadoApp; for form 0 it holds the composable lambda that draws
     * the actions.
     */
    val appOAcciones: Any?
    val dialogoOGuardar: Any?
    val ecuOAlternar: Any?

    constructor(
        titulo: String?,
        ini: DefinicionIni,
        subtitulo: String?,
        compacto: Boolean,
        app: EstadoApp,
        dialogo: Dialogo,
        ecu: ContextoEcu
    ) {
        // Form 1 stores only plain dialog data: no State and no composable lambdas.
        classId = 1
        tituloOExpandido = titulo
        iniOContenido = ini
        subtituloOEncabezado = subtitulo
        this.compacto = compacto
        appOAcciones = app
        dialogoOGuardar = dialogo
        ecuOAlternar = ecu
    }

    /**
     * composerCrudo must be a GapComposer and cambiosCrudos an Int of change bits; receptor is
     * read only by form 0.
     */
    override fun invoke(receptor: Any?, composerCrudo: Any?, cambiosCrudos: Any?) {
        when (classId) {
            0 -> {
                val expandido = tituloOExpandido as State<*>
                val contenido = iniOContenido as ComposableLambdaImpl
                val encabezado = subtituloOEncabezado as ComposableLambdaImpl
                val selector = CurvaKt.`_lambda$_746886261`
                val onAlternar = ecuOAlternar as Function0<*>
                val acciones = appOAcciones as ComposableLambdaImpl
                val guardar = dialogoOGuardar as ComposableLambdaImpl
                val scope = receptor as BoxWithConstraintsScopeImpl
                val composer = composerCrudo as GapComposer
                var cambios = cambiosCrudos as Int
                // When the receiver's change state is not yet known, the code asks the composer
                // and records 4 if the scope changed or 2 if it is the same.
                if ((cambios and 6) == 0) {
                    cambios = cambios or if (composer.changed(scope)) 4 else 2
                }
                // The body runs unless the bits show the scope unchanged and skipping is allowed;
                // the else branch keeps the previous output.
                if (composer.shouldExecute((cambios and 0x13) != 18, cambios and 1)) {
                    // The width threshold is 450 dp in compact mode and 640 dp otherwise. With
                    // compacto and a 400 dp maximum width, 400 < 450, so apilar is true; in wide
                    // mode at 700 dp the actions stay in the header row. An expanded state forces
                    // apilar to false.
                    val abierto = expandido.value as Boolean
                    // Si no cabe a lo ancho, las acciones bajan a una fila propia.
                    val apilar = !abierto &&
                        Dp.compareTo_0680j_4(scope.getMaxWidth_D9Ej5fM(), if (compacto) 450.0f else 640.0f) < 0
                    // The outer column stacks the header row, the optional stacked row and the
                    // content with 6 dp spacing, aligned to the start.
                    val politicaColumna = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(
                            6.0f,
                            true,
                            `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`(3)
                        ),
                        Alignment.Companion.Start, composer, 6
                    )
                    // The hash and composition locals are read before startReusableNode so that
                    // they describe this position; they are then pushed to the node below.
                    val hashColumna = composer.compositeKeyHashCode.hashCode()
                    val localesColumna = composer.currentCompositionLocalScope()
                    val modificadorBase = Modifier.Companion
                    val modificadorColumna = AbsoluteAlignment.materializeModifier(composer, modificadorBase)
                    composer.startReusableNode()
                    val insertando = composer.inserting
                    val constructorNodo = LayoutNode.Constructor
                    // On first composition a new LayoutNode is created; on recomposition the
                    // existing node is reused and only its properties are updated.
                    if (insertando) {
                        composer.createNode(constructorNodo)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    // The set_impl calls write only values that differ from those stored on the
                    // node, and reconcile runs before the modifier is set; every row below repeats
                    // the same sequence.
                    Updater.set_impl(composer, politicaColumna, setMeasurePolicy)
                    val setLocales = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Updater.set_impl(composer, localesColumna, setLocales)
                    val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Updater.set_impl(composer, hashColumna, setKeyHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Updater.set_impl(composer, modificadorColumna, setModifier)
                    val centroVertical = Alignment.Companion.CenterVertically
                    val inicio = OffsetKt.Start
                    // Header row: start arrangement with its children centered vertically.
                    val politicaFila = RowKt.rowMeasurePolicy(inicio, centroVertical, composer, 48)
                    val hashFila = composer.compositeKeyHashCode.hashCode()
                    val localesFila = composer.currentCompositionLocalScope()
                    val modificadorFila = AbsoluteAlignment.materializeModifier(composer, modificadorBase)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructorNodo)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, politicaFila, setMeasurePolicy)
                    Updater.set_impl(composer, localesFila, setLocales)
                    Updater.set_impl(composer, hashFila, setKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, modificadorFila, setModifier)
                    val fila = RowScopeInstance.INSTANCE
                    // encabezado always goes first in the header row, whatever the width or
                    // expanded state.
                    encabezado.invoke(fila, composer, 54)
                    // Actions join the header row only when it is collapsed and wide enough.
                    // Otherwise an empty group with its own key is emitted, so the two branches
                    // stay distinct groups in the composition. When expanded, the actions appear
                    // in neither row.
                    if (!(expandido.value as Boolean) && !apilar) {
                        composer.startReplaceGroup(-1586311503)
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(modificadorBase, 10.0f))
                        // Order in the row: a 10 dp gap, the selector with onAlternar, acciones, a
                        // further 10 dp gap only outside compact mode, then guardar.
                        selector.invoke(compacto, onAlternar, composer, 384)
                        acciones.invoke(compacto, composer, 48)
                        if (!compacto) {
                            composer.startReplaceGroup(-189712693)
                            OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(modificadorBase, 10.0f))
                        } else {
                            composer.startReplaceGroup(-1586098316)
                        }
                        composer.end(false)
                        guardar.invoke(compacto, composer, 48)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1586031852)
                        composer.end(false)
                    }
                    // Closes the header row node; the stacked row and the content that follow are
                    // its siblings inside the column.
                    composer.end(true)
                    // The stacked row appears only when apilar is true; it fills the column width
                    // so that the weighted spacer can push guardar to the right end.
                    if (apilar) {
                        composer.startReplaceGroup(1298498880)
                        val modificadorAncho = SizeKt.fillMaxWidth(modificadorBase, 1.0f)
                        val politicaApilada = RowKt.rowMeasurePolicy(inicio, centroVertical, composer, 48)
                        val hashApilada = composer.compositeKeyHashCode.hashCode()
                        val localesApilada = composer.currentCompositionLocalScope()
                        val modificadorApilada = AbsoluteAlignment.materializeModifier(composer, modificadorAncho)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructorNodo)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, politicaApilada, setMeasurePolicy)
                        Updater.set_impl(composer, localesApilada, setLocales)
                        Updater.set_impl(composer, hashApilada, setKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, modificadorApilada, setModifier)
                        selector.invoke(compacto, onAlternar, composer, 384)
                        acciones.invoke(compacto, composer, 48)
                        // Weight 1 with fill takes all the leftover width between acciones and
                        // guardar.
                        OffsetKt.Spacer(composer, fila.weight(1.0f, true))
                        guardar.invoke(compacto, composer, 48)
                        // end(true) closes the stacked row node, and end(false) closes the replace
                        // group opened for it.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1599026776)
                        composer.end(false)
                    }
                    // The content always comes last in the column, in both the collapsed and
                    // expanded states.
                    contenido.invoke(composer, 6)
                    // Closes the column node opened at the start of the body.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Form 1 reads the same fields back as dialog data and uses cambios as given,
                // without asking the composer about a receiver.
                val titulo = tituloOExpandido as String?
                val ini = iniOContenido as DefinicionIni
                val subtitulo = subtituloOEncabezado as String?
                val app = appOAcciones as EstadoApp
                val dialogo = dialogoOGuardar as Dialogo
                val ecu = ecuOAlternar as ContextoEcu
                val composer = composerCrudo as GapComposer
                val cambios = cambiosCrudos as Int
                if (composer.shouldExecute((cambios and 0x11) != 16, cambios and 1)) {
                    // A null titulo falls back to a title derived from ini and subtitulo through
                    // DialogoKt.tituloDe.
                    val t = titulo ?: DialogoKt.tituloDe(ini, subtitulo)
                    // Subtitle choice: compact mode reports that changes are stored on the phone;
                    // otherwise app.enAfinacion picks live writes to the ECU over read-only
                    // monitoring.
                    val sub = if (compacto) "Se guarda en este tel\u00e9fono"
                    else if (app.enAfinacion) "Los cambios van a la ECU en vivo" else "Modo Monitoreo: solo lectura"
                    // The back callback is remembered and rebuilt only when the app instance
                    // changes, so recompositions with the same app pass the same object to
                    // Cabecera.
                    val cambioApp = composer.changedInstance(app)
                    var onVolver = composer.rememberedValue()
                    if (cambioApp || onVolver === Composer.Companion.Empty) {
                        onVolver = CuentaLambda2(app, 23)
                        composer.updateRememberedValue(onVolver)
                    }
                    // Cabecera receives the title, the subtitle, the back callback, null in the
                    // fourth slot and a remembered composable built from app.
                    PiezasKt.Cabecera(
                        t, sub, onVolver as Function0<*>, null,
                        Expect_jvmKt.rememberComposableLambda(1518923589, AyudaLambda4(app, 11), composer),
                        composer, 24576, 8
                    )
                    // The scrollable body is a remembered composable lambda:
                    // rememberComposableLambda keeps one lambda per key and updates its captured
                    // dialogo, subtitulo, compacto, app, ini and ecu.
                    ComunKt.Desplazable_uFdPcIQ(
                        null, 6.0f,
                        Expect_jvmKt.rememberComposableLambda(
                            116123646,
                            TableroLambda6(dialogo, subtitulo, compacto, app, ini, ecu, 1), composer
                        ),
                        composer, 432, 1
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }

    /**
     * Form 0 constructor. expandido must hold a Boolean, because invoke reads its value with an
     * unchecked cast.
     */
    constructor(
        compacto: Boolean,
        expandido: MutableState<Boolean>,
        contenido: ComposableLambdaImpl,
        encabezado: ComposableLambdaImpl,
        onAlternar: Function0<*>,
        acciones: ComposableLambdaImpl,
        guardar: ComposableLambdaImpl
    ) {
        classId = 0
        this.compacto = compacto
        tituloOExpandido = expandido
        iniOContenido = contenido
        subtituloOEncabezado = encabezado
        ecuOAlternar = onAlternar
        appOAcciones = acciones
        dialogoOGuardar = guardar
    }
}
