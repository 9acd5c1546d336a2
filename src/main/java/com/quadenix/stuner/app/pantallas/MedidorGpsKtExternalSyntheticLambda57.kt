/*
 * Calls DosColumnas again with the arguments captured at construction, so the same call can be
 * repeated later with identical inputs.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

class MedidorGpsKtExternalSyntheticLambda57(
    private val modifier: Modifier?,
    private val espacio: Float,
    private val primera: ComposableLambdaImpl,
    private val segunda: ComposableLambdaImpl,
    private val changedFlags: Int,
    private val defaultsMask: Int,
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(composer: GapComposer, flags: Int) {
        // The incoming flags are ignored; the stored changedFlags with the lowest bit set go
        // through updateChangedFlags, and defaultsMask is passed unchanged.
        val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
        MedidorGpsKt.DosColumnas_DzVHIIc(modifier, espacio, primera, segunda, composer, updateChangedFlags, defaultsMask)
    }
}
