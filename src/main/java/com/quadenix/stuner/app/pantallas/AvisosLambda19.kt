/*
 * Acts as a composable wrapper that forwards its stored arguments to one of two composables chosen
 * by the constructor: tipo 0 calls Baja with size, modifier and content, and tipo 1 calls
 * CursorHandle with the OffsetProvider. content is kept as Any and cast back according to tipo.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.text.AndroidCursorHandle_androidKt
import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

class AvisosLambda19 : Function2<GapComposer, Int, Unit> {
    val tipo: Int
    val size: Long
    val modifier: Modifier
    val content: Any

    constructor(size: Long, modifier: Modifier, content: ComposableLambdaImpl, cambios: Int) {
        tipo = 0
        this.size = size
        this.modifier = modifier
        this.content = content
    }

    constructor(provider: OffsetProvider, modifier: Modifier, size: Long, cambios: Int) {
        tipo = 1
        content = provider
        this.modifier = modifier
        this.size = size
    }

    override fun invoke(composer: GapComposer, changedFlags: Int) {
        when (tipo) {
            0 -> {
                val impl = content as ComposableLambdaImpl
                // Both branches pass fixed flag constants from updateChangedFlags; neither the
                // incoming changedFlags nor the constructor's cambios is forwarded.
                val banderas = Updater.updateChangedFlags(385)
                Baja(size, modifier, impl, composer, banderas)
            }
            else -> {
                val provider = content as OffsetProvider
                val banderas = Updater.updateChangedFlags(1)
                AndroidCursorHandle_androidKt.CursorHandle_USBMPiE(provider, modifier, size, composer, banderas)
            }
        }
    }
}
