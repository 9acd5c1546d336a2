/*
 * Draws one of three small figures in the `$tinta` colour, chosen by `$tipo`: 0 draws IconoMano, 1
 * draws Estrella, and any other value draws Punto.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

// El primer entero no se usa; `$tipo` elige qué figura se dibuja con la tinta.
class TablaLambda99(
    ignorado: Int,
    val `$tipo`: Int,
    val `$tinta`: Long
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(
        composer: GapComposer,
        changed: Int
    ) {
        // The incoming changed flags are not forwarded; each call gets fixed flags from
        // updateChangedFlags instead.
        when (`$tipo`) {
            0 ->{
                TablaKt.IconoMano_1jbw_BE(`$tinta`, composer, Updater.updateChangedFlags(7))
            }
            1 ->{
                CurvaKt.Estrella_1jbw_BE(`$tinta`, composer, Updater.updateChangedFlags(55))
            }
            else ->{
                CurvaKt.Punto_ek8zF_U(`$tinta`, composer, Updater.updateChangedFlags(1))
            }
        }
    }
}
