package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.ini.DefinicionIni

/**
 * Todo el .ini: los menús originales del firmware, con el número de elementos de cada uno.
 */
@Composable
private fun ColumnScope.ContenidoIni(ini: DefinicionIni, app: EstadoApp) {
    Cabecera("Todo el .ini", "Los menús originales del firmware ${firmaVisible(ini.firma)}",
        { app.volver() }, trailing = { BotonAyuda(app, "todo-ini", Modifier) })
    Desplazable(espacio = 6.dp) {
        for (menu in ini.menus) {
            // Se omiten los elementos «std_» y los que no tienen destino en el .ini.
            val ajustes = menu.elementos.filter {
                // The count shown for each menu uses only the elements that survive this filter,
                // not all of menu.elementos.
                !it.destino.startsWith("std_") && ini.destino(it.destino) != null
            }
            // A menu with nothing left after filtering gets no row at all.
            if (ajustes.isEmpty()) continue
            // The menu is opened by its raw titulo from the INI, which is also its name.
            Fila(
                texto = Textos.es(menu.titulo.replace("&", "")), subtexto = "${ajustes.size} elementos",
                color = Paletas.pizarra.b,
                onClick = { app.ir(Destino.MenuIni(menu.titulo)) },
            )
        }
    }
}

/** «Todo el .ini»: los menús del INI de la sesión; sin INI no hay nada que listar. */
@Composable
fun PantallaTodoIni(app: EstadoApp) {
    Pantalla(app) {
        val ini = app.definicion
        if (ini == null) {
            Cabecera("Todo el .ini", null, { app.volver() })
            Vacio("Sin .ini", "Conecta una ECU o abre un mapa para ver sus menús.")
        } else {
            ContenidoIni(ini, app)
        }
    }
}
