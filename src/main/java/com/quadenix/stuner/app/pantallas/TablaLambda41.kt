/*
 * Writes an incoming value into one of the range's states. Mode 0 takes a Boolean, mode 1 sets the
 * start that TablaLambda4 reads as "Desde", and any other mode sets the end it reads as "Hasta".
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableState
import androidx.emoji2.text.EmojiProcessor

// Guarda el valor recibido en el estado que indica el modo.
internal class TablaLambda41(
    private val rango: EmojiProcessor,
    private val modo: Int,
) : (Any) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(valor: Any) {
        when (modo) {
            0 -> (rango.mGlyphChecker as MutableState<Boolean>).value = valor as Boolean
            1 -> (rango.mSpanFactory as MutableState<Double>).value = valor as Double
            else -> (rango.mMetadataRepo as MutableState<Double>).value = valor as Double
        }
    }
}
