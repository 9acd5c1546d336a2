/*
 * Lays out one pager page directly as layout nodes, choosing the arrangement from the ordinal of
 * the page's template. The track template (ordinal 2) delegates entirely to PaginaPista. Ordinals
 * 1 and 3 build a row of two scrolling columns, one for the gauge and one for the tiles. Ordinal 0
 * builds a row holding a centred tachometer box beside a tile column with a trend chart and
 * indicator row. The values passed in are captured once at construction and do not change. Each
 * node is opened with startReusableNode and must be closed by a matching endNode: a column left
 * open in a branch is closed by the shared tail after the when.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.EstiloTacometro
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.app.tablero.Plantilla
import com.quadenix.stuner.ecu.DatosVivos

class TableroLambda52(
    private val tableros: List<PaginaTablero>,
    private val app: EstadoApp,
    private val vivos: DatosVivos?,
    private val shift: EstadoShift,
    private val flag: Boolean,
    private val historial: List<*>,
    private val medidores: List<*>,
) : Function4<PagerScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: PagerScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // If the caller did not report whether index changed, the composer decides, setting 0x20
        // for changed or 0x10 for unchanged.
        if ((dirty and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // Composition runs unless the masked flags equal 0x90. Otherwise skipToGroupEnd reuses the
        // earlier slots.
        if (composer.shouldExecute((dirty and 0x91) != 0x90, dirty and 1)) {
            val t = this.tableros[index]
            // Shared outer row modifier: fill the page, 14dp at the sides and 10dp at the bottom,
            // with no top padding.
            val local = Modifier.fillMaxSize().padding(start = 14.dp, end = 14.dp, bottom = 10.dp)
            val plantilla = t.plantilla
            // Each page template is selected by its position in Plantilla
            when (plantilla.ordinal) {
                // PaginaPista opens no layout nodes, so this branch returns early and skips the
                // three closing calls after the when. Falling through would end nodes that were
                // never started.
                2 -> {
                    composer.startReplaceGroup(-1944280258)
                    PaginaPista(this.app, t, this.vivos, this.shift, composer, 72)
                    composer.endReplaceGroup()
                    return
                }
                // Both of these ordinals share this layout. The exact template is then checked
                // against TURBO and DINAMOMETRO to vary the tile count and the indicator row.
                1, 3 -> {
                    // Each branch uses a distinct replace-group key, so switching a page's
                    // template replaces its content instead of reusing slots laid out for another
                    // arrangement.
                    composer.startReplaceGroup(-1944305498)
                    // Row children are spaced 14dp apart and aligned to the top.
                    val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy(14.dp), Alignment.Top, composer, 6)
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalMap
                    // The modifier is resolved against the current composition locals before the
                    // node is created or reused.
                    val rowModifier = composer.materialize(local)
                    composer.startReusableNode()
                    // On first composition a new node is created. On recomposition the existing
                    // node at this position is reused and only its properties are updated.
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    // These four updaters write the measure policy, the locals, the key hash and
                    // the modifier onto the current node.
                    Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(rowHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(rowModifier, ComposeUiNode.SetModifier)

                    // Each column takes an equal weighted half of the row and scrolls vertically
                    // with its own remembered scroll state starting at 0.
                    val medidorModifier = RowScopeInstance.run { Modifier.weight(1f, true) }.fillMaxHeight()
                        .verticalScroll(rememberScrollState(0, composer, 0, 1))
                    val medidorPolicy = columnMeasurePolicy(Arrangement.spacedBy(10.dp, Alignment.Top), Alignment.Start, composer, 6)
                    val medidorHash = composer.compositeKeyHashCode.hashCode()
                    val medidorLocals = composer.currentCompositionLocalMap
                    val medidorMaterialized = composer.materialize(medidorModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(medidorPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(medidorLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(medidorHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(medidorMaterialized, ComposeUiNode.SetModifier)
                    MedidorDePagina(this.app, t, this.vivos, this.shift, this.flag, this.medidores, composer, 72)
                    // Closes the gauge column, so the tile column below becomes the row's second
                    // child.
                    composer.endNode()

                    val casillasModifier = RowScopeInstance.run { Modifier.weight(1f, true) }.fillMaxHeight()
                        .verticalScroll(rememberScrollState(0, composer, 0, 1))
                    val casillasPolicy = columnMeasurePolicy(Arrangement.spacedBy(8.dp, Alignment.Top), Alignment.Start, composer, 6)
                    val casillasHash = composer.compositeKeyHashCode.hashCode()
                    val casillasLocals = composer.currentCompositionLocalMap
                    val casillasMaterialized = composer.materialize(casillasModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(casillasPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(casillasLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(casillasHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(casillasMaterialized, ComposeUiNode.SetModifier)
                    // The tile column gets 2 for the TURBO template and 4 for any other template
                    // reaching this branch.
                    Casillas(this.app, t, this.vivos, this.flag, if (plantilla == Plantilla.TURBO) 2 else 4, composer, 72)
                    // Both paths open a replace group under different keys and share the
                    // endReplaceGroup below. This keeps the slots of FilaTestigos separate from
                    // the case where it is absent.
                    if (plantilla == Plantilla.DINAMOMETRO) {
                        composer.startReplaceGroup(-137121913)
                        FilaTestigos(this.app, this.flag, composer, 8)
                    } else {
                        composer.startReplaceGroup(44213942)
                    }
                    composer.endReplaceGroup()
                }
                0 -> {
                    composer.startReplaceGroup(-1944333303)
                    val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy(14.dp), Alignment.Top, composer, 6)
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalMap
                    val rowModifier = composer.materialize(local)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(rowHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(rowModifier, ComposeUiNode.SetModifier)

                    // The tachometer box has the same weighted half width as the tile column but
                    // does not scroll, and centres its content.
                    val boxModifier = RowScopeInstance.run { Modifier.weight(1f, true) }.fillMaxHeight()
                    val boxPolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val boxHash = composer.compositeKeyHashCode.hashCode()
                    val boxLocals = composer.currentCompositionLocalMap
                    val boxMaterialized = composer.materialize(boxModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(boxPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(boxLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(boxHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(boxMaterialized, ComposeUiNode.SetModifier)
                    // The digital style makes the tachometer fill the box width. Any other style
                    // makes it fill the box height instead.
                    val digital = this.app.tablero.tacometro == EstiloTacometro.DIGITAL
                    // With no live data the tachometer receives 0.0. Otherwise the reading is
                    // looked up under "rpm", with 0.0 passed as the default.
                    val rpm = if (this.vivos != null) this.vivos.valor(0.0, "rpm") else 0.0
                    val tacometroModifier = if (digital) Modifier.fillMaxWidth() else Modifier.fillMaxHeight()
                    TacometroDePagina(this.app, rpm, this.shift, this.flag, tacometroModifier, composer, 8)
                    // Closes the box, leaving the row open for the tile column.
                    composer.endNode()

                    // Unlike ordinals 1 and 3, this column has no scroll modifier, so its weighted
                    // children share only the visible height.
                    val casillasModifier = RowScopeInstance.run { Modifier.weight(1f, true) }.fillMaxHeight()
                    val casillasPolicy = columnMeasurePolicy(Arrangement.spacedBy(10.dp), Alignment.Start, composer, 6)
                    val casillasHash = composer.compositeKeyHashCode.hashCode()
                    val casillasLocals = composer.currentCompositionLocalMap
                    val casillasMaterialized = composer.materialize(casillasModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(casillasPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(casillasLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(casillasHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(casillasMaterialized, ComposeUiNode.SetModifier)
                    // Pages with exactly six tiles pass 3. Every other count passes 4, so five or
                    // eight tiles both give 4.
                    Casillas(this.app, t, this.vivos, this.flag, if (t.casillas.size == 6) 3 else 4, composer, 72)
                    // The trend chart takes the full width and, through weight 1, the height left
                    // in the column after the tiles and the indicator row.
                    val tendenciaModifier = Modifier.fillMaxWidth().then(LayoutWeightElement(1f, true))
                    Tendencia(this.historial, tendenciaModifier, composer, 0)
                    FilaTestigos(this.app, this.flag, composer, 8)
                }
                else -> {
                    // The group is opened and closed before throwing, keeping the composer's group
                    // nesting balanced.
                    composer.startReplaceGroup(-1944334122)
                    composer.endReplaceGroup()
                    throw NoWhenBranchMatchedException()
                }
            }
            // Closes the inner column, the row and the page group
            composer.endNode()
            composer.endNode()
            composer.endReplaceGroup()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
