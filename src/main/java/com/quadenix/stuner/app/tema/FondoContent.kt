/*
 * Replays FondoTaller when ambush is 0 and SimpleLayout for any other value, using the same
 * modifier and content in both cases.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

class FondoContent(val modifier: Modifier, val content: ComposableLambdaImpl, changed: Int, val ambush: Int) : Function2<GapComposer, Int, Unit>{
    override fun invoke(composer: GapComposer, composer_changed: Int) {
        when(ambush){
            // The constructor's changed argument is not stored, so both branches pass the constant
            // 0b110001 through updateChangedFlags.
            0 -> FondoTaller(modifier, content, composer, Updater.updateChangedFlags(0b110001))
            else -> SimpleLayout(modifier, content, composer, Updater.updateChangedFlags(0b110001))
        }

    }
}
