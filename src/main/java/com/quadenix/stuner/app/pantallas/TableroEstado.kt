package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.app.tablero.Plantilla
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.tablero.AjusteShift
import com.quadenix.stuner.tablero.OrigenShift
import kotlinx.coroutines.launch

// Lo que las pantallas del tablero piden a EstadoApp y ningún archivo declara.

/** El contenido de la pantalla de páginas (el de [tableroPaginas]). */
@Composable
fun ColumnScope.ContenidoPaginasTablero(app: EstadoApp, tablero: ConfigTablero, pagina: PaginaTablero, colores: Colores) {
    tableroPaginas(app, tablero, pagina, colores)
}

/** Vuelve de la pantalla de páginas. */
fun EstadoApp.volverMenu() {
    atras()
}

/** Elige la página [indice] y vuelve al tablero para verla. */
fun EstadoApp.irPaginaTablero(indice: Int) {
    TableroLambda47(this, indice, 3)()
    atras()
}

/** Agrega al final una página de fábrica de la plantilla [plantilla] y la elige. */
fun EstadoApp.agregarPaginaTablero(config: ConfigTablero, plantilla: Plantilla) {
    // Un id que no tenga ninguna otra página: p1, p2, …
    val usados = config.paginas.map { it.id }.toSet()
    val id = generateSequence(config.paginas.size + 1) { it + 1 }.map { "p$it" }.first { it !in usados }
    cambiarTablero(config.copy(paginas = config.paginas + ConfigTablero.pagina(plantilla, id)))
    paginaTablero = config.paginas.size
}

/**
 * Deja [pagina] con la cantidad de casillas `CASILLAS[indice]`: recorta las de más o agrega las
 * de la plantilla DINAMOMETRO que falten (las que la definición [definicion] tenga, si hay una).
 */
fun EstadoApp.editarTableroTam(config: ConfigTablero, pagina: PaginaTablero, definicion: DefinicionIni?, indice: Int) {
    val cantidad = ConfigTablero.CASILLAS[indice]
    val casillas = if (pagina.casillas.size >= cantidad) pagina.casillas.take(cantidad) else {
        val faltan = ConfigTablero.DINAMOMETRO.filter { it !in pagina.casillas }
            .filter { definicion == null || definicion.canales.containsKey(it) }
        (pagina.casillas + faltan).take(cantidad)
    }
    cambiarTablero(config.conPagina(pagina.id) { it.copy(casillas = casillas) })
}

/** Guarda el tablero como JSON en la carpeta dashboards y lo comparte. */
fun EstadoApp.tableroExportar() {
    val json = tablero.aJson().escribir()
    val pl = plataforma
    val nombre = "dashboard_${PlataformaAndroid.fechaArchivo()}.json"
    val contenido = pl.guardar("dashboards", nombre, json)
    pl.enviar(contenido, "application/json", "", null)
}

/** Elige un archivo y lo carga como tablero; si no lo es, lo avisa. */
fun EstadoApp.tableroImportar() {
    alcance.launch {
        importarTablero()?.let { avisar(it, NivelAviso.ADVERTENCIA) }
    }
}

/** Pide confirmación y vuelve al tablero de fábrica. */
fun EstadoApp.tableroReiniciar() {
    confirmar(
        "Dashboard de fábrica",
        "Vuelven las cuatro páginas de fábrica (Calle, Turbo, Pista y Dinamómetro) y el shift light por defecto.",
        "Volver",
    ) {
        cambiarTablero(ConfigTablero.POR_DEFECTO)
        paginaTablero = 0
    }
}

/** Quita la página [pagina], si no es la única; la página elegida queda dentro de las que quedan. */
fun EstadoApp.quitarPaginaTablero(config: ConfigTablero, pagina: PaginaTablero) {
    if (config.paginas.size <= 1) return
    hojaEliminarPagina(this, pagina)
    paginaTablero = paginaTablero.coerceAtMost(tablero.paginas.size - 1)
}

/** Guarda el ajuste del shift light [shift] en el tablero [tablero]. */
fun cambiarShiftLight(app: EstadoApp, tablero: ConfigTablero, shift: AjusteShift) {
    app.cambiarTablero(tablero.copy(shift = shift))
}

/** Forma de miembro de [cambiarShiftLight]. */
fun EstadoApp.guardarShift(tablero: ConfigTablero, shift: AjusteShift) = cambiarShiftLight(this, tablero, shift)

/** Cambia de dónde sale el punto de shift; al pasar a mano arranca del punto que había. */
fun EstadoApp.elegirOrigenShift(tablero: ConfigTablero, shift: AjusteShift, estado: EstadoShift, origen: OrigenShift) {
    val aMano = if (origen == OrigenShift.A_MANO && shift.aMano == null) estado.punto else shift.aMano
    guardarShift(tablero, shift.copy(origen = origen, aMano = aMano))
}

/** Hoja para las rpm de aviso antes del corte. */
fun EstadoApp.editarAntesShift(tablero: ConfigTablero, shift: AjusteShift) {
    hoja = { AvisoCorteEditor(this, tablero, shift)() }
}

/** Hoja para el punto de shift puesto a mano. */
fun EstadoApp.editarShiftManual(tablero: ConfigTablero, shift: AjusteShift) {
    hoja = { ShiftAEditor(this, tablero, shift)() }
}

/** Guarda desde qué rpm se encienden los LEDs. */
internal class CambioLedsDesde(private val app: EstadoApp, private val tablero: ConfigTablero) : (Double) -> Unit {
    override fun invoke(valor: Double) {
        cambiarShiftLight(app, tablero, tablero.shift.copy(ledsDesde = valor))
    }
}
