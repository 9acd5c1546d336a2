/*
 * Builds the screen for one home category. PantallaCategoria finds the category by id, resolves
 * each of its settings against the session INI into entries, looks up its main 3D table and
 * collects the live-data and unburned-page flows as state. CategoriaContenido then draws a header,
 * an optional panel for that table and, below it, one row per remaining entry. The panel shows a
 * mini-map, a live rpm/kPa line and edit and 3D buttons. Navigation goes through app.ir and
 * app.volver, and axis and value arrays are read from app.sesion on each recomposition.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.Categoria
import com.quadenix.stuner.app.Categorias
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.iconos.IconoCategoria
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Pestana
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ini.Tabla3D

/**
 * Contenido de una categoría: la tabla 3D principal (si la hay) en un panel propio
 * y debajo la lista desplazable de ajustes.
 */
@Composable
private fun ColumnScope.CategoriaContenido(
    c: Categoria, app: EstadoApp, colores: Colores,
    lista: ArrayList<Entrada>, tabla: Tabla3D?, vivos: State<DatosVivos?>,
    sinQuemar: State<Set<Int>>,
) {
    val paleta = c.paleta

    // The subtitle counts every entry, including the main table's entry that the loop below skips,
    // so it can be one more than the rows shown.
    Cabecera(c.nombre, "${lista.size} ajustes", { app.volver() }, { IconoCategoria(c.icono, 28.dp, paleta.b, paleta.l, paleta.d, colores.tenue) },
        { BotonAyuda(app, "categoria", Modifier) })

    Desplazable(espacio = 6.dp) {
        if (tabla != null) {
            // The sizes of the axis bins give the "X × Y" label and the grid bounds checked before
            // drawing.
            val bx = app.sesion.valores(tabla.binesX)
            val by = app.sesion.valores(tabla.binesY)
            Column(
                modifier = Modifier.fillMaxWidth().panel(16.dp).padding(bottom = 16.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
            ) {
                Pestana(paleta.b, modifier = Modifier.padding(start = 16.dp), ancho = 22.dp)
                Row(
                    modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 14.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The title prefers the setting title of the entry that points at this table
                    // and falls back to Textos.es of the INI title when none does.
                    val entrada = lista.firstOrNull { (it.destino as? Destino.Tabla)?.id == tabla.id }
                    Text(
                        text = entrada?.ajuste?.titulo ?: Textos.es(tabla.titulo),
                        style = it(19.sp),
                        modifier = Modifier.weight(1f),
                    )
                    // La pastilla de aviso solo se pinta si la página de esta tabla está sin quemar.
                    if (tabla.pagina in sinQuemar.value) {
                        Text("sin quemar", style = cuerpo(12.5.sp, FontWeight.Bold, LocalColores.current.ambarTexto))
                    }
                }
                // Without live data rpm stays 0.0 and the live suffix is left out of the label.
                val rpm = vivos.value?.valorOrDefault(0.0, "rpm") ?: 0.0
                // map stays 0.0 when the table has no Y channel; map.toInt() truncates, so 98.7
                // kPa shows as 98.
                val map = tabla.canalY?.let { vivos.value?.valorOrDefault(0.0, it) } ?: 0.0
                Text(
                    text = "${bx.size} × ${by.size}" +
                        (if (rpm > 0) " · en vivo en ${agrupar(rpm)} rpm · ${map.toInt()} kPa" else ""),
                    style = cuerpo(12.5.sp, color = colores.tenue),
                    modifier = Modifier.padding(start = 16.dp, top = 2.dp),
                )
                val valores = app.sesion.valores(tabla.valores)
                // A 16 × 12 table needs at least 192 values. With both axes non-empty the check
                // also guarantees valores is non-empty, so valores.max() and valores.min() cannot
                // throw.
                if (bx.isNotEmpty() && by.isNotEmpty() && valores.size >= bx.size * by.size) {
                    Canvas(
                        Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp).fillMaxWidth().height(110.dp),
                        MiniMapaDibujo(16, 8, bx, by, valores, valores.max(), valores.min(), tabla, vivos),
                    )
                }
                Row(modifier = Modifier.padding(start = 16.dp, top = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    BotonInclinado("Editar", Marca.azul, modifier = Modifier.width(120.dp), altura = 44.dp) {
                        app.ir(Destino.Tabla(tabla.id))
                    }
                    BotonSecundario("Ver en 3D", modifier = Modifier.width(130.dp), altura = 44.dp) {
                        app.ir(Destino.Tabla(tabla.id, mapa3d = true))
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
        }

        // The premium lock is read once for the whole list.
        val bloqueado = estadoPremium(app).bloqueado
        for (e in lista) {
            // La tabla principal ya se muestra arriba.
            if (tabla != null && (e.destino as? Destino.Tabla)?.id == tabla.id) continue
            // Only the auto-tune and auto-warmup entries set this flag, which gets them the
            // premium marker and is passed to abrirEntrada.
            val números = e.destino == Destino.AutoAfinacion ||
                e.destino == Destino.AutoCalentamiento
            Fila(
                texto = e.ajuste.titulo,
                subtexto = e.ajuste.detalle ?: e.tipo.ifEmpty { null },
                color = paleta.b,
                muted = !e.habilitada,
                etiqueta = if (!e.habilitada) "Apagado" else null,
                onClick = if (e.habilitada) { { abrirEntrada(números, app, e)() } } else null,
                // El auto-afinado y el auto-calentado dependen del estado premium.
                premium = if (números) bloqueado else null,
            )
        }
    }
}

/**
 * La pantalla de una categoría del Inicio por su [id]: cada ajuste resuelto contra el INI de la
 * sesión, y la tabla principal si el INI la tiene.
 */
@Composable
fun PantallaCategoria(app: EstadoApp, id: String) {
    // With an unknown id, nothing is drawn.
    val c = Categorias.todas.firstOrNull { it.id == id } ?: return
    val colores = LocalColores.current
    val ini = app.definicion
    // The entries are rebuilt only when the category or the INI changes, so loading a new INI
    // re-resolves every setting.
    val lista = remember(c, ini) { ArrayList(c.ajustes.map { entradaDe(ini, it) }) }
    // This is null when the category names no main table, when there is no INI, or when the INI
    // lacks that table.
    val tabla = c.tablaPrincipal?.let { ini?.tablas?.get(it) }
    // Each new live value or change to the unburned pages recomposes the screen, which updates the
    // rpm line, the mini-map and the warning pill.
    val vivos = app.sesion.vivo.collectAsState()
    val sinQuemar = app.sesion.sinQuemar.collectAsState()
    Pantalla(app) { CategoriaContenido(c, app, colores, lista, tabla, vivos, sinQuemar) }
}
