package com.quadenix.stuner.app

import kotlinx.coroutines.flow.first
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.registros.Nivel
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Tras desconectar (con tiempo límite), vuelve a Afinación si la misma ECU
 * sigue conectada y nada lo impide; si algo lo impide, se queda en Monitoreo
 * y lo avisa.
 */
internal suspend fun EstadoApp.comprobarConexion(
    equipo: Equipo,
    vivos: DatosVivos?,
    trasCorte: Boolean,
) {
    val s = sesion
    // If disconnecting takes more than 8 s, vivosNuevos is null, so rpm becomes NaN and return to
    // Afinación is blocked as "engine could not be read".
    val vivosNuevos = withTimeoutOrNull(8_000L) { desconectarConReintentos(s, vivos) }
    // Si en el ínterin cambió el equipo, ya se está en Afinación o solo en
    // datos, o la sesión no está conectada, no se toca nada.
    val mismoEquipo = this.equipo?.id == equipo.id
    // Checked only after the wait, because during those up to 8 s the device, mode or session
    // state may have changed.
    if (!mismoEquipo || enAfinacion || soloDatos || s.estado.value !is EstadoSesion.Conectada) return
    // A missing reading or missing "rpm" value both end as NaN.
    val rpm = vivosNuevos?.valorOrDefault(Double.NaN, "rpm") ?: Double.NaN
    val prerrequisitos = permisoPremium(FuncionPremium.AFINAR)
    // Qué bloquea volver a Afinación (null = se puede ya).
    val bloqueo = when {
        // NaN must be caught first: NaN > 0 is false, so an unread engine would otherwise pass as
        // stopped.
        rpm.isNaN() -> "no se pudo leer el motor"
        // Only exactly 0 rpm counts as stopped; any positive reading blocks.
        rpm > 0 -> "el motor está andando"
        s.movimiento.enMovimiento.value == true -> "el carro se está moviendo"
        motivoVersion() != null -> "hay que actualizar"
        prerrequisitos is PermisoAfinar.No -> prerrequisitos.motivo
        else -> null
    }
    // trasCorte changes only the messages; the blocking rules are the same in both paths.
    if (trasCorte) {
        if (bloqueo == null) {
            setAfinacion(true)
            avisar("Volviste a Afinación, como estabas antes del corte", NivelAviso.HECHO)
            anotar(
                Nivel.INFO, "conexion",
                "Conectada de nuevo: vuelve a Afinación, como antes del corte",
                null,
            )
        } else {
            // Se queda en monitoreo y lo dice: el usuario pasa a Afinación
            // cuando quiera.
            avisar(
                "Conectada de nuevo. Sigues en Monitoreo ($bloqueo): " +
                    "pasa a Afinación cuando quieras.",
                NivelAviso.INFORMACION,
            )
            anotar(Nivel.INFO, "conexion", "Conectada de nuevo, sigue en Monitoreo: $bloqueo", null)
        }
        // Without this return the non-cut messages would also be shown and logged.
        return
    }
    if (bloqueo == null) {
        setAfinacion(true)
        avisar("La ECU ya deja afinar: volviste a Afinación", NivelAviso.HECHO)
        anotar(Nivel.INFO, "conexion", "Sin TunerStudio por USB: vuelve a Afinación, como antes del modo dashboard", null)
    } else {
        // La ECU ya deja afinar, pero algo lo impide: se queda en
        // monitoreo y lo dice, no promete entrar.
        avisar("La ECU ya deja afinar. Sigues en Monitoreo ($bloqueo): pasa a Afinación cuando quieras.", NivelAviso.INFORMACION)
        anotar(Nivel.INFO, "conexion", "Sin TunerStudio por USB, sigue en Monitoreo: $bloqueo", null)
    }
}

/**
 * Espera la primera lectura viva posterior a [vivos] de la sesión [s]: con ella se juzga si el
 * motor está parado. Se repite hasta que llega una muestra nueva (el tiempo lo pone quien llama).
 */
internal suspend fun EstadoApp.desconectarConReintentos(s: com.quadenix.stuner.ecu.SesionEcu, vivos: DatosVivos?): DatosVivos? =
    s.vivo.first { it != null && it.numero != vivos?.numero }
