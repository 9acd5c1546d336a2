/*
 * Holds one of two sets of composable arguments and replays it when invoked with a composer. The
 * navigation bar is drawn when ambush is 0, and Elementos when it is anything else. Both
 * constructors fill the same untyped slots, and invoke casts them back according to ambush. Before
 * forwarding, bit 0 is added to the stored flags and the result goes through
 * Updater.updateChangedFlags.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.pantallas.Elementos
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Dialogo

// Shared by the navigation bar (ambush 0) and the dialog elements (other values); the slots hold different types per variant.
class BarraDialogoContent : Function2<GapComposer, Int, Unit>{
    /**
     * Fixed at construction: the first constructor always sets 0, and the second copies its
     * argument.
     */
    val ambush: Int
    val app: Any?
    val ini: Any?
    val ecu: Any?
    val sel: Any?
    val index: Int
    val enabled: Boolean
    val changed: Int

    /**
     * The casts in branch 0 of invoke expect this mapping: app holds the Pestanas, ini the action,
     * ecu the nullable state and sel the onChange callback.
     */
    constructor(pestanas: Pestanas, enabled: Boolean, index: Int, action: Function0<*>, state: Boolean?, onChange: Function1<*, *>, changed: Int) {
        ambush = 0
        app = pestanas
        this.enabled = enabled
        this.index = index
        ini = action
        ecu = state
        sel = onChange
        this.changed = changed
    }

    constructor(app: EstadoApp, ini: DefinicionIni, ecu: ContextoEcu, sel: Dialogo, index: Int, enabled: Boolean, changed: Int, ambush: Int) {
        this.ambush = ambush
        this.app = app
        this.ini = ini
        this.ecu = ecu
        this.sel = sel
        this.index = index
        this.enabled = enabled
        this.changed = changed
    }

    /**
     * The composer_changed argument is ignored; only the flags captured at construction are
     * forwarded.
     */
    override fun invoke(composer: GapComposer, composer_changed: Int) {
        when(ambush){
            0 ->{
                val changed = Updater.updateChangedFlags(changed or 0b1)
                BarraNavegacion(app as Pestanas, enabled, index, ini as Function0<*>, ecu as Boolean?, sel as Function1<*, *>, composer, changed)
            }
            // Value 1 and every other nonzero value make the same Elementos call.
            1 ->{
                val changed = Updater.updateChangedFlags(changed or 0b1)
                Elementos(app as EstadoApp, ini as DefinicionIni, ecu as ContextoEcu, sel as Dialogo, index, enabled, composer, changed)
            }
            else -> {
                val changed = Updater.updateChangedFlags(changed or 0b1)
                Elementos(app as EstadoApp, ini as DefinicionIni, ecu as ContextoEcu, sel as Dialogo, index, enabled, composer, changed)
            }
        }

    }
}
