/*
 * Supplies composable content for the performance-meter screen in three modes chosen by variant.
 * Variants 0 and 1 forward app and desempeno to ListoParaSalir and DurantePasada. Any other value
 * lays out the test selector: two full-width rows of ChipPrueba entries, with three tests in the
 * first row and two in the second, each chip weighted equally inside its row, followed by a GPS
 * quality panel. Each row is emitted as a layout node through the same fixed sequence of Updater
 * calls, and all of its groups are closed before the next row begins.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.unit.LayoutDirection
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.medidor.CalidadGps
import com.quadenix.stuner.medidor.MedidorDesempeno
import com.quadenix.stuner.medidor.Prueba
import kotlin.ResultKt

class MedidorGpsKtExternalSyntheticLambda46 private constructor(
    private val variant: Int,
    private val app: EstadoApp,
    private val desempeno: MedidorDesempeno?,
) : Function2<GapComposer, Int, Unit> {

    /**
     * Selects variant 2, the chip layout.
     */
    constructor(desempeno: MedidorDesempeno?, app: EstadoApp) : this(2, app, desempeno)

    /**
     * The changed argument is accepted but not stored; only variant is kept.
     */
    constructor(app: EstadoApp, desempeno: MedidorDesempeno?, changed: Int, variant: Int) : this(variant, app, desempeno)

    override fun invoke(composer: GapComposer, changed: Int) {
        when (variant) {
            // Variants 0 and 1 ignore the incoming changed value and pass the fixed flags produced
            // by updateChangedFlags(9).
            0 -> MedidorGpsKt.ListoParaSalir(app, desempeno, composer, Updater.updateChangedFlags(9))
            1 -> MedidorGpsKt.DurantePasada(app, desempeno, composer, Updater.updateChangedFlags(9))
            else -> {
                val vertical = Alignment.Top
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // First row of test chips
                    val modifier = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    // Children are placed left to right with a 6 dp gap, aligned to the start and
                    // to the top of the row.
                    val policy = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(6.0f, true,
                        { size: Int, layoutDirection: LayoutDirection -> Alignment.Start.align(0, size, layoutDirection) }),
                        vertical, composer, 6)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val modifier1 = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    val inserting = composer.inserting
                    val constructor = LayoutNode.Constructor
                    // On first composition a new layout node is created; on later passes the
                    // existing node is reused and only the values set below are updated.
                    if (inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    // Measure policy, composition locals and key hash are set before
                    // reconcile_impl, and the modifier is set after it; the second row repeats
                    // this same order.
                    Updater.set_impl(composer, policy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Updater.set_impl(composer, map, setLocals)
                    val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Updater.set_impl(composer, hashCode, setKeyHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Updater.set_impl(composer, modifier1, setModifier)
                    composer.startReplaceGroup(1854611857)
                    // With weight 1 and fill on each chip, the three chips split the row width
                    // into equal thirds after the two 6 dp gaps.
                    for (prueba in ResultKt.listOf(Prueba.CERO_CIEN, Prueba.CUARTO, Prueba.OCTAVO) as List<Prueba>) {
                        val element = LayoutWeightElement(1.0f, true)
                        EstadoApp.INI_INCLUIDOS
                        MedidorGpsKt.ChipPrueba(app, prueba, element, composer, 8)
                    }
                    composer.end(false)
                    // end(false) closes the replace group around the loop and end(true) closes the
                    // row's node; the second row starts only after both are closed.
                    composer.end(true)
                    // Second row of test chips
                    val modifier2 = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    val policy1 = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(6.0f, true,
                        { size: Int, layoutDirection: LayoutDirection -> Alignment.Start.align(0, size, layoutDirection) }),
                        vertical, composer, 6)
                    val hashCode1 = composer.compositeKeyHashCode.hashCode()
                    val map1 = composer.currentCompositionLocalScope()
                    val modifier3 = AbsoluteAlignment.materializeModifier(composer, modifier2)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy1, setMeasurePolicy)
                    Updater.set_impl(composer, map1, setLocals)
                    Updater.set_impl(composer, hashCode1, setKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, modifier3, setModifier)
                    composer.startReplaceGroup(-1671786880)
                    // Two chips here, so each takes half the width after one 6 dp gap.
                    for (prueba in ResultKt.listOf(Prueba.CIEN_DOSCIENTOS, Prueba.FRENADO) as List<Prueba>) {
                        val element = LayoutWeightElement(1.0f, true)
                        EstadoApp.INI_INCLUIDOS
                        MedidorGpsKt.ChipPrueba(app, prueba, element, composer, 8)
                    }
                    composer.end(false)
                    composer.end(true)
                    // Without a meter, a CalidadGps built from 0.0 and two nulls is passed
                    // instead, so the panel receives a non-null value on both paths.
                    MedidorGpsKt.PanelCalidad(if (desempeno != null) desempeno.calidad
                        else CalidadGps(0.0, null, null), composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
