/*
 * Renders one INI dialog as a screen of rows whose values are read from the session memory through
 * the ECU context. PantallaDialogo draws the header, checks that the definition, the dialog and
 * the context all exist, and subscribes to the session revision so that each value change redraws
 * the rows. ElementosDialogo then walks the dialog's elements and descends into nested panels.
 * Each field row gets a tap action for its editor. abrirNumero opens the numeric sheet, or asks
 * for Afinación instead when the constant lives in the ECU. HojaSelector writes each chosen
 * option's assignments through app.cambiar. tituloDe picks a display title for any INI name.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.Cadena
import com.quadenix.stuner.ini.Constante
import com.quadenix.stuner.ini.Curva
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Dialogo
import com.quadenix.stuner.ini.ElementoDialogo
import com.quadenix.stuner.ini.Escalar
import com.quadenix.stuner.ini.Tabla3D

/** El título visible de un diálogo, tabla o curva del INI por su nombre; sin él, el nombre. */
fun tituloDe(ini: DefinicionIni, nombre: String): String = Textos.es(
    when (val d = ini.destino(nombre)) {
        is Dialogo -> d.titulo
        is Tabla3D -> d.titulo
        is Curva -> d.titulo
        else -> nombre
    }
)

/**
 * Un diálogo del INI por su [clave], con [texto] de cabecera: sus campos con el valor de la
 * sesión (tocar uno abre su editor), sus selectores y botones de comando, y los paneles que
 * anida, cada uno con su título.
 */
@Composable
fun PantallaDialogo(app: EstadoApp, clave: String, texto: String) {
    // The header is drawn before any check, so the empty state below still has its back button and
    // help.
    Pantalla(app) {
        Cabecera(texto, null, { app.volver() }, trailing = { BotonAyuda(app, "dialogo", Modifier) })
        val ini = app.definicion
        val dialogo = ini?.dialogos?.get(clave)
        val ctx = app.sesion.contexto
        // Any missing piece shows the empty message: an INI without this key, or a session with no
        // ECU context.
        if (ini == null || dialogo == null || ctx == null) {
            Vacio("Sin datos", "El .ini de la sesión no tiene este diálogo.")
            // This leaves only the Pantalla lambda, so the header already drawn stays on screen.
            return@Pantalla
        }
        // Each change to the session's values bumps the revision, and the rows read it again.
        val revision by app.sesion.revision.collectAsState()
        // Reading the value is what subscribes this scope to the revision; the hash itself is
        // discarded.
        revision.hashCode()
        // A fresh visited set is built on each composition. The weight gives the list the
        // remaining height, so BarraQuemar stays below it.
        Desplazable(Modifier.weight(1f), espacio = 6.dp) { ElementosDialogo(app, ini, ctx, dialogo, HashSet()) }
        BarraQuemar(app)
    }
}

/** Las filas de [dialogo]; [vistos] evita que un panel que se anida a sí mismo no termine. */
@Composable
private fun ColumnScope.ElementosDialogo(app: EstadoApp, ini: DefinicionIni, ctx: ContextoEcu, dialogo: Dialogo, vistos: HashSet<String>) {
    // add returns false when the name is already in the set, so a dialog reached again down the
    // same nesting path draws nothing.
    if (!vistos.add(dialogo.nombre)) return
    val c = LocalColores.current
    val color = Paletas.pizarra.b
    for (el in dialogo.elementos) {
        when (el) {
            is ElementoDialogo.Panel -> {
                // A panel name with no dialog in the INI is skipped without a row.
                val panel = ini.dialogos[el.nombre] ?: continue
                if (!ctx.cumple(el.visible)) continue
                if (panel.titulo.isNotBlank()) Seccion(Textos.es(panel.titulo), color)
                // Each branch gets its own copy, so only ancestors block recursion. Two sibling
                // panels can both show the same dialog, while a chain A → B → A stops at the
                // second A.
                ElementosDialogo(app, ini, ctx, panel, HashSet(vistos))
            }
            is ElementoDialogo.Campo -> {
                if (!ctx.cumple(el.visible)) continue
                val etiqueta = Textos.es(el.etiqueta)
                val constante = el.constante?.let { ini.constante(it) }
                if (constante == null) {
                    // Un campo sin constante es solo un texto del diálogo.
                    if (etiqueta.isNotBlank()) Text(etiqueta, style = cuerpo(13.sp, color = c.textoSuave))
                    continue
                }
                // A field is read-only if it is marked so, or if its enable condition fails in the
                // current context.
                val soloLectura = el.soloLectura || !ctx.cumple(el.habilitado)
                val ayuda = ini.ayudas[constante.nombre]?.let { Textos.ayuda(it) }
                // Scalars have no index and read cell 0; el.indice is tested again below to choose
                // which editor action is built.
                val indice = el.indice ?: 0
                // Without loaded memory the field gets no row at all.
                val memoria = app.sesion.memoria ?: continue
                when (constante) {
                    is Bits -> {
                        // The row shows the option text for the index that memory currently holds.
                        val actual = memoria.indiceBits(constante)
                        Fila(
                            texto = etiqueta, subtexto = Textos.es(constante.opcion(actual)), color = color,
                            muted = soloLectura,
                            onClick = DialogoAccionLambda(actual, app, constante, etiqueta, ayuda, soloLectura),
                        )
                    }
                    is Escalar, is Arreglo -> {
                        val presion = VistaPresion.NINGUNA
                        val valor = memoria.valor(constante, indice, ctx)
                        // Units and decimals are expressions resolved against ctx, so both are
                        // re-evaluated on each redraw.
                        val unidad = Textos.es(if (constante is Escalar) constante.unidades.valor(ctx) else (constante as Arreglo).unidades.valor(ctx))
                        val decimales = (if (constante is Escalar) constante.decimales else (constante as Arreglo).decimales).valor(ctx).toInt()
                        // Only the lower limit is taken here; abrirNumero works out the upper
                        // limit itself when the sheet opens.
                        val minimo = Ejes.limites(constante, ctx).first
                        Fila(
                            texto = etiqueta, subtexto = "${Ejes.formatear(valor, decimales)} $unidad", color = color,
                            muted = soloLectura,
                            onClick = if (el.indice == null) {
                                AbrirNumeroSinIndice(app, ctx, constante, etiqueta, minimo, unidad, decimales, ayuda.orEmpty(), !soloLectura, presion)
                            } else {
                                AbrirNumeroConIndice(app, ctx, constante, indice, etiqueta, minimo, unidad, decimales, ayuda.orEmpty(), !soloLectura, presion)
                            },
                        )
                    }
                    is Cadena -> Fila(texto = etiqueta, subtexto = memoria.texto(constante), color = color, muted = true)
                    else -> Unit
                }
            }
            is ElementoDialogo.Selector -> Fila(
                texto = Textos.es(el.etiqueta), subtexto = "Elegir", color = color,
                muted = !ctx.cumple(el.habilitado),
                onClick = if (ctx.cumple(el.habilitado)) DialogoAccion(el, app) else null,
            )
            is ElementoDialogo.Boton -> Fila(
                texto = Textos.es(el.etiqueta), subtexto = "Comando", color = Marca.ambar,
                muted = !ctx.cumple(el.habilitado),
                onClick = if (ctx.cumple(el.habilitado)) DialogoAccion(app, el, 0) else null,
            )
            else -> Unit
        }
    }
}

/** El editor numérico de la celda [indice] de [constante]; fuera de Afinación pide entrar. */
fun abrirNumero(
    app: EstadoApp, ecu: ContextoEcu, constante: Constante, indice: Int, etiqueta: String, minimo: Double,
    unidad: String, decimales: Int, ayuda: String, editable: Boolean, presion: VistaPresion,
) {
    // For a constant held in the ECU, outside Afinación the sheet never opens. pedirAfinacion is
    // told whether the name is one of the calibration constants.
    if (constante.enEcu && !app.enAfinacion) {
        pedirAfinacion(app, constante.nombre in app.constantesDeCalibracion())
        return
    }
    // With no memory loaded, the call does nothing.
    val valor = app.sesion.memoria?.valor(constante, indice, ecu) ?: return
    val maximo = Ejes.limites(constante, ecu).second
    // The sheet is a lambda stored on app.hoja. editable is inverted into the editor's read-only
    // flag, and an empty help text becomes null.
    app.hoja = {
        EditorNumeroComposable(
            app, etiqueta, valor, unidad, presion, minimo, maximo, constante, ecu,
            decimales, ayuda.ifEmpty { null }, !editable, indice,
        )()
    }
}

/** La hoja de un selector: cada opción fija sus asignaciones en la ECU. */
@Composable
fun HojaSelector(app: EstadoApp, selector: ElementoDialogo.Selector) {
    // Each label is paired with its list position, so the index the callback receives maps
    // straight back into selector.opciones.
    val opciones = selector.opciones.mapIndexed { i, op -> i to Textos.es(op.etiqueta) }
    // The selection is -1, which matches no index, so no option is marked current and every option
    // can be tapped.
    EditorOpciones(app, Textos.es(selector.etiqueta), opciones, -1, null, false) { i ->
        selector.opciones[i].asignaciones.forEach { (nombre, valor) -> app.cambiar(nombre, 0, valor.toDouble()) }
    }
}
