/*
 * Keeps the title, optional subtitle, optional back action and two optional composable slots for a
 * Cabecera call, and replays that call on a given composer.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

private class CabeceraContent(
    private val title: String,
    private val subtitle: String?,
    private val onBack: Function0<Unit>?,
    private val actions: Function2<GapComposer, Int, Unit>?,
    private val content: Function3<Any?, GapComposer, Int, Unit>?,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // The actions and content lambdas are handed over as they are and are not invoked here;
        // the changed mask gets bit 1 set.
        Cabecera(
            title,
            subtitle,
            onBack,
            actions,
            content,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
