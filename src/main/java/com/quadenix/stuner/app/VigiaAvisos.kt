package com.quadenix.stuner.app

import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.tablero.ListaTestigos

/**
 * Los bits que indican que la ECU está cortando por r.p.m.
 */
internal val BITS_CORTE_RPM = listOf("softlimitOn", "hardLimitOn", "engineProtectRPM")

/**
 * Mientras se reconecta, si la tarjeta de conexión perdida sigue como
 * advertencia, se vuelve a mostrar con el texto del intento en curso.
 */
internal fun EstadoApp.avisarReconectando(intento: String?) {
    // Without a saved text for the lost connection there is nothing to rebuild the card from.
    if (textoConexionPerdida == null) return
    // The card is only re-shown while it is still a warning. If it was removed or changed level,
    // it stays as it is.
    if (colaAvisos.buscar("conexion")?.nivel != NivelAviso.ADVERTENCIA) return
    // The attempt text goes first, then the saved text, joined by one space.
    notificar(
        tarjetaConexionPerdida(
            listOf(intento, textoConexionPerdida).filterNotNull().joinToString(" "),
        ),
    )
}

/**
 * Al desconectar se quitan los avisos que dependen de la conexión y los
 * avisos leves del motor.
 */
internal fun EstadoApp.avisosAlDesconectar() {
    for (llave in listOf(
        "conexion", "reinicio", "movimiento", "tablero", "perdidos",
    )) {
        quitarAviso(llave)
    }
    // This step refreshes on its own when it removes something. The refresh below is only for the
    // motor watcher's reset.
    quitarAvisosMotorLeves()
    if (vigiaMotor.reiniciar()) refrescarAvisos()
}

/**
 * ¿Está encendido el testigo [id]? Solo si [hayMalla] y hay testigos.
 */
internal fun lecturasMotorEncendido(
    hayMalla: Boolean,
    testigos: ListaTestigos?,
    ecu: ContextoEcu,
    id: String,
): Boolean {
    if (!hayMalla || testigos == null) return false
    // An id missing from the list counts as off.
    return testigos.porId(id)?.encendido(ecu) == true
}

/**
 * Quita los avisos del motor (llave "motor:") que no son de PELIGRO; los de
 * PELIGRO se quedan.
 */
internal fun EstadoApp.quitarAvisosMotorLeves() {
    // filter returns a new list, so removing from colaAvisos.avisos below does not change the list
    // being walked.
    val ledas = colaAvisos.avisos
        .filter { it.llave.startsWith("motor:") && it.nivel != NivelAviso.PELIGRO }
    var quito = false
    // removeAll goes before `||` so it runs for every aviso. With `quito ||` first, it would stop
    // removing after the first success.
    for (leida in ledas) quito = colaAvisos.avisos.removeAll { it.id == leida.id } || quito
    // A single refresh after all removals.
    if (quito) refrescarAvisos()
}

/**
 * La tarjeta de advertencia de conexión perdida, con la acción de reconectar.
 */
internal fun EstadoApp.tarjetaConexionPerdida(texto: String) = AvisoApp(
    nivel = NivelAviso.ADVERTENCIA,
    titulo = "Conexión perdida",
    texto = texto,
    cuidado = "Las alertas del motor no se están vigilando.",
    boton = "Reconectar",
    accion = { toqueReconexion.trySend(Unit) },
    clave = "conexion",
)
