/*
 * Row content shared by three uses and chosen by classId. Classes 0 and 1 read a number from a
 * snapshot state held in one of two EmojiProcessor fields. They format it with Ejes.formatear to
 * numero decimals and show it with the unit and a 6 dp spacer. Class 2 takes a Dp top padding.
 * When numero is positive, it shows a row with EsquinaCambiada and an amber message counting "sin
 * quemar" cells, and when the set is empty it adds a hint about editing axes.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.ParcelableSnapshotMutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.core.os.BundleKt
import androidx.emoji2.text.EmojiProcessor

import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.TemaKt
import com.quadenix.stuner.ecu.Ejes

/**
 * datos, numero and detalle are read per classId: processor, decimals and unit for 0 and 1; set,
 * count and colours for 2.
 */
class TablaRowLambda private constructor(
    private val datos: Any,
    private val numero: Int,
    private val detalle: Any,
    private val classId: Int,
) : (Any?, Any?, Any?) -> Unit {
    /**
     * This constructor fixes classId 2, storing the count as numero, the set as datos and the
     * colours as detalle.
     */
    constructor(sinQUemar: Int, set: Set<*>, c: Colores) : this(set, sinQUemar, c, 2)

    /**
     * The caller supplies classId; the branches that expect these values are 0 and 1.
     */
    constructor(processor: EmojiProcessor, decimales: Int, unidad: String, classId: Int) :
        this(processor as Any, decimales, unidad as Any, classId)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val companion = Modifier.Companion
        when (classId) {
            0 -> {
                val processor = datos as EmojiProcessor
                val unidad = detalle as String
                p1 as RowScope
                val composer = p2 as GapComposer
                val flags = p3 as Int
                // With mask 17, the body is skipped only when bit 16 is set and bit 0 is clear.
                if (composer.shouldExecute((flags and 17) != 16, flags and 1)) {
                    // The state value must be a Number and is converted to Double; the text is the
                    // formatted value, a space, then the unit.
                    TextKt.Text_Nvy7gAk(
                        Ejes.formatear(((processor.mSpanFactory as ParcelableSnapshotMutableState<*>).value as Number).toDouble(), numero) + " " + unidad,
                        null,
                        0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        TemaKt.num_bBB_SnM(BundleKt.getSp(17), 0L, composer, 6, 2),
                        composer, 0, 0, 131070
                    )
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 6.0f))
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Same as branch 0, except the value comes from the state held in mMetadataRepo.
            1 -> {
                val processor = datos as EmojiProcessor
                val unidad = detalle as String
                p1 as RowScope
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute((flags and 17) != 16, flags and 1)) {
                    TextKt.Text_Nvy7gAk(
                        Ejes.formatear(((processor.mMetadataRepo as ParcelableSnapshotMutableState<*>).value as Number).toDouble(), numero) + " " + unidad,
                        null,
                        0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        TemaKt.num_bBB_SnM(BundleKt.getSp(17), 0L, composer, 6, 2),
                        composer, 0, 0, 131070
                    )
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 6.0f))
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val set = datos as Set<*>
                val colores = detalle as Colores
                // Class 2 receives a Dp as its first argument and uses it as the row's top
                // padding.
                val dp = p1 as Dp
                val composer = p2 as GapComposer
                var flags = p3 as Int
                // The Dp is compared by its float value: 4 means changed, 2 means unchanged.
                if ((flags and 6) == 0) {
                    flags = flags or (if (composer.changed(dp.value)) 4 else 2)
                }
                // The body is skipped only when the masked flags equal 18 (dp unchanged, bit 16
                // set) and bit 0 is clear.
                if (composer.shouldExecute((flags and 19) != 18, flags and 1)) {
                    // The changed-cells row exists only for a positive count; zero or a negative
                    // count emits just the empty group in the else branch.
                    if (numero > 0) {
                        composer.startReplaceGroup(1551096847)
                        // Mask 13 defaults start, end and bottom, so only the top padding dp.value
                        // applies.
                        val modifier = OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, dp.value, 0.0f, 0.0f, 13)
                        val vertical = Alignment.CenterVertically
                        val measurePolicy = RowKt.rowMeasurePolicy(OffsetKt.Start, vertical, composer, 48)
                        val compositeKeyHash = java.lang.Long.hashCode(composer.compositeKeyHashCode)
                        val compositionScope = composer.currentCompositionLocalScope()
                        val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                        // Opens the row's layout node, creating it while inserting and reusing it
                        // otherwise; end(true) below closes it.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(LayoutNode.Constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, compositionScope, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, compositeKeyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                        EsquinaCambiada(composer, 0)
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 8.0f))
                        // Exactly one cell gets singular wording; otherwise the count leads, e.g.
                        // numero 3 gives "3 celdas cambiadas sin quemar (esquina " + the
                        // tintaTabla name + ")".
                        val mensajeTabla = if (numero == 1) {
                            composer.startReplaceGroup(1638354727)
                            "1 celda cambiada sin quemar (esquina " + tintaTabla(composer).nombre + ")"
                        } else {
                            composer.startReplaceGroup(1638356914)
                            java.lang.Integer.toString(numero) + " celdas cambiadas sin quemar (esquina " + tintaTabla(composer).nombre + ")"
                        }
                        composer.end(false)
                        // The message is styled 12.5 sp semibold in ambarTexto, read from
                        // LocalColores rather than from the captured colores.
                        TextKt.Text_Nvy7gAk(
                            mensajeTabla,
                            null,
                            0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                            TemaKt.cuerpo_qokw3YI(
                                BundleKt.getSp(12.5), FontWeight.SemiBold,
                                (composer.consume(TemaKt.LocalColores) as Colores).ambarTexto,
                                composer, 0
                            ),
                            composer, 0, 0, 131070
                        )
                        // end(true) closes the row node, and end(false) then closes the replace
                        // group opened for the positive count.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(839799258)
                        composer.end(false)
                    }
                    // The axis hint shows only while the set is empty; any entry hides it.
                    if (set.isEmpty()) {
                        composer.startReplaceGroup(839839465)
                        // The hint uses the captured colores.tenue at 12 sp, with 6 dp of top
                        // padding.
                        val style = TemaKt.cuerpo_qokw3YI(BundleKt.getSp(12), null, colores.tenue, composer, 2)
                        TextKt.Text_Nvy7gAk(
                            "Ejes: toca un número para cambiarlo; mantenlo presionado para repartir el eje entero.",
                            OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, 6.0f, 0.0f, 0.0f, 13),
                            0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                            style,
                            composer, 54, 0, 131068
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(840040314)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
