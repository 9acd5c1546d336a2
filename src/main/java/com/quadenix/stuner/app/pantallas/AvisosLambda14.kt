/*
 * Acts as a composable body called with a composer and change flags, and the tipo set by each
 * constructor fixes the branch: 0 lays out MazoTarjetas under a full-width modifier, 1 emits a
 * selection handle icon, and any other value forwards to FilaEditable. The untyped fields primero
 * and segundo hold different objects per constructor and are cast back inside invoke, so each
 * branch depends on its matching constructor. top packs two floats, read from its high and low 32
 * bits with Float.fromBits.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.selection.`AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda5`
import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.ini.FiltroAnalisis
import kotlin.math.MathKt

class AvisosLambda14 : Function2<GapComposer, Int, Unit> {
    val tipo: Int
    val top: Long
    val abajo: Boolean
    /**
     * Holds the EstadoApp for tipo 0 and 2, and the Modifier for tipo 1.
     */
    val primero: Any
    /**
     * Holds the filter list for tipo 0, the OffsetProvider for tipo 1 and one FiltroAnalisis for
     * tipo 2.
     */
    val segundo: Any

    constructor(top: Long, abajo: Boolean, modifier: Modifier, provider: OffsetProvider) {
        tipo = 1
        this.top = top
        this.abajo = abajo
        primero = modifier
        segundo = provider
    }

    constructor(app: EstadoApp, filtros: List<FiltroAnalisis>, abajo: Boolean, top: Long) {
        tipo = 0
        primero = app
        segundo = filtros
        this.abajo = abajo
        this.top = top
    }

    constructor(app: EstadoApp, abajo: Boolean, analisis: FiltroAnalisis, top: Long, cambios: Int) {
        tipo = 2
        primero = app
        this.abajo = abajo
        segundo = analisis
        this.top = top
    }

    override fun invoke(composer: GapComposer, cambios: Int) {
        when (tipo) {
            0 -> {
                val app = primero as EstadoApp
                @Suppress("UNCHECKED_CAST")
                val filtros = segundo as List<FiltroAnalisis>
                // The first argument is true unless the low two bits of cambios equal 2; when
                // shouldExecute returns false, the whole group is skipped.
                if (composer.shouldExecute((cambios and 3) != 2, 1 and cambios)) {
                    val marcoLab: Modifier
                    // With abajo, AvisosLambda15 paints the header band behind the card stack
                    // using the theme's fondo and oscuro; otherwise the stack only gets full
                    // width. Each path opens and closes its own replace group, so the slot table
                    // stays consistent when abajo flips.
                    if (abajo) {
                        composer.startReplaceGroup(447394800)
                        val ancho = SizeKt.fillMaxWidth(Modifier, 1.0f)
                        val local = LocalColores
                        val fondo = (composer.consume(local) as Colores).fondo
                        val oscuro = (composer.consume(local) as Colores).oscuro
                        val cabecera = CABECERA
                        marcoLab = BlurKt.drawBehind(ancho, AvisosLambda15(cabecera, top, fondo, oscuro))
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(447396751)
                        composer.end(false)
                        marcoLab = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    }
                    MazoTarjetas(app, filtros, marcoLab, composer, 8)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val modifier = primero as Modifier
                val provider = segundo as OffsetProvider
                if (composer.shouldExecute((cambios and 3) != 2, cambios and 1)) {
                    val vacio = Composer.Empty
                    // Ambas mitades con NaN: tamaño mínimo sin especificar.
                    if (top != 9205357640488583168L) {
                        // On this path a Row layout node is built by hand, with its minimum size
                        // taken from top's halves: for example, 20f and 30f give at least 20 dp of
                        // width and 30 dp of height. The icon is placed inside this node.
                        composer.startReplaceGroup(3458246)
                        // abajo picks right or left arrangement and is also passed on to the icon.
                        val arreglo = if (abajo) OffsetKt.Right else OffsetKt.Left
                        val conMinimo = SizeKt.`requiredSizeIn_qDBjuR0$default`(
                            modifier,
                            Float.fromBits((top shr 32).toInt()),
                            Float.fromBits((top and 0xffffffffL).toInt()),
                            0.0f, 0.0f, 12
                        )
                        val medida = RowKt.rowMeasurePolicy(arreglo, Alignment.Top, composer, 0)
                        val claveHash = composer.compositeKeyHashCode.hashCode()
                        val locales = composer.currentCompositionLocalScope()
                        val materializado = AbsoluteAlignment.materializeModifier(composer, conMinimo)
                        // The node must be started, then created when inserting or reused
                        // otherwise, and then given its measure policy, locals, key hash and
                        // modifier before its child is emitted. After that, end(true) closes the
                        // node and end(false) closes the group.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(LayoutNode.Constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, medida, ComposeUiNode.SetMeasurePolicy)
                        Updater.set_impl(composer, locales, ComposeUiNode.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, claveHash, ComposeUiNode.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, materializado, ComposeUiNode.SetModifier)
                        // The lambda wrapping provider is remembered and rebuilt only when
                        // provider is a new instance or nothing has been stored yet, so plain
                        // recompositions reuse it.
                        val cambio = composer.changedInstance(provider)
                        var visible = composer.rememberedValue()
                        if (cambio || visible === vacio) {
                            visible = `AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda5`(provider, 0)
                            composer.updateRememberedValue(visible)
                        }
                        MathKt.SelectionHandleIcon(Modifier, visible as Function0<*>, abajo, composer, 6)
                        composer.end(true)
                        composer.end(false)
                    } else {
                        // This path has no wrapping Row: the caller's modifier goes straight to
                        // the icon, and the remembered lambda is built with argument 1.
                        composer.startReplaceGroup(4389176)
                        val cambio = composer.changedInstance(provider)
                        var visible = composer.rememberedValue()
                        if (cambio || visible === vacio) {
                            visible = `AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda5`(provider, 1)
                            composer.updateRememberedValue(visible)
                        }
                        MathKt.SelectionHandleIcon(modifier, visible as Function0<*>, abajo, composer, 0)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val app = primero as EstadoApp
                val analisis = segundo as FiltroAnalisis
                // Fixed flags from updateChangedFlags are passed here; the incoming cambios is not
                // forwarded.
                val banderas = Updater.updateChangedFlags(57)
                FilaEditable(app, abajo, analisis, top, composer, banderas)
            }
        }
    }

}
