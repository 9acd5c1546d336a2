/*
 * Composable header row for the table screen, full width and 46 dp tall. It holds a back button,
 * the title from DialogoKt.tituloDe and the caller's row content. Only in 2D view does it add the
 * curve lambda and two captured groups. A 2D/3D segmented control bound to vista3D and a help
 * header follow. The row's layout node is opened by startReusableNode and closed by the final
 * end(true), so every call in between emits into that row, and the remembered callbacks are
 * rebuilt only when app or vista3D change.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda1`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.core.os.BundleKt

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.app.tema.TemaKt
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Tabla3D

/** Cabecera de la tabla: navegación, título y vistas */
class CabeceraTablaLambda(
    private val app: EstadoApp,
    private val ini: DefinicionIni,
    private val nombre: String,
    private val contenidoFila: ComposableLambdaImpl,
    private val primerGrupo: ComposableLambdaImpl,
    private val segundoGrupo: ComposableLambdaImpl,
    private val vista3D: MutableState<Boolean>,
    private val tabla: Tabla3D,
) : (Boolean, () -> Unit, GapComposer, Int) -> Unit {
    override fun invoke(activo: Boolean, accion: () -> Unit, composer: GapComposer, changed: Int) {
        val curva = CurvaKt.`_lambda$_746886261`
        var flags = changed
        // 4/2 mark activo changed/unchanged and 32/16 do the same for accion; each is filled in
        // only when the caller left that slot unknown.
        if ((flags and 6) == 0) {
            flags = flags or (if (composer.changed(activo)) 4 else 2)
        }
        if ((flags and 48) == 0) {
            flags = flags or (if (composer.changedInstance(accion)) 32 else 16)
        }
        // The body is skipped only when the flags masked with 147 equal 146 and bit 0 is clear.
        if (composer.shouldExecute((flags and 147) != 146, flags and 1)) {
            val companion = Modifier.Companion
            // Default mask 10 keeps top and bottom at their defaults, so only start 4 dp and end
            // 12 dp of padding apply.
            val modifier = OffsetKt.`padding_qDBjuR0$default`(
                SizeKt.height_3ABfNKs(
                    SizeKt.fillMaxWidth(companion, 1.0f),
                    46.0f
                ),
                4.0f, 0.0f, 12.0f, 0.0f, 10
            )
            val vertical = Alignment.CenterVertically
            val measurePolicy = RowKt.rowMeasurePolicy(OffsetKt.Start, vertical, composer, 48)
            val compositeKeyHash = java.lang.Long.hashCode(composer.compositeKeyHashCode)
            val compositionScope = composer.currentCompositionLocalScope()
            val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
            composer.startReusableNode()
            // While inserting, a new LayoutNode is created; on recomposition the existing node is
            // reused, and the setters below update it in place.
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
            val appChanged = composer.changedInstance(app)
            var rememberedValue = composer.rememberedValue()
            // VolverLambda(app, 25) is rebuilt when app is a different instance or nothing is
            // remembered yet, so the back button gets a stable callback across recompositions.
            if (appChanged || rememberedValue == Composer.Companion.Empty) {
                rememberedValue = VolverLambda(app, 25)
                composer.updateRememberedValue(rememberedValue)
            }
            val lambda = rememberedValue as () -> Unit
            PiezasKt.BotonIcono_q9LK7_k("atras", "Atrás", lambda, 0L, 0.0f, composer, 54, 24)
            // The title text is given a minimum width of 170 dp.
            PiezasKt.TextoAjustable_018QT5I_2(
                DialogoKt.tituloDe(ini, nombre),
                TemaKt.disp_bBB_SnM(BundleKt.getSp(18), 0L, composer, 2),
                SizeKt.`widthIn_VpY3zN4$default`(companion, 170.0f),
                BundleKt.getSp(13), 0, null, 2, composer, 1576320, 48
            )
            OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 14.0f))
            val integer = 54
            val implScope = RowScopeInstance.INSTANCE
            // The caller's content runs with the same RowScope as this row, so its children are
            // laid out inline in the header.
            contenidoFila.invoke(implScope, composer, integer)
            val state = vista3D
            // Curve and groups appear only in 2D. The distinct replace-group keys, including the
            // empty group in the 3D branch, keep the slot table aligned when the view toggles.
            if (!state.value) {
                composer.startReplaceGroup(-977130383)
                OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 10.0f))
                // The curve receives only activo's bits (mask 14) and accion's bits (mask 112),
                // plus 384; both groups receive activo's bits plus 48.
                val i2 = flags and 14
                curva.invoke(activo, accion, composer, i2 or 384 or (flags and 112))
                val i3 = i2 or 48
                primerGrupo.invoke(activo, composer, i3)
                // An extra 10 dp spacer separates the groups only while activo is false.
                if (!activo) {
                    composer.startReplaceGroup(-31515333)
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 10.0f))
                } else {
                    composer.startReplaceGroup(-976947452)
                }
                composer.end(false)
                segundoGrupo.invoke(activo, composer, i3)
                composer.end(false)
            } else {
                composer.startReplaceGroup(-976896860)
                composer.end(false)
            }
            OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 10.0f))
            val list = listOf("2D", "3D")
            // The selected segment is 1 (3D) when vista3D is true and 0 (2D) otherwise.
            val index = if (state.value) 1 else 0
            val stateChanged = composer.changed(state)
            var rememberedValue2 = composer.rememberedValue()
            // The segment callback wraps vista3D and is rebuilt only when that state object
            // changes.
            if (stateChanged || rememberedValue2 == Composer.Companion.Empty) {
                rememberedValue2 = `BasicTextKt$$ExternalSyntheticLambda1`(state, 24)
                composer.updateRememberedValue(rememberedValue2)
            }
            val onChange = rememberedValue2 as (Int) -> Unit
            PiezasKt.Segmentado(list, index, null, onChange, composer, 6, 4)
            // The help key is "tabla-ve" only when valores is exactly "veTable"; any other table
            // uses "tabla".
            val nombreAyuda = if (tabla.valores == "veTable") "tabla-ve" else "tabla"
            val ayudasIni = EstadoApp.INI_INCLUIDOS
            AyudaKt.AyudaCabecera(implScope, app, nombreAyuda, composer, 70)
            // end(true) closes the row node opened by startReusableNode.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
