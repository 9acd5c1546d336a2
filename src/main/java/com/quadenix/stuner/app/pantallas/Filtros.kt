/*
 * Builds the filter UI for autotuning: a compact summary section shown inside other screens, and a
 * full screen where each adjustable filter can be edited. Both read the filters from
 * app.analisis(false) for the VE table and app.analisis(true) for warmup. Filters split on whether
 * they are ajustable and whether their operator is in UMBRALES, and every row is drawn by
 * FilaFiltro. Row texts come from TEXTOS_FILTROS, FIJOS or a generic phrase from textoDe, and
 * numbers are formatted by corto and conUnidad with the unit from unidadFiltro. Tapping an
 * editable row sets app.hoja to an EditorNumero whose result goes to app.fijarFiltro. Overrides
 * are tracked in app.filtrosAMano() under "ve." or "wue." plus the filter name.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.afinacion.NOMBRES_FILTROS
import com.quadenix.stuner.app.CANALES_TEMPERATURA
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.FiltroAnalisis
import com.quadenix.stuner.unidades.Temperatura
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Known threshold filters keyed by filter name. Each entry holds a lambda that receives the
 * already formatted value (with unit) and builds the summary line, a short name and the phrase
 * saying what is discarded. textoDe looks names up here, and any name not listed gets a generic
 * text built from its etiqueta.
 */
val TEXTOS_FILTROS = mapOf(
    "minCltFilter" to TextoFiltro(
        { "Motor mínimo: desde $it" }, "Motor mínimo",
        "más frío no se usa",
    ),
    "maxTPS" to TextoFiltro(
        { "Acelerador máximo: hasta $it" }, "Acelerador máximo",
        "más abierto no se usa",
    ),
    "minRPM" to TextoFiltro(
        { "RPM mínimas: desde $it" }, "RPM mínimas",
        "más bajas no se usan",
    ),
)

/**
 * Filtros fijos conocidos: el primer nombre va en la lista de lo que no se usa y el
 * segundo en la sección de fijos.
 */
val FIJOS = mapOf(
    "accelFilter" to ("aceleración" to "aceleración"),
    "aseFilter" to ("ASE" to "ASE"),
    "overrunFilter" to ("corte" to "corte de inyección"),
)

/**
 * Operators that make a filter a threshold with a value to show. A filter with any other operator
 * is never editable here and only appears by name in the grouped fixed row.
 */
val UMBRALES = setOf("<", ">", "<=", ">=")

/**
 * Resumen de qué lecturas usa el análisis: los umbrales editables (al tocarlos se abre la
 * pantalla de filtros), los que el .ini no deja cambiar y los límites propios de la app.
 */
@Composable
fun SeccionFiltros(app: EstadoApp, enAfinacion: Boolean) {
    // Se lee para recomponer cuando cambian los filtros.
    app.revisionFiltros
    // true selects the warmup analysis and false the VE one. Either can be null, and then the list
    // is empty and only the closing rows below are drawn.
    val analisis = if (enAfinacion) app.analisis(true) else app.analisis(false)
    val filtros = analisis?.filtros ?: emptyList()
    val pizarra = Paletas.pizarra.b

    Seccion("Qué lecturas se usan", Marca.azul)
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        // Los umbrales editables primero.
        filtros.filter { it.ajustable && it.operador in UMBRALES }.forEach { f ->
            val clave = (if (enAfinacion) "wue." else "ve.") + f.nombre
            // The prefix keeps the two analyses apart, so overriding minCltFilter for warmup
            // ("wue.minCltFilter") does not mark the VE filter as changed.
            val aMano = clave in app.filtrosAMano()
            val unidad = unidadFiltro(app, f)
            val texto = textoDe(f)
            // The .ini value is shown only when the filter is overridden, so the user sees what it
            // was changed from. If it is null, the row falls back to the explanation phrase.
            val iniOriginal = app.filtroDelIni(f.nombre, enAfinacion)
            FilaFiltro(
                texto.resumen(conUnidad(f.valor, unidad)),
                if (aMano) "a mano" else null,
                if (aMano && iniOriginal != null)
                    "En el .ini: ${conUnidad(iniOriginal.valor, unidad)} · toca para cambiar"
                else
                    "${mayuscula(texto.explica)} · toca para cambiar",
                if (aMano) Marca.azul else pizarra,
                onClick = { app.abrirFiltros() },
            )
        }
        // Umbrales que el .ini no deja cambiar: se muestran sin acción.
        filtros.filter { !it.ajustable && it.operador in UMBRALES && it.nombre !in FIJOS }.forEach { f ->
            FilaFiltro(
                textoDe(f).resumen(conUnidad(f.valor, unidadFiltro(app, f))),
                null,
                "Fijo: el .ini no deja cambiarlo", pizarra,
            )
        }
        // Los fijos sin umbral se juntan en una sola fila.
        val casillas = filtros.filter { !it.ajustable && (it.nombre in FIJOS || it.operador !in UMBRALES) }
        // Collects non-adjustable filters that are either listed in FIJOS, even if they have a
        // threshold operator, or have no threshold operator. The three rows therefore never repeat
        // a filter. FIJOS names are used as written, and other names are lowercased. For example,
        // aceleración, ASE and corte join into "Sin aceleración, ASE ni corte".
        if (casillas.isNotEmpty()) {
            FilaFiltro(
                "Sin ${enLista("ni", casillas.map { FIJOS[it.nombre]?.first ?: (NOMBRES_FILTROS[it.nombre]?.invoke(it) ?: it.etiqueta).lowercase() })}",
                null,
                "Fijos: el .ini no deja cambiarlos", pizarra,
            )
        }
        // Fuera del calentamiento, si la VE del .ini filtra por sus ejes, se avisa.
        val zonaVe = app.sesion.definicion?.analisisVe?.estandar.orEmpty()
        // Only the VE summary checks this. Any entry of the definition's VE analysis starting with
        // "xAxis" or "yAxis" adds a row saying that readings outside the table axes are dropped.
        if (!enAfinacion && zonaVe.any { it.startsWith("xAxis") || it.startsWith("yAxis") }) {
            FilaFiltro("Dentro de la tabla", null, "Fuera de los ejes de la VE no se usa", pizarra)
        }
        // Límites propios de la app.
        FilaFiltro(
            if (enAfinacion) "Con calentamiento y AFR creíble" else "Punto quieto y AFR creíble",
            null,
            "Límites propios de la app", pizarra,
        )
    }
}

/** El número, con un decimal solo si no es entero. */
fun corto(d: Double): String = Ejes.formatear(d, if (d == floor(d)) 0 else 1)

/** El número [corto], y su unidad si la hay. */
fun conUnidad(d: Double, unidad: String): String = corto(d) + if (unidad.isEmpty()) "" else " $unidad"

/** Une los nombres con comas y el conector antes del último ("a, b y c"). */
fun enLista(y: String, nombres: List<String>): String =
    if (nombres.size <= 1) nombres.joinToString("")
    else nombres.dropLast(1).joinToString(", ") + " $y ${nombres.last()}"

/** Pone en mayúscula solo la primera letra. */
fun mayuscula(s: String): String =
    if (s.isEmpty()) s else s[0].uppercase() + s.substring(1)

/** La frase de un filtro de umbral: la conocida, o la genérica armada con su etiqueta. */
fun textoDe(f: FiltroAnalisis): TextoFiltro =
    TEXTOS_FILTROS[f.nombre] ?: TextoFiltro(
        { "${f.etiqueta}: ${if (f.operador.startsWith("<")) "desde" else "hasta"} $it" },
        f.etiqueta,
        if (f.operador.startsWith("<")) "por debajo no se usa" else "por encima no se usa",
    )

/**
 * Picks the unit by channel. Temperature channels follow the user's setting, so Temperatura.F
 * gives °F and anything else gives °C. Unknown channels give an empty string, so conUnidad appends
 * nothing and FilaFiltro draws no unit text.
 */
fun unidadFiltro(app: EstadoApp, f: FiltroAnalisis): String = when (f.canal) {
    in CANALES_TEMPERATURA ->
        if (app.unidades.temperatura == Temperatura.F) "°F" else "°C"
    "rpm" -> "rpm"
    "throttle", "tps" -> "%"
    else -> ""
}

/**
 * Full editing screen for the filters of the active vehicle, with one section per analysis, a
 * grouped fixed row and buttons to reset or close.
 */
@Composable
fun PantallaFiltros(app: EstadoApp) {
    val colores = LocalColores.current
    // Se lee para recomponer cuando cambian los filtros.
    app.revisionFiltros
    // A null vehicle changes both the subtitle and the note about where the values are stored.
    val vehiculo = app.vehiculoActivo

    Pantalla(app) {
        Cabecera(
            titulo = "Filtros",
            subtitulo = "Autoafinación · ${vehiculo?.nombre ?: "sin vehículo elegido"}",
            onAtras = { app.cerrar() },
        ) {
            AyudaCabecera(app, "filtros")
        }

        Desplazable(espacio = 9.dp) {
            // Filtros del análisis de la VE y del calentamiento.
            val analisis = app.analisis(false)?.filtros.orEmpty()
            val analisisWue = app.analisis(true)?.filtros.orEmpty()
            // With no filters in either analysis, only the connect warning is shown and the reset
            // and close buttons are not drawn.
            if (analisis.isEmpty() && analisisWue.isEmpty()) {
                Aviso("Conecta una ECU: los filtros salen de su .ini.", Marca.azul)
            } else {
                // Los editables de la tabla (VE) y del calentamiento (WUE) van por separado.
                val editableVe = analisis.filter { it.ajustable && it.operador in UMBRALES }
                // The same filter name can appear in both sections. Each row uses its own key and
                // its own fijarFiltro target, so editing one leaves the other unchanged.
                val editableWue = analisisWue.filter { it.ajustable && it.operador in UMBRALES }
                if (editableVe.isNotEmpty()) {
                    Seccion("Tabla VE", Marca.azul)
                    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        editableVe.forEach { f ->
                            FilaEditable(app, enAfinacion = false, f, Marca.azul)
                        }
                    }
                }
                if (editableWue.isNotEmpty()) {
                    Seccion("Calentamiento", Marca.ambar)
                    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        editableWue.forEach { f ->
                            FilaEditable(app, enAfinacion = true, f, Marca.ambar)
                        }
                    }
                }
                // Los fijos de ambos análisis, una vez por nombre.
                val fijos = (analisis + analisisWue).filter { !it.ajustable }.distinctBy { it.nombre }
                // Unlike the summary, this takes every non-adjustable filter, fixed thresholds
                // included. distinctBy keeps the first occurrence, so the VE entry wins over the
                // warmup one. For example, aceleración and corte de inyección become "Aceleración
                // y corte de inyección". apagado is true, so the stripe and title are muted.
                if (fijos.isNotEmpty()) {
                    Seccion("Fijos", Paletas.pizarra.b)
                    val nombres = fijos.map {
                        FIJOS[it.nombre]?.second
                            ?: (NOMBRES_FILTROS[it.nombre]?.invoke(it) ?: it.etiqueta).lowercase()
                    }
                    FilaFiltro(
                        mayuscula(enLista("y", nombres)),
                        null,
                        "El .ini no deja cambiarlos", Paletas.pizarra.b, true,
                    )
                }
                // The note only appears when the VE analysis has minCltFilter among its editable
                // filters.
                if (editableVe.any { it.nombre == "minCltFilter" }) {
                    Aviso("Bajar el motor mínimo no ensucia la VE: la app igual descarta las lecturas con enriquecimiento de calentamiento.", Marca.azul)
                }
                Text(
                    (if (vehiculo != null) "Se guardan por vehículo, en el teléfono."
                    else "Sin vehículo elegido se guardan en el teléfono para cualquier ECU.") +
                        " No cambian nada en la ECU.",
                    style = cuerpo(12.5.sp, color = colores.tenue),
                )
                Row(
                    Modifier.padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The reset button is highlighted while at least one override exists.
                    BotonSecundario(
                        "Volver al .ini", Modifier.weight(1.2f), altura = 46.dp,
                        seleccionado = app.filtrosAMano().isNotEmpty(),
                    ) {
                        app.volverFiltrosAlIni()
                    }
                    // Closes without saving anything extra, since each edit is already stored by
                    // fijarFiltro when the sheet returns.
                    BotonInclinado("Listo", Marca.azul, Modifier.weight(1f), altura = 46.dp) { app.cerrar() }
                }
            }
        }
    }
}

// Fila de un filtro editable: al tocarla abre la hoja para cambiar su valor.
@Composable
fun FilaEditable(app: EstadoApp, enAfinacion: Boolean, f: FiltroAnalisis, color: Color) {
    // Built the same way as in the summary, so both screens agree on whether this filter is
    // overridden.
    val clave = (if (enAfinacion) "wue." else "ve.") + f.nombre
    val aMano = clave in app.filtrosAMano()
    val iniOriginal = app.filtroDelIni(f.nombre, enAfinacion)
    val unidad = unidadFiltro(app, f)
    val texto = textoDe(f)
    val numero = corto(f.valor) to unidad
    // The closure is rebuilt only when app, f or iniOriginal change. The unit and text are read
    // again on each tap, so a temperature unit change made since the last composition is used.
    val alTocar: () -> Unit = remember(app, f, iniOriginal) {
        {
            val unidadHoja = unidadFiltro(app, f)
            val textoHoja = textoDe(f)
            val sesion = app.sesion
            val contexto = sesion.contexto
            // The first gauge of the definition reading the same channel as the filter supplies
            // the editor limits.
            val medidor = sesion.definicion?.medidores?.values?.firstOrNull { it.canal == f.canal }
            // Los límites del editor salen del medidor del canal; sin él, unos amplios alrededor del valor.
            val desde = contexto?.let { c -> medidor?.let { m -> runCatching { m.minimo.valor(c) }.getOrNull() } }
                ?: min(0.0, f.valor)
            // The gauge limits are evaluated with runCatching, so a failing expression falls back
            // to the defaults. Without a gauge, the range is min(0, value) to max(3 × value, 100).
            // A value of 70 gives 0..210, 20 gives 0..100 and -10 gives -10..100.
            val hasta = contexto?.let { c -> medidor?.let { m -> runCatching { m.maximo.valor(c) }.getOrNull() } }
                ?: max(f.valor * 3.0, 100.0)
            // The bounds are passed through min and max, so gauge limits given in reverse still
            // form a valid range. The step is 50 for rpm and 1 otherwise. The chosen value is
            // stored with enAfinacion, so it lands in the analysis this row belongs to.
            app.hoja = {
                EditorNumero(
                    app, textoHoja.nombre, f.valor, unidadHoja,
                    min(desde, hasta), max(desde, hasta),
                    if (f.canal == "rpm") 50.0 else 1.0, 0,
                    "En el .ini: ${if (iniOriginal != null) conUnidad(iniOriginal.valor, unidadHoja) else "—"}; " +
                        "${textoHoja.explica} al autoafinar. Se guarda en este vehículo, en el teléfono: no cambia nada en la ECU.",
                    false,
                ) { nuevo -> app.fijarFiltro(f.nombre, nuevo, enAfinacion) }
            }
        }
    }
    // The row always carries a status badge (".ini" or "a mano") and the value on the right.
    // Because numero is set, FilaFiltro shows the number instead of the arrow even though the row
    // is clickable.
    FilaFiltro(
        texto.nombre,
        if (aMano) "a mano" else ".ini",
        if (aMano && iniOriginal != null)
            "En el .ini: ${conUnidad(iniOriginal.valor, unidad)} · ${texto.explica}"
        else
            mayuscula(texto.explica),
        color,
        numero = numero,
        onClick = alTocar,
    )
}

/**
 * Fila de un filtro: franja de color, título, estado opcional ("a mano" o ".ini"), ayuda y,
 * a la derecha, el número con su unidad, una flecha si se puede tocar o solo un margen.
 */
@Composable
fun FilaFiltro(
    titulo: String,
    estado: String?,
    ayuda: String,
    color: Color,
    apagado: Boolean = false,
    numero: Pair<String, String>? = null,
    onClick: (() -> Unit)? = null,
) {
    val colores = LocalColores.current
    val linea = colores.linea
    // Rows are at least 52dp tall. They become clickable with a Button role only when onClick is
    // given, so rows without an action are not announced as buttons.
    val fondo = Modifier.fillMaxWidth().heightIn(min = 52.dp).background(colores.fila)
    Row(
        if (onClick != null) fondo.clickable(role = Role.Button, onClick = onClick) else fondo,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The muted line colour replaces the given colour when apagado, which matches the dimmed
        // title.
        Box(Modifier.width(3.dp).height(24.dp).background(if (apagado) linea else color))
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill = false lets a long title shrink and wrap to two lines, so the
                // badge stays beside it instead of being pushed out of the row.
                Text(
                    titulo, Modifier.weight(1f, fill = false),
                    overflow = TextOverflow.Ellipsis, maxLines = 2,
                    style = cuerpo(14.5.sp, FontWeight.SemiBold, if (apagado) colores.tenue else colores.texto),
                )
                if (estado != null) {
                    Spacer(Modifier.width(7.dp))
                    // Only the exact text "a mano" gets the blue highlight. Any other status text
                    // gets the neutral style.
                    val aMano = estado == "a mano"
                    Box(
                        Modifier
                            .background(if (aMano) Marca.azul.copy(alpha = 0.16f) else linea.copy(alpha = 0.6f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    ) {
                        Text(
                            estado, maxLines = 1,
                            style = cuerpo(10.5.sp, FontWeight.Bold, if (aMano) Marca.enlace else colores.textoSuave),
                        )
                    }
                }
            }
            Text(
                ayuda, Modifier.padding(top = 2.dp),
                overflow = TextOverflow.Ellipsis, maxLines = 2,
                style = cuerpo(12.sp, color = colores.tenue),
            )
        }
        // The number takes precedence over the arrow, and the arrow only shows on clickable rows
        // without a number. Otherwise a plain margin keeps the right edge aligned.
        if (numero != null) {
            Spacer(Modifier.width(8.dp))
            Text(numero.first, maxLines = 1, style = num(18.sp))
            // An empty unit draws nothing, so values without a unit sit flush against the trailing
            // margin.
            if (numero.second.isNotEmpty()) {
                Text(
                    " ${numero.second}", maxLines = 1,
                    style = cuerpo(11.5.sp, FontWeight.SemiBold, colores.tenue),
                )
            }
            Spacer(Modifier.width(14.dp))
        } else if (onClick != null) {
            IconoLinea("sig", 18.dp, colores.apagado)
            Spacer(Modifier.width(10.dp))
        } else {
            Spacer(Modifier.width(12.dp))
        }
    }
}
