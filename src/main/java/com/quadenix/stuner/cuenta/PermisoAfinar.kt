/*
 * A yes-or-no result: Si allows it, while No carries a reason and the puedeEntrar flag.
 */
package com.quadenix.stuner.cuenta

/** ¿Se permite afinar? */
sealed class PermisoAfinar {
    data object Si : PermisoAfinar()

    data class No(val motivo: String, val puedeEntrar: Boolean) : PermisoAfinar()
}
