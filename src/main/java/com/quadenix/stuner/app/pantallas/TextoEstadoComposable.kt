/*
 * Copies texto into the shared estado state when run as a no-argument action.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableState

internal class TextoEstadoComposable(
    private val texto: String?,
    private val estado: MutableState<String?>,
    private val id: Int,
) : () -> Unit {
    override fun invoke() {
        // Ids 0 and 1 write only a non-null text that differs from the current value, so null
        // leaves estado untouched; any other id writes texto as is, null included.
        when (id) {
            0 -> {
                if (texto != null && texto != estado.value) {
                    estado.value = texto
                }
            }

            1 -> {
                if (texto != null && texto != estado.value) {
                    estado.value = texto
                }
            }

            else -> {
                estado.value = texto
            }
        }
    }
}
