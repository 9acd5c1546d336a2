/*
 * Renders one page of a horizontal pager, choosing the page composable from that page's template
 * and passing it the shared app, shift and list state. The pager calls invoke with a page index,
 * and the entry at that index in tableros decides whether PaginaCalle, PaginaGrande or PaginaPista
 * runs. Live data and the flag are read from their MutableState holders inside the call, so each
 * composition of the page takes their current values.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.ecu.DatosVivos

class TableroLambda50(
    private val tableros: List<PaginaTablero>,
    private val app: EstadoApp,
    private val shift: EstadoShift,
    private val calleList: SnapshotStateList<*>,
    private val grandeList: SnapshotStateList<*>,
    private val vivosState: MutableState<DatosVivos?>,
    private val flagState: MutableState<Boolean>,
) : Function4<PagerScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: PagerScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // Bits 0x30 describe whether index changed. If the caller left them unset, the composer is
        // asked, and 0x20 (changed) or 0x10 (same) is recorded.
        if ((dirty and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // The body is skipped only when the masked bits equal 0x90, which needs the 0x10 "same
        // index" bit. In that case the previous output is kept. In every other case the page
        // composes.
        if (composer.shouldExecute((dirty and 0x91) != 0x90, dirty and 1)) {
            // index must be a valid position in tableros, or this throws before any group is
            // opened.
            val t = this.tableros[index]
            // Each page template is selected by its position in Plantilla
            when (t.plantilla.ordinal) {
                0 -> {
                    composer.startReplaceGroup(88553641)
                    PaginaCalle(this.app, t, this.vivosState.value, this.shift, this.flagState.value, this.calleList, composer, 196680)
                    composer.endReplaceGroup()
                }
                1 -> {
                    composer.startReplaceGroup(88556606)
                    // Ordinals 1 and 3 both use PaginaGrande with the same lists. They differ only
                    // in passing 4 here and 3 in the branch below.
                    PaginaGrande(this.app, t, this.vivosState.value, this.shift, this.flagState.value, this.grandeList, 4, composer, 1572936)
                    composer.endReplaceGroup()
                }
                2 -> {
                    composer.startReplaceGroup(88563989)
                    PaginaPista(this.app, t, this.vivosState.value, this.shift, composer, 72)
                    composer.endReplaceGroup()
                }
                3 -> {
                    composer.startReplaceGroup(88560414)
                    PaginaGrande(this.app, t, this.vivosState.value, this.shift, this.flagState.value, this.grandeList, 3, composer, 1572936)
                    composer.endReplaceGroup()
                }
                else -> {
                    // The group is opened and closed before throwing so that the composer's group
                    // nesting stays balanced.
                    composer.startReplaceGroup(88552103)
                    composer.endReplaceGroup()
                    throw NoWhenBranchMatchedException()
                }
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
