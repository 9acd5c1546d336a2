package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.cuenta.EstadoCuenta
import com.quadenix.stuner.cuenta.Membresia

/**
 * Estado de la capa ST Premium tal como lo ve la interfaz.
 */
data class EstadoPremium(
    val tipo: TipoPremium,
    val titulo: String,
    val detalle: String
) {
    val bloqueado: Boolean
        get() = tipo == TipoPremium.BLOQUEADO

    companion object {
        /**
         * Default state: it is BLOQUEADO, so bloqueado is true.
         */
        @JvmField
        val SIN_PREMIUM = EstadoPremium(
            TipoPremium.BLOQUEADO,
            "Sin ST Premium",
            "Tu ECU queda en Monitoreo: ves todo en vivo y puedes calibrar sensores y probar salidas, pero no cambiar tablas ni ajustes."
        )
    }
}

/**
 * Calcula el [EstadoPremium] actual. Si la maqueta fija un estado, manda ese;
 * si no, se decide por la sesión, la membresía y el regalo de ST Premium.
 */
fun estadoPremium(app: EstadoApp): EstadoPremium {
    val plat    = app.plataforma
    val cuenta  = app.cuenta

    // Maqueta: estado fijo para recorrer los casos sin tocar la sesión real.
    MaquetaPremium.estado?.let { return it }

    // Sin cuenta disponible todo queda abierto.
    if (!cuenta.disponible) {
        return EstadoPremium(TipoPremium.ABIERTO, "ST Premium", "En esta versión todo está abierto.")
    }

    val estadoSesion = cuenta.estado.value

    // A blocked account wins over any membership or gift. Only the mock state and an unavailable
    // account are checked earlier.
    if (estadoSesion is EstadoCuenta.Bloqueada) {
        return EstadoPremium(TipoPremium.BLOQUEADO, "ST Premium en otro teléfono",
            estadoSesion.motivo)
    }

    // Only Activa and Cerrada carry a membership. Any other session state counts as having none.
    val membresia: Membresia? = when (estadoSesion) {
        is EstadoCuenta.Activa  -> estadoSesion.membresia
        is EstadoCuenta.Cerrada -> estadoSesion.membresia
        else                    -> null
    }
    // accesoHastaMs wins over hastaMs. With neither, or with no membership, the date shows as a
    // dash.
    val hastaStr: String =
        ((membresia?.accesoHastaMs ?: membresia?.hastaMs))?.let(plat::fecha) ?: "—"

    // El regalo solo cuenta con una membresía activa que no sea de prueba.
    val permisoApp = cuenta.permiso
    // The permiso gift comes first, then the app's gift. takeIf drops either one unless the
    // membership is active and not a trial.
    val regalo = (permisoApp?.regalo ?: app.regaloPremium)?.takeIf {
        membresia != null && membresia.activa && !membresia.prueba
    }
    // The time is read once so every gift comparison below uses the same instant.
    val ahora = System.currentTimeMillis()
    // El regalo termina en su fin, o antes si el acceso termina primero.
    val finRegalo = regalo?.let { r ->
        membresia?.accesoHastaMs?.takeIf { it > 0L }?.let { minOf(r.finMs, it) } ?: r.finMs
    }
    // Días de regalo que quedan, solo dentro de los últimos días del regalo.
    val diasRegalo = when {
        // The day count rounds up. 1.5 days left gives 2, exactly 1 day gives 1, and coerceIn
        // keeps the result between 1 and regalo.dias.
        regalo == null || finRegalo == null -> null
        ahora >= finRegalo -> null
        // The gift window opens dias days before regalo.finMs. For example, with dias = 7 it opens
        // 604,800,000 ms before finMs, and earlier than that no count is shown.
        ahora < regalo.finMs - regalo.dias * 86_400_000L -> null
        else -> ((finRegalo - ahora + 86_400_000L - 1) / 86_400_000L).toInt().coerceIn(1, regalo.dias)
    }
    // A trial wins over a gift. A trial membership has already cleared regalo above.
    if (membresia?.prueba == true) {
        return EstadoPremium(TipoPremium.PRUEBA, "Prueba gratis de ST Premium",
            "Todo abierto hasta el $hastaStr.")
    }
    // This is reached only inside the gift window and before finRegalo.
    if (regalo != null && diasRegalo != null) {
        return EstadoPremium(
            TipoPremium.REGALO,
            "Te ${if (diasRegalo == 1) "queda 1 día de regalo" else "quedan $diasRegalo días de regalo"}",
            "ST Premium por activar tu MINI BT, hasta el " +
                plat.fecha(minOf(regalo.finMs, membresia?.accesoHastaMs ?: regalo.finMs)) +
                ". No se cobra nada: después la app vuelve sola a lo gratis.",
        )
    }
    // El regalo todavía no empezó: queda para el final del acceso.
    if (regalo != null && ahora < regalo.finMs - regalo.dias * 86_400_000L) {
        // The gift has not started yet. Once finRegalo has passed, diasRegalo is null and this
        // check also fails, so an expired gift falls through to the membership checks.
        return EstadoPremium(TipoPremium.ACTIVO, "ST Premium activo",
            "${activo(hastaStr).detalle} Incluye ${regalo.dias} días de regalo por tu MINI BT, al final.")
    }

    // This is an active membership with no gift, or with its gift already over.
    if (membresia?.activa == true) return activo(hastaStr)

    if (membresia?.pruebaTerminada == true) {
        return EstadoPremium(TipoPremium.BLOQUEADO, "Tu prueba de ST Premium terminó",
            "Tu ECU queda en Monitoreo: ves todo en vivo y puedes calibrar sensores y probar salidas, pero no cambiar tablas ni ajustes.")
    }

    // A closed session without an active or finished-trial membership asks for a new login, using
    // the session's reason.
    if (estadoSesion is EstadoCuenta.Cerrada) {
        return EstadoPremium(TipoPremium.BLOQUEADO, "Inicia sesión de nuevo", estadoSesion.motivo)
    }

    // This is the fallback when none of the cases above matched.
    return EstadoPremium.SIN_PREMIUM
}

/** ST Premium activo hasta [hasta]. */
private fun activo(hasta: String): EstadoPremium =
    EstadoPremium(TipoPremium.ACTIVO, "ST Premium activo", "Todo abierto hasta el $hasta.")
