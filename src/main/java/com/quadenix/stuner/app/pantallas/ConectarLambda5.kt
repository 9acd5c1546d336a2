/*
 * Two actions on one listed device, chosen by classId. One hides or unhides the device and saves
 * the hidden list. The other either opens a sheet or connects directly. Both constructors take the
 * same types, so their argument order picks the action.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp

// Acciones sobre un equipo de la lista; classId elige cuál se ejecuta.
class ConectarLambda5 private constructor(val classId: Int, val app: EstadoApp, val equipo: Equipo, val bandera: Boolean) : () -> Unit {
    constructor(app: EstadoApp, equipo: Equipo, oculto: Boolean) : this(0, app, equipo, oculto)
    constructor(pin: Boolean, app: EstadoApp, equipo: Equipo) : this(1, app, equipo, pin)
    override fun invoke() {
        when (classId) {
            0 -> {
                val id = equipo.id
                // A false flag adds the id to ocultos and a true flag removes it. The result is
                // saved as newline-joined ids under equipos.ocultos.
                app.ocultos = if (!bandera) app.ocultos + id else app.ocultos - id
                app.plataforma.guardarPreferencia(
                    "equipos.ocultos", app.ocultos.joinToString("\n"))
                app.hoja = null
                app.avisar(
                    if (bandera) "Vuelve a la lista"
                    else "Oculto: abajo de la lista está «Mostrar ocultos»",
                    null,
                )
            }
            else -> {
                // When the flag is set a sheet opens instead of connecting at once.
                if (bandera) {
                    app.hoja = { ConectarLambda(app, equipo, 0)() }
                } else {
                    app.conectar(equipo)
                }
            }
        }
    }
}
