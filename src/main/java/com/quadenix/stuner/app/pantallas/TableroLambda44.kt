package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp

class TableroLambda44(private val app: EstadoApp, private val mode: Int) : Function1<String, Any?> {

    /** Lee de la sesión de la ECU el valor (o los valores) de [clave]. */
    override fun invoke(clave: String): Any? {
      // Modes 0 and 1 read a single value; any other mode returns valores(clave).
      when (mode) {
        0 -> {
          return app.sesion.valor(clave)
        }
        1 -> {
          return app.sesion.valor(clave)
        }
        else -> {
          return app.sesion.valores(clave)
        }
      }
    }
}
