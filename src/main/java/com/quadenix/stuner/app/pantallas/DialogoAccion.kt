/*
 * Runs one step of a dialog element's action, and kind picks the step. A button press checks
 * tuning mode first, then asks for confirmation and gives the confirm callback a new DialogoAccion
 * whose kind sends the command. A selector either asks for tuning mode or opens its sheet.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.app.enviarComando
import com.quadenix.stuner.ini.ElementoDialogo

// Pide afinación o confirma y manda el comando del botón; en un selector, abre su hoja.
class DialogoAccion(private val app: EstadoApp, private val dialogo: ElementoDialogo, private val kind: Int) : () -> Unit {
    /**
     * This argument order always gives kind 3, so the object takes the selector path.
     */
    constructor(dialogo: ElementoDialogo, app: EstadoApp) : this(app, dialogo, 3)

    override fun invoke() {
        when (kind) {
            0 -> {
                val app = app
                if (!app.enAfinacion) {
                    pedirAfinacion(app, true)
                } else {
                    // Kinds 0, 1 and 2 need dialogo to be a Boton; any other element makes these
                    // casts throw ClassCastException.
                    val boton = dialogo as ElementoDialogo.Boton
                    val etiqueta = boton.etiqueta
                    // For example, a command such as "cmdtest1on" matches both checks and gets the
                    // destructive warning, while "cmdtest1off" does not.
                    if (boton.comando.startsWith("cmdtest") && boton.comando.endsWith("on")) {
                        app.confirmar(
                            Textos.es(etiqueta),
                            "La salida queda encendida sin parar. No lo uses con el " +
                                    "inyector o la bobina conectados: puede inundar el motor o " +
                                    "dañar la bobina para siempre.",
                            "Mandar",
                            destructiva = true,
                            onConfirmar = DialogoAccion(app, dialogo, 1),
                        )
                    } else {
                        // Otro botón del diálogo: se confirma antes de mandar el comando.
                        app.confirmar(
                            Textos.es(etiqueta),
                            "Se manda el comando a la ECU.",
                            "Mandar",
                            onConfirmar = DialogoAccion(app, dialogo, 2),
                        )
                    }
                }
            }
            1 -> {
                app.enviarComando((dialogo as ElementoDialogo.Boton).comando)
            }
            // Kind 2 sends the command exactly like kind 1; only the confirmation text shown
            // before it differs.
            2 -> {
                app.enviarComando((dialogo as ElementoDialogo.Boton).comando)
            }
            else -> {
                val dialogo = dialogo as ElementoDialogo.Selector
                // alcanza is true only when every key of every option's assignments is a
                // calibration constant; with no options, or with options that assign nothing, it
                // is also true.
                val alcanza = dialogo.opciones.all { op ->
                    op.asignaciones.keys.all { c ->
                        c in app.constantesDeCalibracion()
                    }
                }
                val app = app
                if (!app.enAfinacion) {
                    pedirAfinacion(app, alcanza)
                } else {
                    val elemento = dialogo
                    // hoja receives a lambda, so HojaSelector is only built when that lambda is
                    // called.
                    app.hoja = { HojaSelector(app, elemento) }
                }
            }
        }
    }
}
