/*
 * Shows one INI menu, found by title in the session's definition, as rows that open its dialogs,
 * tables and curves. Entries whose target starts with "std_" are skipped, as are entries the
 * definition cannot resolve. The session context decides whether each row is enabled.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.ini.Curva
import com.quadenix.stuner.ini.Dialogo
import com.quadenix.stuner.ini.Tabla3D

/**
 * Un menú del INI por su [nombre]: sus diálogos, tablas y curvas, con los mismos elementos que
 * cuenta «Todo el .ini». Un elemento que el INI apaga se ve atenuado y no abre.
 */
@Composable
fun PantallaMenuIni(app: EstadoApp, nombre: String) {
    Pantalla(app) {
        val ini = app.definicion
        // The lookup matches the raw title, "&" included. Only the header text has the "&"
        // removed.
        val menu = ini?.menus?.firstOrNull { it.titulo == nombre }
        Cabecera(Textos.es(nombre.replace("&", "")), null, { app.volver() }, trailing = { BotonAyuda(app, "todo-ini", Modifier) })
        if (ini == null || menu == null) {
            Vacio("Sin menú", "El .ini de la sesión no tiene este menú.")
            // This returns from the Pantalla lambda only, so the header and the empty message are
            // the whole screen.
            return@Pantalla
        }
        val ctx = app.sesion.contexto
        Desplazable(espacio = 6.dp) {
            for (el in menu.elementos) {
                if (el.destino.startsWith("std_")) continue
                val destino = ini.destino(el.destino) ?: continue
                val titulo = Textos.es(el.etiqueta.replace("&", ""))
                // With no session context, every entry counts as enabled.
                val habilitada = ctx == null || ctx.cumple(el.habilitado)
                // Any target that is neither a Dialogo nor a Tabla3D is cast to Curva.
                // NavegarDestino gets 0 for tables and 1 for curves.
                val (tipo, abrir) = when (destino) {
                    is Dialogo -> "Ajustes" to { app.ir(Destino.Dialogo(destino.nombre, titulo)) }
                    is Tabla3D -> "Tabla" to NavegarDestino(0, app, destino)
                    else -> "Curva" to NavegarDestino(1, app, destino as Curva)
                }
                // A disabled row is drawn muted and gets a null onClick, so tapping it does
                // nothing.
                Fila(
                    texto = titulo, subtexto = tipo, color = Paletas.pizarra.b,
                    muted = !habilitada, onClick = if (habilitada) abrir else null,
                )
            }
        }
    }
}
