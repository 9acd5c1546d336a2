package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.Categoria
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Ajuste

class InicioLambda10(
  private val app: EstadoApp,
  private val categoria: Categoria,
  private val classId: Int,
) : Function0<Any> {
  /**
   * Id 0 always opens the category list. Other ids skip the list only when the category has
   * exactly one setting with a known special destino.
   */
  override operator fun invoke(): Any {
    when(classId) {
      0 -> {
        app.ir(Destino.Categoria(categoria.id))
      }
      else -> {
        // singleOrNull gives null for zero or several settings, so those categories open their
        // list.
        val simple: Ajuste? = categoria.ajustes.singleOrNull()
        when (simple?.destino) {
          "@registros" -> {
            // Herramientas que se abren directo: Registros es pestaña; Respaldos y
            // Alertas van directo, no a una lista de un ítem.
            app.pestana(Destino.Registros)
          }
          "@respaldos" -> {
            app.ir(Destino.Respaldos)
          }
          "@alertas" -> {
            app.ir(Destino.Alertas)
          }
          else -> app.ir(Destino.Categoria(categoria.id))
        }
      }
    }
    return Unit
  }
}
