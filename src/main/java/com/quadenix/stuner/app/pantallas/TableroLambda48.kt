/*
 * Wraps one of two composable calls behind a parameterless invoke. Each public constructor fixes
 * the mode and fills only the fields that mode reads, leaving the rest null or zero. Mode 0
 * renders PistaHorizontal with the stored app, page and live data, and any other mode forwards to
 * Compose's Popup.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.ecu.DatosVivos

class TableroLambda48 private constructor(
    private val mode: Int,
    private val app: EstadoApp?,
    private val tablero: PaginaTablero?,
    private val vivos: DatosVivos?,
    private val shift: EstadoShift?,
    private val pagina: Int,
    private val total: Int,
    private val positionProvider: PopupPositionProvider?,
    private val onDismissRequest: (() -> Unit)?,
    private val properties: PopupProperties?,
    private val content: (@Composable () -> Unit)?,
) {

    constructor(app: EstadoApp, tablero: PaginaTablero, vivos: DatosVivos, shift: EstadoShift, pagina: Int, total: Int) :
        this(0, app, tablero, vivos, shift, pagina, total, null, null, null, null)

    constructor(positionProvider: PopupPositionProvider, onDismissRequest: (() -> Unit)?, properties: PopupProperties, content: @Composable () -> Unit) :
        this(1, null, null, null, null, 0, 0, positionProvider, onDismissRequest, properties, content)

    @Composable
    operator fun invoke() {
      // The non-null assertions below hold only because the private primary constructor lets
      // callers build each mode solely through its matching constructor.
      when (mode) {
        0 -> {
          PistaHorizontal(app!!, tablero!!, vivos!!, shift!!, pagina, total)
        }
        else -> {
          // onDismissRequest is passed through as given and may be null.
          Popup(positionProvider!!, onDismissRequest, properties!!, content!!)
        }
      }
    }
}
