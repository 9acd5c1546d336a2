package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.`CoreTextFieldKt$TextFieldCursorHandle$2$1`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.NeverEqualPolicy
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.Curva
import com.quadenix.stuner.ini.Magnitud
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function4

class CurvaLambda8(val valores: DoubleArray, val curva: Curva, val ecu: ContextoEcu, val valores1: DoubleArray, val estado: ParcelableSnapshotMutableIntState, val colores: Colores, val medidor: TextMeasurer, val indice: Int, val estilo: TextStyle, val indice1: Int, val valores2: DoubleArray, val limite: Double?, val presion: VistaPresion) : Function4<Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(modifierArg: Any?, expandidoArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val eje: Triple<*, *, *>? = curva.ejeY
        val modifier = modifierArg as Modifier
        val expandido = expandidoArg as Boolean
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        // When the caller leaves this argument's bits (mask 6) at zero, the composer compares the
        // modifier itself: 4 means changed, 2 means the same.
        val dirty: Int = if ((changed and 6) == 0) {
            (if (composer.changed(modifier)) 4 else 2) or changed
        } else changed
        // The same check for the expanded flag uses mask 48: 32 means changed, 16 means the same.
        val dirtyFlags: Int = if ((changed and 48) == 0) dirty or (if (composer.changed(expandido)) 32 else 16) else dirty
        // The body is skipped only when the flags masked with 147 equal exactly 146, which needs
        // both arguments to carry their unchanged bits (2 and 16).
        if (composer.shouldExecute(dirtyFlags and 1, (dirtyFlags and 147) != 146)) {
            var panelModifier = PiezasKt.panel(SizeKt.fillMaxWidth(modifier, 1.0f), 14.0f, composer)
            panelModifier = OffsetKt.padding(panelModifier, 12.0f)
            val measurePolicy: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
            val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
            val localScope: PersistentCompositionLocalHashMap = composer.currentCompositionLocalScope()
            val materialized = AbsoluteAlignment.materializeModifier(composer, panelModifier)
            // Node setup must keep this order: start the node, create or reuse it, set policy,
            // locals and key hash, reconcile, then the modifier. It is closed by end(true) below.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(LayoutNode.Constructor)
            } else composer.useNode()
            Updater.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(composer, localScope, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            Updater.set_impl(composer, compositeKeyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
            // Lower bound: the smaller of the data minimum and the axis minimum (or the data minimum if the axis has none)
            val minimoDatos = this.valores.minOrNull() ?: 0.0
            val primero = if (eje != null) eje.first as Magnitud? else null
            // Axis bounds pass through presion.mostrar, so they are compared in displayed units.
            // For example, data 0.8..1.1 with axis 0.7..1.2 gives 0.7..1.2.
            val minimoEje = if (primero != null) this.presion.mostrar(primero.valor(this.ecu)) else this.valores.minOrNull() ?: 0.0
            val minimo = Math.min(minimoDatos, minimoEje)
            // Upper bound: the larger of the data maximum and the axis maximum (or the data maximum if the axis has none)
            val maximoDatos = this.valores.maxOrNull() ?: 1.0
            val segundo = if (eje != null) eje.second as Magnitud? else null
            val maximoEje = if (segundo != null) this.presion.mostrar(segundo.valor(this.ecu)) else this.valores.maxOrNull() ?: 1.0
            val maximo = Math.max(maximoDatos, maximoEje)
            val sizeModifier = SizeKt.fillMaxWidth(if (expandido) LayoutWeightElement(1.0f, true) else SizeKt.height(Modifier.Companion, 240.0f), 1.0f)
            // The pointer coroutine restarts only when the size of valores1 changes.
            val pointerKey: Int = this.valores1.size
            val pointerChanged = composer.changedInstance(this.valores1) or composer.changed(this.estado)
            // Remembered slots are read in call order, the pointer handler first and the draw
            // block second, so these two blocks must not be reordered.
            var pointerHandler = composer.rememberedValue()
            val empty: NeverEqualPolicy = Composer.Companion.Empty
            if (pointerChanged || pointerHandler === empty) {
                pointerHandler = `CoreTextFieldKt$TextFieldCursorHandle$2$1`(1, this.valores1, this.estado)
                composer.updateRememberedValue(pointerHandler)
            }
            val pointerModifier = SuspendingPointerInputFilterKt.pointerInput(sizeModifier, pointerKey, pointerHandler as PointerInputEventHandler)
            // This lists every value the draw lambda captures; leaving one out would keep drawing
            // with a stale copy. The axis and pressure inputs enter through minimo and maximo.
            val canvasChanged = composer.changedInstance(this.valores1) or composer.changed(maximo) or composer.changed(minimo) or composer.changed(this.colores) or composer.changed(this.medidor) or composer.changed(this.indice) or composer.changed(this.estilo) or composer.changed(this.indice1) or composer.changedInstance(this.valores2) or composer.changedInstance(this.valores) or composer.changed(this.estado) or composer.changed(this.limite)
            var drawBlock = composer.rememberedValue()
            if (canvasChanged || drawBlock === empty) {
                val lambda = CurvaLambda14(maximo, minimo, this.colores, this.medidor, this.indice, this.estilo, this.valores1, this.indice1, this.valores2, this.valores, this.limite, this.estado)
                composer.updateRememberedValue(lambda)
                drawBlock = lambda
            }
            @Suppress("UNCHECKED_CAST")
            val canvasBlock = drawBlock as Function1<DrawScope, Unit>
            ImageKt.Canvas(pointerModifier, canvasBlock, composer, 0)
            composer.end(true)
        } else composer.skipToGroupEnd()
        return Unit
    }
}
