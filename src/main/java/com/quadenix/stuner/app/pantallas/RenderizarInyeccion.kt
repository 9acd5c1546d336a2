/*
 * Adapts the injection rows to a (Composer, Int) function type. Kind picks which composable is
 * called, and each receives the same app, definition, ECU context and editable flag.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.DefinicionIni

// Vuelve a componer la fila que indica `kind`.
class RenderizarInyeccion(private val app: EstadoApp, private val definicion: DefinicionIni, private val ecu: ContextoEcu, private val editable: Boolean, flags: Int, private val kind: Int) : (Composer, Int) -> Unit {
    /**
     * Neither the constructor's flags nor p2 is used; each branch passes updateChangedFlags(9).
     */
    override fun invoke(p1: Composer, p2: Int) {
        when (kind) {
            0 -> InyeccionEstandar(app, definicion, ecu, editable, p1, updateChangedFlags(9))
            1 -> {
                FilaCalculadoraCombustible(app, definicion, ecu, editable, p1, updateChangedFlags(9))
            }
            // Kind 2 and every unmatched value both render InyeccionesPorCiclo.
            2 -> InyeccionesPorCiclo(app, definicion, ecu, editable, p1, updateChangedFlags(9))
            else -> InyeccionesPorCiclo(app, definicion, ecu, editable, p1, updateChangedFlags(9))
        }
    }
}
