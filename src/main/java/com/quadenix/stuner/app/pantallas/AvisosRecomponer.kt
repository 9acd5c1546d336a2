/*
 * Holds an EstadoApp and an Int, and when invoked with a composer it calls one of several
 * composable functions, chosen by classId. It passes the composer along. The second invoke
 * argument is read only when classId is 9.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.quadenix.stuner.app.EstadoApp

internal class AvisosRecomponer(
    val app: EstadoApp,
    val parametro: Int,
    private val classId: Int,
) : Function2<GapComposer?, Int, Unit> {
    override fun invoke(p1: GapComposer?, p2: Int) {
        when (classId) {
            // In these cases parametro is used only as the changed bits, passed with its lowest
            // bit forced on, so 4 becomes 5.
            0 -> AvisoMovimiento(app, `$composer` = p1, `$changed` = Updater.updateChangedFlags(parametro or 1))
            // Here parametro is a real argument of the call, so the changed bits are the fixed
            // value 9 instead.
            1 -> PantallaCalTemperatura(app, parametro, `$composer` = p1, `$changed` = Updater.updateChangedFlags(9))
            2 -> ChipPerdidos(app, `$composer` = p1, `$changed` = Updater.updateChangedFlags(parametro or 1))
            3 -> ChipPerdidos(app, `$composer` = p1, `$changed` = Updater.updateChangedFlags(parametro or 1))
            4 -> ChipPerdidos(app, `$composer` = p1, `$changed` = Updater.updateChangedFlags(parametro or 1))
            5 -> AvisoReinicio(app, `$composer` = p1, `$changed` = Updater.updateChangedFlags(parametro or 1))
            6 -> Cabeza(app, parametro, `$composer` = p1, `$changed` = Updater.updateChangedFlags(9))
            7 -> AvanceDelQuemado(app, `$composer` = p1, `$changed` = Updater.updateChangedFlags(parametro or 1))
            8 -> HojaTestigo(app, parametro, `$composer` = p1, `$changed` = Updater.updateChangedFlags(9))
            9 -> {
                // Only this case reads p2. Its low two bits, together with bit 0, let the composer
                // choose between calling HojaTestigo with changed 8 and skipping the group. p1
                // must be non-null here.
                if (p1!!.shouldExecute((p2 and 3) != 2, p2 and 1)) {
                    HojaTestigo(app, parametro, `$composer` = p1, `$changed` = 8)
                } else {
                    p1.skipToGroupEnd()
                }
            }
            10 -> HojaTestigo(app, parametro, `$composer` = p1, `$changed` = Updater.updateChangedFlags(9))
            else -> HojaTestigo(app, parametro, `$composer` = p1, `$changed` = Updater.updateChangedFlags(9))
        }
    }
}
