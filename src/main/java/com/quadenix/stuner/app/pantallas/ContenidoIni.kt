package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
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
        { app.volver() }, ayuda = { BotonAyuda(app) })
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
            // The menu is opened by menu.nombre, not by its visible titulo.
            Fila(
                titulo = menu.titulo, detalle = "${ajustes.size} elementos",
                color = Paletas.pizarra.b,
                onClick = { app.ir(Destino.MenuIni(menu.nombre)) },
            )
        }
    }
}
