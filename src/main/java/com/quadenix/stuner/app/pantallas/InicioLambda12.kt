/*
 * Renders Baldosas with the stored column count as a composable body: p1 must be the Composer, and
 * changed gets its lowest bit set.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.quadenix.stuner.app.EstadoApp

class InicioLambda12(
  private val app: EstadoApp,
  private val columnas: Int,
  private val changed: Int,
) : Function2<Any?, Any?, Any> {
  override operator fun invoke(p1: Any?, p2: Any?): Any {
    val composer = p1 as Composer
    Baldosas(app, columnas, composer, updateChangedFlags(changed or 1))
    return Unit
  }
}
