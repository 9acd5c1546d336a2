/*
 * Applies several named values through the session in one suspend call and reports the outcome:
 * errors are logged and raised as warnings, blocks the user cannot confirm are shown as
 * information, and the callback then receives the result.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.registros.Nivel

import java.util.LinkedHashMap

import kotlinx.coroutines.CoroutineScope

class FijarVariosSuspendLambda(
  private val owner: EstadoApp,
  private val nombre: String,
  private val valores: LinkedHashMap<String, Double>,
  private val c: Long,
  private val alTerminar: (ResultadoCambio) -> Unit,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val resultado: ResultadoCambio = owner.sesion.fijarVarios(nombre, valores, false, c)
    if (resultado is ResultadoCambio.Error) {
      val mensaje = resultado.mensaje
      owner.anotar(Nivel.ERROR, "cambio", "$nombre: $mensaje", null)
      owner.avisar(mensaje, NivelAviso.ADVERTENCIA)
    }
    if (resultado is ResultadoCambio.Bloqueado) {
      val bloqueo = resultado.bloqueo
      // Blocks that the user can confirm are handled by the caller
      if (!bloqueo.confirmable) {
        owner.avisar(bloqueo.motivo, NivelAviso.INFORMACION)
      }
    }
    // Reached for every result kind, so the caller can act on confirmable blocks.
    alTerminar(resultado)
  }
}
