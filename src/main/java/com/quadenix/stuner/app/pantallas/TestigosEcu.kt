/*
 * Shows the ECU warning lights grouped into sections and lets a tap place one on the dashboard.
 * The list from app.testigos() drives the screen, and the live readings from the session decide
 * which rows show as lit. The ids already on the dashboard get a label. elegirTestigo rewrites the
 * dashboard's testigos list and hands a copy of the dashboard to app.cambiarTablero.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Chip
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.tablero.Favorito
import com.quadenix.stuner.tablero.GrupoTestigo
import com.quadenix.stuner.tablero.Testigo
import com.quadenix.stuner.tablero.Testigos

/**
 * Los testigos de la ECU por grupo, encendidos o apagados con la lectura en vivo. Tocar uno lo
 * pone en el dashboard en el lugar de su grupo.
 */
@Composable
fun PantallaTestigos(app: EstadoApp) {
    val colores = LocalColores.current
    Pantalla(app) {
        Cabecera("Testigos", "Los indicadores que trae el .ini de la ECU", onAtras = { app.atras() })
        val lista = app.testigos()
        Desplazable(espacio = 6.dp) {
            if (lista == null) {
                Vacio("Sin testigos", "Conéctate a la ECU o abre un mapa para ver sus testigos.")
                return@Desplazable
            }
            // Reading the live state's value subscribes this scope to it, so each new reading
            // recomposes the rows and re-evaluates encendido.
            app.sesion.vivo.collectAsState().value
            val ecu = app.sesion.contexto
            @Suppress("UNCHECKED_CAST")
            val favoritos = (lista.favoritos(app.tablero.testigos) as List<Favorito>).map { it.testigo.id }.toSet()
            GrupoTestigo.entries.forEach { grupo ->
                @Suppress("UNCHECKED_CAST")
                val delGrupo = lista.delGrupo(grupo) as List<Testigo>
                // Groups with no entries get no section heading.
                if (delGrupo.isEmpty()) return@forEach
                // The enum name is shown capitalized, so an entry named ABC is titled "Abc".
                Seccion(grupo.name.lowercase().replaceFirstChar { it.uppercase() }, Marca.azul)
                delGrupo.forEach { t ->
                    val encendido = ecu != null && t.encendido(ecu)
                    Fila(
                        t.nombre,
                        if (encendido) "Encendido" else "Apagado",
                        if (encendido) colorTestigo(t.color) else colores.linea,
                        etiqueta = if (t.id in favoritos) "En el dashboard" else null,
                        onClick = { elegirTestigo(app, t) },
                    )
                }
            }
            if (lista.ocultos > 0) Chip("${lista.ocultos} del .ini no se muestran")
        }
    }
}

/** Pone [testigo] como el elegido del primer lugar de los recomendados que es de su grupo. */
private fun elegirTestigo(app: EstadoApp, testigo: Testigo) {
    // The slot is the index of the first recommended id whose known entry shares the tapped group,
    // and it is -1 when no such entry exists.
    val lugar = Testigos.RECOMENDADOS.indexOfFirst { id -> Testigos.CONOCIDOS.firstOrNull { it.id == id }?.grupo == testigo.grupo }
    if (lugar < 0) return
    // This pads the list to the length of RECOMENDADOS, so a missing slot takes its recommended
    // default and the write below stays in range.
    val elegidos = Testigos.RECOMENDADOS.indices.map { app.tablero.testigos.getOrNull(it) ?: Testigos.RECOMENDADOS[it] }
        .toMutableList()
    elegidos[lugar] = testigo.id
    app.cambiarTablero(app.tablero.copy(testigos = elegidos))
}
