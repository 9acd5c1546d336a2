/*
 * Builds the contextual help layer: a "?" button for screen headers, "ⓘ" dots beside individual
 * functions, and the overlay that shows their help. The buttons do not draw any help themselves.
 * They only write into shared EstadoApp fields: ayudaPantalla for a screen sheet, ayudaAbierta for
 * a function card, and anclaGlobo for the bounds of the "?" button. CapaAyuda must be placed in a
 * Box that covers the whole screen. It reads those fields and animates a dimmed scrim plus either
 * a bottom sheet or a centred card. It also shows a one-time balloon pointing at the anchored "?"
 * button. Everything here is hidden whenever app.ayudaContextual is false.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.AyudaPantalla
import com.quadenix.stuner.app.AyudaPantallas
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.iconos.Svg
import com.quadenix.stuner.app.tablero.LocalAnimaciones
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.panel
import kotlin.math.roundToInt

// === Sistema de AYUDA con globo ('?' contextual + ayuda detallada). ===

val FONDO = Color(0x99000000L)

/** Botón "?" secundario para las cabeceras de cada pantalla. */
@Composable
fun RowScope.AyudaCabecera(app: EstadoApp, pantalla: String) {
    // Always uses the default pulso = false, so a header button never records the balloon anchor.
    BotonAyuda(app, pantalla, Modifier.align(Alignment.Top).padding(top = 6.dp))
}

@Composable
fun BotonAyuda(app: EstadoApp, pantalla: String, mod: Modifier, pulso: Boolean = false) {
    // Draws nothing when contextual help is off, or when AyudaPantallas has no entry for this
    // screen id.
    if (!app.ayudaContextual) return
    val ayuda = AyudaPantallas.pantalla(pantalla) ?: return
    // Only a button created with pulso = true reports its position, and only until the balloon has
    // been seen.
    val anclar = pulso && !app.globoAyudaVisto
    if (anclar) {
        // Keyed on pantalla, so the effect is disposed and started again when the same button is
        // reused for another screen.
        DisposableEffect(pantalla) { AyudaBotonOnDispose(app, 0) }
    }
    // The onGloballyPositioned step is added only while anchoring and writes the root-relative
    // bounds on every layout pass, so the balloon follows the button if it moves. A click stores
    // the screen id, and that is what makes CapaAyuda open the sheet.
    Box(
        mod.size(44.dp).let { if (anclar) it.onGloballyPositioned { coords -> app.anclaGlobo = coords.boundsInRoot() } else it }
            .clip(CircleShape)
            .clickable(
                role = Role.Button,
                onClickLabel = "${AyudaPantallas.etiqueta("ayuda")}: ${ayuda.titulo}",
                onClick = { app.ayudaPantalla = pantalla },
            ),
        contentAlignment = Alignment.Center,
    ) { IconoPregunta(24.dp, LocalColores.current.textoSuave) }
}

/** Botón a ancho completo con "ⓘ" si la función tiene una ayuda de la lista. */
@Composable fun BotonConInfo(
    app: EstadoApp, id: String, nombre: String, paleta: Color, altura: Float,
    habilitado: Boolean = true, onClick: () -> Unit,
) {
    // With help available, the button takes weight(1f) so the 32dp dot and the 6dp gap fit beside
    // it. Otherwise the button fills the whole width.
    if (app.ayudaContextual && AyudaPantallas.funcion(id) != null) {
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            BotonInclinado(nombre, paleta, Modifier.weight(1f), altura = altura.dp,
                habilitado = habilitado, onClick = onClick)
            PuntoInfo(app, id)
        }
    } else {
        BotonInclinado(nombre, paleta, Modifier.fillMaxWidth(), altura = altura.dp,
            habilitado = habilitado, onClick = onClick)
    }
}

/** Icono ⓘ azul que abre la ayuda de la función, si la tiene. */
@Composable fun PuntoInfo(app: EstadoApp, id: String, mod: Modifier = Modifier) {
    if (!app.ayudaContextual) return
    // Returns with no space reserved when the function id has no help entry. A click stores the id
    // in ayudaAbierta for the centred card.
    val fn = AyudaPantallas.funcion(id) ?: return
    Box(
        mod.size(32.dp).clip(CircleShape).clickable(
            role = Role.Button, onClickLabel = fn.titulo, onClick = { app.ayudaAbierta = id },
        ),
        contentAlignment = Alignment.Center,
    ) { IconoLinea("info", 19f, Marca.enlace) }
}

/** La lámina de AYUDA DETALLADA (popup atenuado). Se pinta encima de todo. */
@Composable fun BoxScope.CapaAyuda(app: EstadoApp) {
    // When animations are off, every transition below is None, so layers appear and disappear
    // instantly.
    val anima = LocalAnimaciones.current
    val entrada = if (anima) fadeIn(tween(180)) else EnterTransition.None
    val salida = if (anima) fadeOut(tween(150)) else ExitTransition.None
    // La lámina de la PANTALLA. Se mantiene el último contenido para poder animar la salida.
    val pantAyt = app.ayudaPantalla
    val ultPant = remember { mutableStateOf<String?>(null) }
    SideEffect(TextoEstadoComposable(pantAyt, ultPant, 0))
    // The fallback to ultPant.value keeps the old sheet's content while pantAyt is already null
    // and the exit animation runs. Without enlacesDePago, the help is rebuilt with each step
    // removed whose upper-cased text contains the marker, so the match ignores case.
    val pant = (pantAyt ?: ultPant.value)?.let { AyudaPantallas.pantalla(it) }
        ?.let { p -> if (app.enlacesDePago) p else AyudaPantalla(p.titulo, p.para, p.pasos
            .filterNot { it.uppercase().contains("TUNER-SHOP.EXAMPLE") }, p.cuidado, p.notas) }
    // The scrim and the sheet are separate AnimatedVisibility siblings, so the scrim fades (200 ms
    // in) while the sheet slides.
    AnimatedVisibility(
        visible = pantAyt != null, modifier = Modifier.matchParentSize(),
        enter = if (anima) fadeIn(tween(200)) else EnterTransition.None,
        exit = salida,
    ) {
        // Tapping the dimmed area outside the sheet runs comunAccion(app, 17). The sheet's own
        // button uses 15.
        Box(Modifier.fillMaxSize().background(FONDO).clickable(onClick = comunAccion(app, 17)))
    }
    // La hoja sube desde abajo.
    val subir = if (anima) slideInVertically(tween(240, easing = FastOutSlowInEasing)) { it } else EnterTransition.None
    // The lambda returns the full height, so the sheet enters from, and exits to, fully below the
    // bottom edge. For example, a 600 px sheet starts 600 px down.
    val bajar = if (anima) slideOutVertically(tween(180, easing = FastOutSlowInEasing)) { it } else ExitTransition.None
    AnimatedVisibility(
        visible = pantAyt != null, modifier = Modifier.align(Alignment.BottomCenter),
        enter = subir,
        exit = bajar,
    ) {
        // If the id has no help entry, the layer becomes visible with nothing inside it.
        if (pant != null) {
            // A tap inside the panel is consumed there and does not reach the scrim behind it.
            Column(Modifier.widthIn(max = 640.dp).fillMaxWidth().heightIn(max = 720.dp).panel(0.dp)
                .clickable(remember { MutableInteractionSource() }, null) {}) {
                // Asa superior del panel
                Box(Modifier.fillMaxWidth().padding(top = 8.dp), contentAlignment = Alignment.Center) {
                    Box(Modifier.size(44.dp, 4.dp).background(LocalColores.current.linea))
                }
                // weight(1f, false) does not force the text to fill the space but lets it shrink.
                // Within the 720dp cap, long help scrolls and the button below stays on screen.
                ContenidoPantalla(pant, Modifier.weight(1f, false).verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, top = 12.dp, end = 20.dp))
                // The button sits outside the scrolling column, so it is always reachable.
                Box(Modifier.padding(20.dp, 12.dp, 20.dp, 20.dp)) { BotonEntendido(onClick = comunAccion(app, 15)) }
            }
        }
    }
    // La lámina de la FUNCIÓN (los ⓘ). Se mantiene el último contenido para poder animar la salida.
    val funAyt = app.ayudaAbierta
    val ultFun = remember { mutableStateOf<String?>(null) }
    SideEffect(TextoEstadoComposable(funAyt, ultFun, 1))
    // Same fallback as the screen sheet, so the card keeps its text while it fades out.
    val fun0 = (funAyt ?: ultFun.value)?.let { AyudaPantallas.funcion(it) }
    AnimatedVisibility(
        visible = funAyt != null, modifier = Modifier.matchParentSize(),
        enter = entrada,
        exit = salida,
    ) {
        // The card's scrim fades with the shared 180/150 ms transitions and closes through
        // comunAccion(app, 18).
        Box(Modifier.fillMaxSize().background(FONDO).clickable(onClick = comunAccion(app, 18)))
    }
    AnimatedVisibility(
        visible = funAyt != null, modifier = Modifier.align(Alignment.Center),
        enter = entrada,
        exit = salida,
    ) {
        if (fun0 != null) {
            // The padding comes before widthIn, which keeps a 24dp margin from the screen edges
            // even on narrow screens. The no-indication clickable swallows taps so they do not
            // reach the scrim.
            Column(Modifier.padding(24.dp).widthIn(max = 520.dp).fillMaxWidth().panel(16.dp)
                .clickable(remember { MutableInteractionSource() }, null) {}.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)) {
                EncabezadoAyuda(false, fun0.titulo)
                Text(fun0.para, style = cuerpo(14.sp, color = LocalColores.current.textoSuave))
                // Function help always shows its single cuidado text in the amber block.
                BloqueCuidado(listOf(fun0.cuidado))
                BotonEntendido(onClick = comunAccion(app, 16))
            }
        }
    }
    // El globo "?" sobre la pantalla actual (una sola vez). No aparece encima de una LÁMINA abierta.
    val ancla = app.anclaGlobo
    // Unread notices on screen hold the balloon back, so the two never overlap.
    val avisoEncima = app.avisosNuevos && app.avisosEnPantalla.isNotEmpty()
    // The balloon needs a recorded anchor. It stays hidden while it has already been seen, while
    // any sheet or card is open, or while a hoja or confirmacion is showing.
    val globoVisible = ancla != null && !app.globoAyudaVisto && !avisoEncima && pantAyt == null &&
        funAyt == null && app.hoja == null && app.confirmacion == null
    AnimatedVisibility(
        visible = globoVisible, modifier = Modifier.matchParentSize(),
        enter = entrada, exit = salida,
    ) {
        // Passes root pixel coordinates: the anchor's horizontal centre and its bottom edge.
        if (ancla != null) Globo(app, ancla.center.x, ancla.bottom)
    }
}

/**
 * Lays out the help in this order: header, purpose, numbered steps, then one combined warning
 * block.
 */
@Composable fun ContenidoPantalla(pant: AyudaPantalla, mod: Modifier) {
    val c = LocalColores.current
    Column(mod.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start) {
        EncabezadoAyuda(true, pant.titulo)
        Seccion(AyudaPantallas.etiqueta("para"), Marca.azul)
        Text(pant.para, style = cuerpo(14.sp, color = c.textoSuave))
        Seccion(AyudaPantallas.etiqueta("pasos"), Paletas.verde.b)
        Column(verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start) {
            pant.pasos.forEachIndexed { i, paso ->
                Row(verticalAlignment = Alignment.Top) {
                    val p = Paletas.verde
                    Box(Modifier.padding(top = 1.dp).size(24.dp, 20.dp).clip(Inclinado(4f, 0))
                        .background(p.b.copy(alpha = 0.18f)), contentAlignment = Alignment.Center) {
                        // Steps are numbered from 1, so index 0 shows "1".
                        Text("${i + 1}", style = it(12.sp, p.b))
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(paso, modifier = Modifier.weight(1f), style = cuerpo(14.sp, color = c.texto))
                }
            }
        }
        // Cuidado items come before notas. The amber block is left out entirely when both lists
        // are empty.
        val avisos = pant.cuidado + pant.notas
        if (avisos.isNotEmpty()) BloqueCuidado(avisos)
    }
}

/** Barra de avisos en ámbar con los puntos de cuidado y los consejos. */
@Composable fun BloqueCuidado(items: List<String>) {
    // The text column takes weight(1f), so long items wrap beside the 20 px icon instead of
    // pushing it off.
    Row(Modifier.fillMaxWidth().background(Marca.ambar.copy(alpha = 0.12f)).padding(12.dp),
        verticalAlignment = Alignment.Top) {
        IconoLinea("aviso", 20f, Marca.ambar)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(AyudaPantallas.etiqueta("cuidado"), style = cuerpo(14.sp, FontWeight.Bold, LocalColores.current.ambarTexto))
            items.forEach { Text(it, style = cuerpo(13.5.sp, color = LocalColores.current.texto)) }
        }
    }
}

@Composable fun EncabezadoAyuda(pantalla: Boolean, titulo: String) {
    EncabezadoFamilia(AyudaPantallas.etiqueta("ayuda"), titulo) {
        Box(Modifier.size(42.dp).clip(MaterialTheme.shapes.small)
            .background(Marca.azul.copy(alpha = 0.30f)),
            contentAlignment = Alignment.Center) {
            // A screen sheet gets the "herramienta" icon and a function card gets "sesion".
            IconoLinea(if (pantalla) "herramienta" else "sesion", 20f, Paletas.amarillo.b)
        }
    }
}

/** Cabecera con icono, la familia en mayúsculas y el título debajo. */
@Composable fun EncabezadoFamilia(
    familia: String, titulo: String, color: Color = LocalColores.current.tenue,
    icono: @Composable () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        icono()
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // The family label is upper-cased and letter-spaced above the larger display-style
            // title.
            Text(familia.uppercase(),
                style = cuerpo(11.sp, FontWeight.Bold, color).copy(letterSpacing = 1.2.sp))
            Text(titulo, style = disp(21.sp))
        }
    }
}

/** Globo que señala el botón "?"; se cierra al tocarlo. */
@Composable fun Globo(app: EstadoApp, x: Float, y: Float) {
    val d = LocalDensity.current
    // The balloon is 228dp wide, and its tip is right-aligned with a 15dp end padding and a 14dp
    // width. That puts the tip's centre at 228 − 15 − 7 = 206dp from the left edge. Subtracting
    // 206dp therefore puts the tip over the anchor's centre. At density 2 with the centre at 900
    // px, gx = 900 − 412 = 488.
    val gx = (x - with(d) { 206.dp.toPx() }).roundToInt()
    // The column is shifted up by the tip's 8dp height, so the tip overlaps the lower edge of the
    // button.
    val gy = (y - with(d) { 8.dp.toPx() }).roundToInt()
    Column(
        // The layer gives the whole screen's size: the balloon keeps only its own, so it takes no
        // taps meant for the screen below it and its text wraps inside its 228dp.
        Modifier.wrapContentSize(Alignment.TopStart).offset { IntOffset(gx, gy) }.width(228.dp)
            .clickable(role = Role.Button, onClickLabel = AyudaPantallas.etiqueta("entendido"),
                onClick = comunAccion(app, 19)),
        horizontalAlignment = Alignment.Start,
    ) {
        // Pico del globo, apuntando hacia el botón.
        Canvas(Modifier.align(Alignment.End).padding(end = 15.dp).size(14.dp, 8.dp)) {
            // A triangle with its apex at the top centre and its base along the bottom, so it
            // points up at the button.
            drawPath(Path().apply { moveTo(size.width / 2, 0f); lineTo(size.width, size.height); lineTo(0f, size.height); close() },
                Marca.azul)
        }
        // The balloon text fills the 228dp column and wraps inside it.
        Text(AyudaPantallas.etiqueta("globo"), modifier = Modifier.fillMaxWidth().clip(Inclinado(8f, 1))
            .background(Marca.azul).padding(horizontal = 14.dp, vertical = 10.dp),
            style = cuerpo(13.5.sp, FontWeight.SemiBold, Color.White))
    }
}

@Composable fun IconoPregunta(tam: Dp, color: Color) {
    // The icon is parsed once per composition. The colour is applied at draw time, so a colour
    // change needs no new parse.
    val svg = remember { Svg.de(
        "<circle cx=\"12\" cy=\"12\" r=\"8.5\"/>" +
        "<path d=\"M9.7 9.6a2.4 2.4 0 1 1 3.4 2.2c-0.7 0.4 -1.1 0.9 -1.1 1.7v0.4M12 16.6v0.4\"/>",
        base = Svg.Base("none", "currentColor", 1.8f, StrokeCap.Round, StrokeJoin.Round)) }
    // The drawing uses the tam × tam canvas that Modifier.size provides.
    Canvas(Modifier.size(tam)) { svg.dibujar(this, color) }
}

/** Botón de cierre de las fichas informativas. */
@Composable fun BotonEntendido(texto: String = AyudaPantallas.etiqueta("entendido"), onClick: () -> Unit) {
    // Always full width and 46dp tall. The label is upper-cased whatever text is passed in.
    BotonInclinado(texto.uppercase(), Marca.azul, Modifier.fillMaxWidth(),
        altura = 46.dp, onClick = onClick)
}
