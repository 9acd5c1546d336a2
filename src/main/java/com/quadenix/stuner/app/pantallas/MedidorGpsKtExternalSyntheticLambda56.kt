/*
 * Lays out two composable parts according to the space a constraints box offers. When the maximum
 * width is greater than the maximum height, the parts sit side by side in a padded row, each in
 * its own vertically scrolling column of equal weight. Otherwise both are handed to Desplazable as
 * one scrolling body. espacio sets the vertical gap for the first column in the row and for the
 * stacked layout, while the second column uses a fixed 8 dp. Each branch runs inside its own
 * replace group, and each node it opens is closed before that group ends.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.internal.InlineClassHelperKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

class MedidorGpsKtExternalSyntheticLambda56(
    private val espacio: Float,
    private val primera: ComposableLambdaImpl,
    private val segunda: ComposableLambdaImpl,
) : Function3<BoxWithConstraintsScopeImpl, GapComposer, Int, Unit> {

    override fun invoke(scope: BoxWithConstraintsScopeImpl, composer: GapComposer, changed: Int) {
        var flags = changed
        // When the caller has not yet recorded whether scope changed, the composer is asked and
        // the answer is folded into the flags, 4 for changed and 2 for unchanged, so the skip
        // check below has a definite input.
        if ((flags and 6) == 0) {
            flags = flags or if (composer.changed(scope)) 4 else 2
        }
        if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
            // Only the relation between the two maxima matters: 800 by 400 dp gives a positive
            // result and the row, while 400 by 400 gives zero and, like 400 by 800, takes the
            // stacked branch.
            val comparacion = Dp.compareTo_0680j_4(scope.getMaxWidth_D9Ej5fM(), scope.getMaxHeight_D9Ej5fM())
            if (comparacion > 0) {
                // Wider than tall: two scrolling columns side by side
                composer.startReplaceGroup(-162607852)
                // Fills the whole box, with 14 dp on the start and end sides and 8 dp at the
                // bottom.
                val modifier = OffsetKt.`padding_qDBjuR0$default`(SizeKt.FillWholeMaxSize, 14.0f, 0.0f, 14.0f, 8.0f,
                    2)
                // Row children are separated by 16 dp and aligned to the top.
                val policy = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(16.0f, true,
                    { size: Int, layoutDirection: LayoutDirection -> Alignment.Start.align(0, size, layoutDirection) }),
                    Alignment.Top, composer, 6)
                val hashCode = composer.compositeKeyHashCode.hashCode()
                val map = composer.currentCompositionLocalScope()
                val modifier1 = AbsoluteAlignment.materializeModifier(composer, modifier)
                composer.startReusableNode()
                val inserting = composer.inserting
                val constructor = LayoutNode.Constructor
                if (inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                Updater.set_impl(composer, policy, setMeasurePolicy)
                val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                Updater.set_impl(composer, map, setLocals)
                val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                Updater.set_impl(composer, hashCode, setKeyHash)
                Updater.reconcile_impl(composer)
                val setModifier = ComposeUiNode.Companion.SetModifier
                Updater.set_impl(composer, modifier1, setModifier)
                if (!(1.0f > 0.0)) {
                    InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
                }
                // Both columns carry weight 1, so they split equally the width left after padding
                // and the 16 dp gap, and each fills the full height so it can scroll on its own.
                val modifier2: Modifier = LayoutWeightElement(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else 1.0f, true)
                val fillHeight = SizeKt.FillWholeMaxHeight
                // Each column gets its own rememberScrollState, so scrolling one does not move the
                // other.
                val modifier3 = ImageKt.`verticalScroll$default`(modifier2.then(fillHeight),
                    ImageKt.rememberScrollState(composer), 14)
                val aligned = Arrangement.SpacedAligned(espacio, false,
                    { size: Int, _: LayoutDirection -> Alignment.Top.align(0, size) })
                val horizontal = Alignment.Start
                val policy1 = ColumnKt.columnMeasurePolicy(aligned, horizontal, composer, 0)
                val hashCode1 = composer.compositeKeyHashCode.hashCode()
                val map1 = composer.currentCompositionLocalScope()
                val modifier4 = AbsoluteAlignment.materializeModifier(composer, modifier3)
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
                Updater.set_impl(composer, modifier4, setModifier)
                // primera is emitted inside the first column node and segunda inside the second,
                // and both receive 0 as their changed flags.
                primera.invoke(composer, 0)
                composer.end(true)
                val f1 = 1.0f
                if (!(1.0f > 0.0)) {
                    InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
                }
                val modifier5 = ImageKt.`verticalScroll$default`(LayoutWeightElement(if (1.0f > Float.MAX_VALUE)
                    Float.MAX_VALUE else f1, true).then(fillHeight), ImageKt.rememberScrollState(composer), 14)
                // Unlike the first column, the spacing here is fixed at 8 dp and does not follow
                // espacio.
                val policy2 = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(8.0f, false,
                    { size: Int, _: LayoutDirection -> Alignment.Top.align(0, size) }),
                    horizontal, composer, 6)
                val hashCode2 = composer.compositeKeyHashCode.hashCode()
                val map2 = composer.currentCompositionLocalScope()
                val modifier6 = AbsoluteAlignment.materializeModifier(composer, modifier5)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, policy2, setMeasurePolicy)
                Updater.set_impl(composer, map2, setLocals)
                Updater.set_impl(composer, hashCode2, setKeyHash)
                Updater.reconcile_impl(composer)
                Updater.set_impl(composer, modifier6, setModifier)
                segunda.invoke(composer, 0)
                // Closes the second column, then the row node, then the replace group; leaving any
                // of these open would unbalance the composer's group structure for everything
                // emitted after it.
                composer.end(true)
                composer.end(true)
                composer.end(false)
            } else {
                // Otherwise both parts stacked in a single scrolling column
                composer.startReplaceGroup(-162591452)
                // Because the two branches use different replace-group keys, crossing the
                // width-height boundary discards the other branch's content, including its scroll
                // states, rather than reusing it.
                ComunKt.Desplazable_uFdPcIQ(null, espacio,
                    Expect_jvmKt.rememberComposableLambda(-585003708,
                        AyudaKtExternalSyntheticLambda6(9, primera, segunda), composer), composer, 384, 1)
                composer.end(false)
            }
        } else {
            // When nothing relevant changed, the previously emitted layout is kept as is.
            composer.skipToGroupEnd()
        }
    }
}
