package com.quadenix.stuner.app

/**
 * Una confirmación pendiente: la acción que se corre si se acepta, el texto del
 * botón que la acepta ([boton]) y si es peligrosa ([peligro]). [cancelar] es el
 * texto del botón que cancela, y [alCancelar], si no es nulo, se corre al cancelar.
 */
data class Confirmacion(
    val titulo: String,
    val texto: String,
    val boton: String,
    val peligro: Boolean,
    val accion: () -> Unit,
    val cancelar: String,
    val alCancelar: (() -> Unit)?,
)
