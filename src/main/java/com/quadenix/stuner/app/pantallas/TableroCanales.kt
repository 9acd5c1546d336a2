package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.CanalesApp
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.ini.DefinicionIni

// Elegir el canal de una casilla del tablero (lo que abre TableroLambda4).

/**
 * Los canales que se pueden poner en el tablero: los de la app ([CanalesApp.todos]) y los que
 * muestra algún medidor de la definición [ini], sin los quitados ([CanalesApp.DEL_INI_QUITADOS]).
 */
@Suppress("UNCHECKED_CAST")
fun canalesElegibles(ini: DefinicionIni): List<String> =
    (CanalesApp.todos as List<String>) + ini.medidores.values.map { it.canal }.distinct()
        .filterNot { it in (CanalesApp.DEL_INI_QUITADOS as Set<String>) || it in CanalesApp.todos }

/** Pone [canal] en la casilla [i] de la página [pagina], sin tocar las demás. */
fun EstadoApp.cambiarCanal(pagina: PaginaTablero, i: Int, canal: String) {
    cambiarTablero(tablero.conPagina(pagina.id) { p -> p.copy(casillas = p.casillas.toMutableList().also { it[i] = canal }) })
}

/** Hoja para elegir el canal del dato [i1] de la página [o2]; [o3] es el canal que tiene ahora. */
@Composable
fun HojaCanalDato(o5: DefinicionIni, o4: EstadoApp, i1: Int, o3: String, o2: PaginaTablero) {
                    val nombres = o5
                    val opciones = canalesElegibles(nombres)
                    // Labels are 1-based, so index 0 shows as "Dato 1".
                    val v = "Dato ${i1 + 1}"
                    // A channel with no entry in NOMBRES_CANALES shows its raw name.
                    val items = opciones.mapIndexed { ix, nombre -> ix to (NOMBRES_CANALES[nombre] ?: nombre) }
                    // This is -1 when the current channel s is not among the eligible channels.
                    val indice = opciones.indexOf(o3)
                    // La acción se recuerda mientras no cambien la app, la página, el índice ni los canales.
                    val al = remember(o4, o2, i1, opciones) {
                        // The action captures opciones, so ix must index that same list.
                        val nuevo: (Int) -> Unit = { ix: Int -> o4.cambiarCanal(o2, i1, opciones[ix]) }
                        nuevo
                    }
                    EditorOpciones(o4, v, items, indice, null, false, al)
}
