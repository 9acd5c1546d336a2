/*
 * Builds the share screen's column content through one class whose classId picks between two
 * composable bodies. Body 0 draws the header. When there is no run, it shows an empty-state
 * message; otherwise it wraps a second instance, built with classId 1, in a scrollable container.
 * Body 1 lays out a full-width box holding the run's card, a note, and a row with save and share
 * buttons. The button actions are remembered and rebuilt when scope, app or layer is a different
 * instance. Both bodies take the composer and change flags from the second and third arguments and
 * do not read the first.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.internal.throwIllegalArgumentException
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.`NodeChainKt$$ExternalSyntheticLambda0`
import androidx.compose.ui.platform.`ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.app.tema.TemaKt
import com.quadenix.stuner.medidor.Pasada
import kotlinx.coroutines.CoroutineScope

/**
 * Column content of the share screen.
 * classId 0: header plus either the empty state or the scrollable card content.
 * classId 1: the card drawn into [layer], its note and the save/share buttons.
 */
class CompartirContenido : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Selects the body that invoke runs: 0 for the header with the empty-or-scroll choice, any
     * other value for the card and buttons. It is fixed by which constructor is called.
     */
    val classId: Int
    val layer: GraphicsLayer
    val colores: Colores
    /**
     * Null means there is no run to share: body 0 then shows the empty state, while body 1
     * dereferences it with !! and so must not be built with null.
     */
    val pasada: Pasada?
    val app: EstadoApp
    val scope: CoroutineScope

    /**
     * Takes layer first and sets classId 1. The two constructors differ only in parameter order,
     * so swapping the argument order at a call site changes which body runs.
     */
    constructor(layer: GraphicsLayer, colores: Colores, pasada: Pasada?, app: EstadoApp, scope: CoroutineScope) {
        this.classId = 1
        this.layer = layer
        this.colores = colores
        this.pasada = pasada
        this.app = app
        this.scope = scope
    }

    /**
     * Takes app first and sets classId 0.
     */
    constructor(app: EstadoApp, pasada: Pasada?, layer: GraphicsLayer, colores: Colores, scope: CoroutineScope) {
        this.classId = 0
        this.app = app
        this.pasada = pasada
        this.layer = layer
        this.colores = colores
        this.scope = scope
    }

    /**
     * Casts p2 and p3 without checks, so callers must pass a GapComposer and an Int or a
     * ClassCastException is thrown.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val unit = Unit
        val empty = Composer.Empty
        when (classId) {
            0 -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // The body runs unless the composer allows skipping. For example, changed = 16
                // gives 16 and 17 = 16, so the first argument is false, and the group may then be
                // skipped with skipToGroupEnd keeping the previous output.
                if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                    val changedInstance = composer.changedInstance(app)
                    // Remembered slots are read in call order, so each rememberedValue call must
                    // keep its position across recompositions. The header action is rebuilt only
                    // when app is a different instance or the slot is still empty.
                    var headerAction = composer.rememberedValue()
                    if (changedInstance || headerAction === empty) {
                        headerAction = InicioAccion(app, 14)
                        composer.updateRememberedValue(headerAction)
                    }
                    PiezasKt.Cabecera("Compartir", "Imagen para WhatsApp o redes", headerAction as Function0<Unit>, null, null,
                        composer, 54, 24)
                    val pasada = pasada
                    // The two branches use separate replace groups, so the empty-state slots are
                    // not reused for the scrollable content when pasada switches between null and
                    // non-null.
                    if (pasada == null) {
                        composer.startReplaceGroup(2126125291)
                        ComunKt.Vacio("Sin pasadas", "Mide una primero.", null, composer, 54)
                        composer.end(false)
                    } else {
                        // This group opens and closes with nothing in it; the scrollable container
                        // is emitted after it, outside the group.
                        composer.startReplaceGroup(2126184873)
                        composer.end(false)
                        // The inner classId 1 instance is built here only with the non-null
                        // pasada, which is what lets its later pasada!! hold on this path.
                        ComunKt.Desplazable_uFdPcIQ(null, 12.0f,
                            Expect_jvmKt.rememberComposableLambda(-118438051,
                                CompartirContenido(layer, colores, pasada, app, scope), composer),
                            composer, 432, 1)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                    val companion = Modifier
                    // Full width and content height, with the remembered draw block attached
                    // around the card below.
                    val modifier = companion.fillMaxWidth(1.0f).wrapContentHeight()
                    val changedInstance = composer.changedInstance(layer)
                    var drawBlock = composer.rememberedValue()
                    // Rebuilt only when layer is a different instance, so the draw block refers to
                    // the current layer.
                    if (changedInstance || drawBlock === empty) {
                        drawBlock = `NodeChainKt$$ExternalSyntheticLambda0`(24, layer)
                        composer.updateRememberedValue(drawBlock)
                    }
                    val drawnModifier = modifier.drawWithContent(drawBlock as (ContentDrawScope) -> Unit)

                    // Box holding the card
                    val boxPolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    // Layout node setup follows a fixed order. Capture the key hash and locals,
                    // open a reusable node, then create it on first insertion or reuse it
                    // otherwise. Next set the policy, locals and key hash, reconcile, and set the
                    // modifier last. The end(true) after the card closes this node.
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val boxModifier = composer.materializeModifier(drawnModifier)
                    composer.startReusableNode()
                    val constructor = LayoutNode.Constructor
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater.set_impl(composer, boxPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(composer, localMap, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.set_impl(composer, hashCode, setKeyHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = ComposeUiNode.SetModifier
                    Updater.set_impl(composer, boxModifier, setModifier)
                    // The card is the box's only child; it must be emitted before end(true) so
                    // that it lands inside the node.
                    val velocidad = velocidadVista(app)
                    MedidorGpsKt.Tarjeta(pasada!!, velocidad, composer, 0)
                    composer.end(true)

                    TextKt.Text_Nvy7gAk("La tarjeta dice siempre con qué se midió (GPS del teléfono y sus lecturas por segundo).",
                        null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        TemaKt.cuerpo_qokw3YI(12.5.sp, null, colores.tenue, composer, 2), composer, 6,
                        0, 131070)

                    // Row with the two buttons
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(10.0f, true,
                        `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`(3)),
                        Alignment.Top, composer, 6)
                    // Same node setup as the box, reusing the setter constants captured above; the
                    // row uses the plain Modifier and puts a gap of 10 between children.
                    val rowHashCode = composer.compositeKeyHashCode.hashCode()
                    val rowLocalMap = composer.currentCompositionLocalScope()
                    val rowModifier = composer.materializeModifier(companion)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocalMap, setLocals)
                    Updater.set_impl(composer, rowHashCode, setKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowModifier, setModifier)

                    // Both buttons share the row width (weight 1)
                    if (!(1.0f > 0.0)) {
                        throwIllegalArgumentException("invalid weight; must be greater than zero")
                    }
                    val f = Float.MAX_VALUE
                    val saveWeight = LayoutWeightElement(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else 1.0f, true)
                    // The action captures all three values, so a new instance of any of them
                    // rebuilds it; otherwise the remembered one is reused.
                    val changedSave = composer.changedInstance(scope) or composer.changedInstance(app) or
                        composer.changedInstance(layer)
                    var onSave = composer.rememberedValue()
                    if (changedSave || onSave === empty) {
                        // Save and share use the same action class with the same captures and
                        // differ only in the last argument: 0 here and 1 for share.
                        onSave = ImagenAccion(app, scope, layer, 0)
                        composer.updateRememberedValue(onSave)
                    }
                    PiezasKt.BotonPanel("Guardar imagen", saveWeight, null, false, false, null, onSave as Function0<Unit>,
                        composer, 6, 60)
                    if (!(1.0f > 0.0)) {
                        throwIllegalArgumentException("invalid weight; must be greater than zero")
                    }
                    // Same clamp written the other way round: 1.0 is not above Float.MAX_VALUE, so
                    // the weight stays 1.0.
                    val shareWeight = LayoutWeightElement(if (!(1.0f > Float.MAX_VALUE)) 1.0f else f, true)
                    val changedShare = composer.changedInstance(scope) or composer.changedInstance(app) or
                        composer.changedInstance(layer)
                    var onShare = composer.rememberedValue()
                    if (changedShare || onShare === empty) {
                        onShare = ImagenAccion(app, scope, layer, 1)
                        composer.updateRememberedValue(onShare)
                    }
                    PiezasKt.BotonPanel("Compartir", shareWeight, "compartir", true, false, null, onShare as Function0<Unit>,
                        composer, 3462, 48)
                    // Closes the row node opened above, so both buttons must be emitted before it.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
