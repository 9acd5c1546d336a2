/*
 * Models each outcome of a module activation attempt as a sealed set of variants, so callers can
 * handle them exhaustively with when. Only Rechazado carries logic: its motivo turns the status
 * code, the message and an optional site reason into a MotivoRechazo.
 */
package com.quadenix.stuner.modulo

import com.quadenix.stuner.cuenta.RegaloPremium
import java.util.Locale

sealed class ResultadoActivacion {
    data class Activado(
        val comprobante: ComprobanteModulo,
        val nuevo: Boolean,
        val sinPedido: Boolean,
        val garantiaDesdeMs: Long?,
        val pedidoError: String?,
        val regalo: RegaloPremium?,
    ) : ResultadoActivacion()

    data class Rechazado(val codigo: Int, val mensaje: String, val motivoSitio: String?) : ResultadoActivacion() {
        val motivo: MotivoRechazo get() {
            // A recognised site reason wins, ignoring case and surrounding spaces; an unknown
            // value falls through to the code-based rules.
            motivoSitio?.trim()?.lowercase(Locale.ROOT)?.let { valor ->
                when (valor) {
                    "otra-cuenta" -> return MotivoRechazo.OTRA_CUENTA
                    "clon" -> return MotivoRechazo.CLON
                    "bloqueado" -> return MotivoRechazo.BLOQUEADO
                }
            }
            // Lowercasing with Locale.ROOT lets both the Spanish and the English keywords match
            // regardless of case.
            val msg = mensaje.lowercase(Locale.ROOT)
            return when (codigo) {
                // Sin motivo del sitio, un 403 es reto ajeno si el mensaje lo dice; si no, cuenta ajena.
                403 -> if (msg.contains("reto") || msg.contains("challenge")) MotivoRechazo.RETO_AJENO else MotivoRechazo.OTRA_CUENTA
                // The checks run in order, so a 409 with "Module blocked by another account"
                // yields BLOQUEADO, not OTRA_CUENTA.
                409 -> when {
                    msg.contains("bloquead") || msg.contains("blocked") -> MotivoRechazo.BLOQUEADO
                    msg.contains("otra cuenta") || msg.contains("another account") -> MotivoRechazo.OTRA_CUENTA
                    msg.contains("otro módulo") || msg.contains("different module") -> MotivoRechazo.CLON
                    else -> MotivoRechazo.OTRO
                }
                else -> MotivoRechazo.OTRO
            }
        }
    }

    data class RetoVencido(val mensaje: String) : ResultadoActivacion()

    data object SinSenal : ResultadoActivacion()
    data object SinSesion : ResultadoActivacion()
    data object Apagada : ResultadoActivacion()
    data class PendienteAprobacion(val mensaje: String) : ResultadoActivacion()
    data object CorreoSinVerificar : ResultadoActivacion()
    data class Error(val mensaje: String) : ResultadoActivacion()
}
