/*
 * Builds the shared Compose pieces of the app's look: list rows, chips, flat buttons, section
 * titles, a segmented control, banners, text fields, a switch, headers, the bottom tab bar, a
 * status strip and self-shrinking text. Each composable reads the current colour set from
 * LocalColores during composition and picks fills and text colours from it, often branching on its
 * oscuro flag for dark or light variants. Many surfaces clip to an Inclinado shape before painting
 * a background, so the fill follows that outline. Larger pieces reuse smaller ones: BarraEstado
 * uses Led and ChipModo, Cabecera uses BotonIcono and TextoAjustable, FondoTaller paints
 * rayasTaller behind its content, and the inclined and secondary buttons route their labels
 * through TextoAjustable.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.iconos.DibujoSvg
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.pantallas.EtiquetaPremium

/**
 * Componentes reutilizables: placas inclinadas, botones planos, filas de lista, chips y barras.
 * Todo consume los colores vía [LocalColores].
 */

// ───────────────────── Fila de lista ─────────────────────
@Composable
fun Fila(
    texto: String,
    subtexto: String?,
    color: Color,
    muted: Boolean = false,
    etiqueta: String? = null,
    bloqueado: Boolean = false,
    altura: Dp = 56.dp,
    onClick: (() -> Unit)? = null,
    premium: Boolean? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val c = LocalColores.current
    // The row becomes clickable, shows the trailing chevron and uses the narrower 10dp end gap
    // only when onClick is given, so a null onClick yields a static display row.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = altura)
            .background(c.fila)
            .let { if (onClick != null) it.clickable(role = Role.Button, onClick = onClick) else it },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The accent bar is 28dp shorter than the row's minimum height, so the default 56dp gives
        // a 28dp bar; muted rows swap the accent colour for the line colour.
        Box(Modifier.width(3.dp).height(altura - 28.dp).background(if (muted) c.linea else color))
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill = false lets the title take only the width it needs, so the
                // lock icon and premium tag sit right after the text instead of at the far edge,
                // while long titles still ellipsize after two lines.
                Text(texto, Modifier.weight(1f, fill = false), overflow = TextOverflow.Ellipsis, maxLines = 2, style = cuerpo(14.5.sp, FontWeight.SemiBold, if (muted) c.tenue else c.texto))
                if (bloqueado) {
                    Spacer(Modifier.width(6.dp))
                    IconoLinea("candado", 14.dp, Marca.ambar)
                }
                // The premium flag is forwarded unchanged: null hides the tag, while both true and
                // false render one.
                if (premium != null) { Spacer(Modifier.width(8.dp)); EtiquetaPremium(premium) }
            }
            if (subtexto != null) Text(subtexto, Modifier.padding(top = 2.dp), overflow = TextOverflow.Ellipsis, maxLines = 2, style = cuerpo(12.sp, color = c.tenue))
        }
        // After the text column the order is fixed: optional chip, then the caller's trailing
        // content invoked in this RowScope, then the chevron.
        if (etiqueta != null) { Chip(etiqueta); Spacer(Modifier.width(8.dp)) }
        trailing?.invoke(this)
        if (onClick != null) IconoLinea("sig", 18.dp, c.apagado)
        Spacer(Modifier.width(if (onClick != null) 10.dp else 12.dp))
    }
}

// Chip con el modo actual; clicable solo si hay acción.
@Composable
fun ChipModo(modo: Modo, onClick: (() -> Unit)?) {
    val c = LocalColores.current
    // Each mode maps to a background and text colour pair; MONITOREO uses a 7% white or black wash
    // depending on the dark flag, and every mode not listed falls to the red pair.
    val (fondo, texto) = when (modo) {
        Modo.AFINACION -> Marca.ambar.copy(alpha = 0.14f) to c.ambarTexto
        Modo.MONITOREO -> (if (c.oscuro) Color.White else Color.Black).copy(alpha = 0.07f) to c.textoSuave
        Modo.TABLERO -> Marca.azul.copy(alpha = 0.16f) to Marca.enlace
        else -> Marca.rojo.copy(alpha = 0.16f) to Color(0xFFFF7A7E)
    }
    // Clipping comes before the background so the tint follows the Inclinado outline; the click is
    // attached before the horizontal padding, so the padded area is tappable too.
    val mod = Modifier.height(22.dp).clip(Inclinado(5f, 0)).background(fondo)
    Box((if (onClick != null) mod.clickable(role = Role.Button, onClick = onClick) else mod).padding(horizontal = 12.dp), contentAlignment = Alignment.Center) {
        // 0.07.sp * 10 gives 0.7sp of letter spacing on the uppercased mode label.
        Text(modo.texto.uppercase(), style = it(10.5.sp, texto).copy(letterSpacing = 0.07.sp * 10))
    }
}

/**
 * Both default colours are evaluated at each call from the colour set in effect there; the default
 * fill is a 7% white wash on dark themes and a 6% black wash on light ones.
 */
@Composable
fun Chip(
    texto: String,
    color: Color = LocalColores.current.textoSuave,
    fondo: Color = if (LocalColores.current.oscuro) Color.White.copy(alpha = 0.07f) else Color.Black.copy(alpha = 0.06f),
) {
    Box(Modifier.background(fondo).padding(horizontal = 8.dp, vertical = 4.dp)) {
        Text(texto, style = cuerpo(11.5.sp, FontWeight.SemiBold, legible(color)))
    }
}

// ───────────────────── Tarjetas ─────────────────────
@Composable
fun Modifier.panel(radio: Dp): Modifier {
    // The corner value reaches Inclinado as a bare number (radio.value), and the vertical gradient
    // from panelArriba to panelAbajo is painted inside that clipped outline.
    val modifier = this
    val c = LocalColores.current
    return modifier.clip(Inclinado(radio.value, 1)).background(Brush.verticalGradient(listOf(c.panelArriba, c.panelAbajo)))
}

// Rayas diagonales del fondo de taller, dejando libre la franja central.
fun DrawScope.rayasTaller(clara: Boolean, ancho: Float, alto: Float) {
    // The stripes are faint on purpose: 2.8% white on the dark theme and 3% black on the light
    // one.
    val color = (if (clara) Color.White else Color.Black).copy(alpha = if (clara) 0.028f else 0.030f)
    val separacion = 12.dp.toPx()
    // Each stripe runs from (x + corrida, 0) down to (x, alto), so its lean is 21% of the height;
    // starting x at -corrida puts the first stripe's top end at the left edge, so the top-left
    // corner is covered.
    val corrida = alto * 0.21f
    var x = -corrida
    while (x < ancho) {
        // The test uses the bottom end x, skipping stripes whose bottom falls between 18% and 72%
        // of the width; on a 1000px canvas only x below 180 or above 720 is drawn, with a new
        // stripe every 12dp.
        if (x < ancho * 0.18f || x > ancho * 0.72f) {
            drawLine(color, Offset(x + corrida, 0f), Offset(x, alto), strokeWidth = 1.5.dp.toPx())
        }
        x += separacion
    }
}

// ───────────────────── Botones ─────────────────────
@Composable
fun Led(color: Color, modifier: Modifier = Modifier) {
    // Two concentric circles make the LED: an 11dp halo at 18% opacity behind a 7dp solid core of
    // the same colour.
    Box(modifier.size(11.dp), contentAlignment = Alignment.Center) {
        Box(Modifier.size(11.dp).clip(CircleShape).background(color.copy(alpha = 0.18f)))
        Box(Modifier.size(7.dp).clip(CircleShape).background(color))
    }
}

@Composable
fun BotonIcono(nombre: String, desc: String, onClick: () -> Unit, color: Color = LocalColores.current.textoSuave, size: Dp = 24.dp) {
    // The 44dp circular box is the touch target whatever the icon size, and desc becomes the click
    // label announced by accessibility services.
    Box(Modifier.size(44.dp).clip(CircleShape).clickable(onClickLabel = desc, role = Role.Button, onClick = onClick), contentAlignment = Alignment.Center) {
        IconoLinea(nombre, size, color)
    }
}

/** Botón plano de placa inclinada. */
@Composable
fun BotonInclinado(
    texto: String,
    color: Color,
    modifier: Modifier = Modifier,
    fondo: Color = Color.White,
    altura: Dp = 50.dp,
    habilitado: Boolean = true,
    onClick: () -> Unit,
) {
    // The slant passed to Inclinado scales with height as 0.22 × altura, so the default 50dp
    // button passes 11; disabled buttons show the colour at 35% alpha and ignore clicks.
    Box(
        modifier.height(altura).clip(Inclinado(0.22f * altura.value, 0))
            .background(if (habilitado) color else color.copy(alpha = 0.35f))
            .clickable(enabled = habilitado, role = Role.Button, onClick = onClick)
            .padding(horizontal = 22.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label starts at 16sp, may shrink to 11sp and wraps to a second line only when
        // needed; fondo is used as the text colour here, not as a fill.
        TextoAjustable(texto, it(16.sp, fondo).copy(letterSpacing = 1.sp), minSize = 11.sp, align = TextAlign.Center, lineasMax = 2)
    }
}

/** Botón secundario plano inclinado, con fondo neutro tintado. */
@Composable
fun BotonSecundario(
    texto: String,
    modifier: Modifier,
    icono: String? = null,
    altura: Dp,
    seleccionado: Boolean = true,
    premium: Boolean? = null,
    onClick: () -> Unit,
) {
    val c = LocalColores.current
    // ink is white on dark themes and black on light ones and is only used faintly, at 9% alpha
    // when selected and 4.5% otherwise.
    val ink = if (c.oscuro) Color.White else Color.Black
    val fg = if (seleccionado) c.texto else c.apagado
    // seleccionado also enables the click, so an unselected secondary button is drawn dimmed and
    // cannot be pressed.
    Row(
        modifier.height(altura).clip(Inclinado(altura.value * 0.22f, 0))
            .background(ink.copy(alpha = if (seleccionado) 0.09f else 0.045f))
            .clickable(enabled = seleccionado, role = Role.Button, onClick = onClick)
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        if (icono != null) { IconoLinea(icono, 18.dp, fg); Spacer(Modifier.width(8.dp)) }
        TextoAjustable(texto, it(16.sp, fg).copy(letterSpacing = 1.sp), minSize = 11.sp, align = TextAlign.Center, lineasMax = 2)
        if (premium != null) { Spacer(Modifier.width(10.dp)); EtiquetaPremium(premium) }
    }
}

/** Botón de panel plano de placa inclinada. */
@Composable
fun BotonPanel(
    texto: String,
    modifier: Modifier = Modifier,
    icono: String? = null,
    seleccionado: Boolean = false,
    habilitado: Boolean = true,
    premium: Boolean? = null,
    onClick: () -> Unit,
) {
    val c = LocalColores.current
    // Disabled outranks selected for the text: a selected but disabled button gets the apagado
    // text colour while its background stays blue and its icon stays white.
    val fg = when {
        !habilitado -> c.apagado
        seleccionado -> Color.White
        else -> c.texto
    }
    Row(
        modifier.heightIn(min = 46.dp).clip(Inclinado(9f, 1))
            .background(if (seleccionado) Marca.azul else c.fila)
            .clickable(enabled = habilitado, role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        if (icono != null) {
            IconoLinea(icono, 18.dp, if (seleccionado) Color.White else c.textoSuave)
            Spacer(Modifier.width(8.dp))
        }
        Text(texto, maxLines = 1, style = cuerpo(14.sp, FontWeight.SemiBold, fg))
        if (premium != null) { Spacer(Modifier.width(8.dp)); EtiquetaPremium(premium) }
    }
}

/** Placa de título de sección limpia (varilla + título). */
@Composable
fun Seccion(texto: String, color: Color, modifier: Modifier = Modifier, accion: String? = null, onAccion: (() -> Unit)? = null) {
    Row(modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Pestana(color, ancho = 14.dp)
        Spacer(Modifier.width(9.dp))
        Text(texto, Modifier.weight(1f), style = it(14.5.sp))
        // The action text is clickable whenever accion is non-null; with a null onAccion the
        // ?.invoke makes a tap do nothing.
        if (accion != null)
            Text(
                accion,
                // El padding amplía el área táctil alrededor del texto.
                modifier = Modifier
                    .clickable { onAccion?.invoke() }
                    .padding(4.dp),
                style = cuerpo(12.5.sp, FontWeight.Bold, Marca.enlace),
            )
    }
}

/** Varilla inclinada que acompaña a un título de sección. */
@Composable
fun Pestana(color: Color, modifier: Modifier = Modifier, ancho: Dp = 20.dp) {
    Canvas(modifier.size(ancho, 3.dp)) {
        // With s = 0.7 the path is a parallelogram whose top edge spans 70% to 100% of the width
        // and bottom edge 0 to 30%; for the 14dp section tab the top runs 9.8 to 14dp and the
        // bottom 0 to 4.2dp over 3dp of height.
        val s = 0.7f
        drawPath(
            Path().apply {
                moveTo(size.width * s, 0f)
                lineTo(size.width, 0f)
                lineTo(size.width * (1f - s), size.height)
                lineTo(0f, size.height)
                close()
            },
            color,
        )
    }
}

/** Control segmentado plano con desplazamiento horizontal. */
@Composable
fun Segmentado(opciones: List<String>, seleccion: Int, modifier: Modifier = Modifier, onSelect: (Int) -> Unit) {
    val c = LocalColores.current
    // Clip and fill precede horizontalScroll, so the backdrop stays at the visible size while
    // segments scroll inside it, and the 4dp padding belongs to the scrolled content.
    Row(
        modifier
            .clip(Inclinado(8f, 1)).background(c.fila)
            .horizontalScroll(rememberScrollState()).padding(4.dp),
    ) {
        opciones.forEachIndexed { idx, op ->
            val activo = idx == seleccion
            // Each segment's click handler is a SeleccionIndice built from onSelect and that
            // segment's own index, with the Tab role for accessibility.
            Box(
                Modifier
                    .heightIn(min = 36.dp)
                    .background(
                        when {
                            // Selected segments invert against the theme: near-white fill with
                            // near-black text on dark themes, near-black fill with white text on
                            // light ones; the rest are transparent with tenue text.
                            activo && c.oscuro -> Color(0xFFE9EDF3)
                            activo -> Color(0xFF0C0E11)
                            else -> Color.Transparent
                        },
                    )
                    .clickable(role = Role.Tab, onClick = SeleccionIndice(onSelect, idx))
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The option text never wraps, so a long option widens its segment and the row's
                // horizontal scroll absorbs the overflow.
                Text(
                    op,
                    softWrap = false,
                    maxLines = 1,
                    style = cuerpo(
                        14.sp,
                        FontWeight.SemiBold,
                        when {
                            activo && c.oscuro -> Color(0xFF0C0E11)
                            activo -> Color.White
                            else -> c.tenue
                        },
                    ),
                )
            }
        }
    }
}

// ───────────────────── Aviso (banner tintado) ─────────────────────
@Composable
fun Aviso(texto: String, color: Color = Marca.ambar, modifier: Modifier = Modifier, titulo: String? = null) {
    val c = LocalColores.current
    // The banner fill is the accent at 12% alpha, and Alignment.Top keeps the icon level with the
    // first line when the title and body span several lines.
    Row(
        modifier.fillMaxWidth().background(color.copy(alpha = 0.12f)).padding(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        IconoLinea("aviso", 20.dp, color)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            if (titulo != null) Text(titulo, style = cuerpo(14.sp, FontWeight.Bold, legible(color)))
            Text(texto, style = cuerpo(13.sp, color = c.textoSuave))
        }
    }
}

// ───────────────────── Text fields (planos) ─────────────────────
@Composable
fun CampoTexto(
    label: String,
    valor: String,
    onValor: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    secreto: Boolean = false,
    numerico: Boolean = false,
    multilinea: Int = 1,  // 1 = una sola línea; >1 = líneas mínimas del área de texto
) {
    val c = LocalColores.current
    Column(modifier.fillMaxWidth()) {
        Text(label, Modifier.padding(bottom = 4.dp), style = cuerpo(12.5.sp, FontWeight.SemiBold, c.tenue))
        // Placeholder and field share one TopStart box, so the placeholder is drawn underneath the
        // empty field rather than being part of its value.
        Box(
            Modifier
                .fillMaxWidth().heightIn(min = 48.dp)
                .clip(Inclinado(9f, 1))
                .background(c.fila)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The placeholder shows only while valor is empty and disappears with the first typed
            // character.
            if (valor.isEmpty() && placeholder.isNotEmpty()) Text(placeholder, style = cuerpo(15.sp, color = c.apagado))
            // multilinea 1 gives a single-line field; a larger value turns off single-line mode
            // and becomes the minimum line count, so 4 gives a box at least four lines tall.
            // secreto with numerico picks NumberPassword, otherwise Password, Number or Text, and
            // secreto alone masks the characters.
            BasicTextField(
                value = valor,
                onValueChange = onValor,
                singleLine = multilinea == 1,
                minLines = multilinea,
                textStyle = cuerpo(15.sp, color = c.texto),
                keyboardOptions = KeyboardOptions(keyboardType = if (secreto && numerico) KeyboardType.NumberPassword else if (secreto) KeyboardType.Password else if (numerico) KeyboardType.Number else KeyboardType.Text),
                visualTransformation = if (secreto) PasswordVisualTransformation() else VisualTransformation.None,
                cursorBrush = SolidColor(Marca.ambar),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

// ───────────────────── Interruptor ─────────────────────
@Composable
fun Interruptor(activado: Boolean, habilitado: Boolean = true, onChange: (Boolean) -> Unit) {
    val c = LocalColores.current
    // The track is 52×30dp and the thumb is 24dp plus 3dp padding per side, exactly 30dp;
    // contentAlignment moves it to the end when activado and to the start otherwise, and the click
    // handler is an InvertirCambio built from onChange and the current value.
    Box(
        Modifier
            .size(width = 52.dp, height = 30.dp)
            .clip(CircleShape)
            .background(if (activado) Marca.azul else c.linea)
            .clickable(enabled = habilitado, role = Role.Switch, onClick = InvertirCambio(onChange, activado)),
        contentAlignment = if (activado) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // A disabled switch draws its thumb at half opacity.
        Box(Modifier.padding(3.dp).size(24.dp).clip(CircleShape).background(Color.White.copy(alpha = if (habilitado) 1f else 0.5f)))
    }
}

// ───────────────────── Cabecera ─────────────────────
@Composable
fun Cabecera(
    titulo: String,
    subtitulo: String? = null,
    onAtras: (() -> Unit)? = null,
    accion: (@Composable () -> Unit)? = null,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    val c = LocalColores.current
    Row(
        Modifier.fillMaxWidth().heightIn(min = 58.dp).padding(start = 4.dp, end = 12.dp, top = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a back action a 12dp spacer takes the button's place, so the title keeps an
        // indent.
        if (onAtras != null) BotonIcono("atras", "Atrás", onAtras) else Spacer(Modifier.width(12.dp))
        if (accion != null) { accion(); Spacer(Modifier.width(10.dp)) }
        Column(Modifier.weight(1f)) {
            // The title shrinks from 23sp toward 16sp on one line and wraps to a second line only
            // if it overflows one line even at 16sp; the subtitle does the same between 12sp and
            // 10sp.
            TextoAjustable(titulo, disp(23.sp), minSize = 16.sp, lineasMax = 2)
            if (subtitulo != null) TextoAjustable(subtitulo, cuerpo(12.sp, color = c.tenue), Modifier.padding(top = 3.dp), minSize = 10.sp, lineasMax = 2)
        }
        trailing()
    }
}

// ───────────────────── Barra inferior de pestañas ─────────────────────
@Composable
fun BarraNavegacion(
    pestana: Pestanas?,
    ecuActiva: Boolean,
    aviso: Int,                  // contador para la pestaña QUEMAR
    onEcu: () -> Unit,
    premium: Boolean?,           // null = sin pestaña Premium; true = Premium con candado
    onSelect: (Pestanas) -> Unit,
) {
    val c = LocalColores.current
    // The bar and ECU panel colours come from fixed dark and light hex pairs rather than from the
    // colour set.
    val borde = if (c.oscuro) Color(0xFF111316) else Color(0xFFF7F8FA)
    val panel = if (c.oscuro) Color(0xFF1C1F24) else Color.White
    Row(
        Modifier.fillMaxWidth().height(70.dp).background(borde),
    ) {
        // Pestaña ECU separada, a la izquierda.
        Box(
            Modifier.width(76.dp).fillMaxHeight().background(panel)
                .clickable(onClickLabel = "Tu ECU", onClick = onEcu),
            contentAlignment = Alignment.Center,
        ) {
            // A 3dp red strip along the top marks the ECU box active; that box is fixed at 76dp
            // while the other tabs split the remaining width equally through weight(1f).
            if (ecuActiva) Box(Modifier.align(Alignment.TopCenter).fillMaxWidth().height(3.dp).background(Marca.rojoST))
            DibujoSvg(Modifier.size(52.dp, 25.dp))
        }
        // ST Premium solo se muestra si hay estado premium.
        val tabs = listOf(
            Pestanas.INICIO to "menu",
            Pestanas.TABLERO to "tablero",
            Pestanas.REGISTROS to "registros",
            Pestanas.QUEMAR to "quemar",
        ) + (if (premium != null) listOf(Pestanas.PREMIUM to "estrella") else emptyList())
        // nombres always holds a PREMIUM entry, but it is only looked up for tabs actually present
        // in the list.
        val nombres = mapOf(
            Pestanas.INICIO to "Inicio",
            Pestanas.TABLERO to "Dashboard",
            Pestanas.REGISTROS to "Registros",
            Pestanas.QUEMAR to "Quemar",
            Pestanas.PREMIUM to "ST Premium",
        )
        for ((p, icono) in tabs) {
            Box(
                Modifier.weight(1f).fillMaxHeight()
                    .clickable(onClickLabel = nombres[p]) { onSelect(p) },
                contentAlignment = Alignment.Center,
            ) {
                // Order matters: the selected tab gets the main text colour even when it is
                // PREMIUM, an unselected PREMIUM stays amber and the rest use textoSuave; a null
                // pestana highlights no tab.
                val colorIco = when {
                    p == pestana -> c.texto
                    p == Pestanas.PREMIUM -> Marca.ambar
                    else -> c.textoSuave
                }
                IconoLinea(icono, 27.dp, colorIco)
                // Candado superpuesto sobre la estrella cuando Premium está bloqueado.
                if (p == Pestanas.PREMIUM && premium == true) Box(
                    Modifier.offset(x = 12.dp, y = (-13).dp).size(19.dp)
                        .clip(CircleShape).background(if (c.oscuro) Color(0xFF111316) else Color(0xFFF7F8FA)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The lock badge appears only when premium is true; false shows the star tab
                    // without it.
                    IconoLinea("candado", 14.dp, Marca.ambar)
                }
                // The selected tab gets a 34×3dp red underline sitting 9dp above the bottom of the
                // bar.
                if (p == pestana)
                    Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 9.dp).size(34.dp, 3.dp).background(Marca.rojoST))
                // Badge ámbar con contador arriba-derecha del icono.
                if (p == Pestanas.QUEMAR && aviso > 0)
                    // The badge shows counts up to 9 and "9+" beyond, so 3 shows "3" and 12 shows
                    // "9+"; zero or negative aviso draws no badge.
                    Box(
                        Modifier.offset(x = 13.dp, y = (-14).dp)
                            .size(20.dp).clip(CircleShape).background(Marca.ambar),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(if (aviso > 9) "9+" else aviso.toString(),
                            style = cuerpo(11.sp, FontWeight.Bold, Color(0xFF14171B)))
                    }
            }
        }
    }
}

// ───────────────────── Barra de estado inferior ─────────────────────
/** Franja de estado: LED + etiqueta, velocidad opcional y chip de modo a la derecha. */
@Composable
fun BarraEstado(
    etiqueta: String,
    /** Velocidad por segundo. Si null, no se muestra. */
    bps: Double?,
    color: Color,
    modo: Modo?,
    onClick: (() -> Unit)?,
) {
    val c = LocalColores.current
    Row(
        Modifier
            .fillMaxWidth().height(34.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Led(color)
        Spacer(Modifier.width(8.dp))
        Text(etiqueta, overflow = TextOverflow.Ellipsis, maxLines = 1,
            style = cuerpo(12.5.sp, FontWeight.SemiBold, c.textoSuave))
        // bps is truncated by toInt, so 12.9 shows as "12/s"; null hides both the figure and its
        // spacer.
        if (bps != null) {
            Spacer(Modifier.width(8.dp))
            Text("${bps.toInt()}/s", style = mono(10.5.sp))
        }
        // The weighted spacer pushes the mode chip to the right edge, and onClick goes to ChipModo
        // so the chip is clickable only when it is non-null.
        Spacer(Modifier.weight(1f))
        if (modo != null) ChipModo(modo, onClick)
    }
}

// ───────────────────── Pantalla con fondo de taller ─────────────────────
@Composable
fun FondoTaller(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val c = LocalColores.current
    Box(modifier.fillMaxSize().background(c.fondo)) {
        // The stripes canvas is composed before content, so it draws over the solid fondo colour
        // but behind everything placed in the box.
        Canvas(Modifier.fillMaxSize()) {
            rayasTaller(c.oscuro, size.width, size.height)
        }
        content()
    }
}

// ───────────────────── Texto ajustable ─────────────────────

/**
 * Texto que reduce su tamaño hasta [minSize]. Si [lineasMax] supera a [lineas], las líneas
 * extra solo se usan cuando el texto no cabe a tamaño mínimo en el ancho disponible.
 */
@Composable
fun TextoAjustable(
    texto: AnnotatedString,
    style: TextStyle,
    modifier: Modifier,
    minSize: TextUnit,
    lineas: Int,
    align: TextAlign?,
    lineasMax: Int,
) {
    // The base size comes from style; the lower bound given to AjusteRapido is minSize only when
    // smaller than base, so base 16sp with minSize 11sp gives bounds 11sp and 16sp, while minSize
    // 20sp collapses both to 16sp.
    val base = style.fontSize
    val estilo = if (align != null) style.copy(textAlign = align) else style
    val ajuste = AjusteRapido(if (minSize.value < base.value) minSize else base, base, 0.5.sp)
    // When no extra lines are allowed the text is drawn with lineas as its limit and no
    // measurement takes place.
    if (lineasMax <= lineas) {
        BasicText(texto, modifier, estilo, maxLines = lineas, autoSize = ajuste)
    } else {
        // BoxWithConstraints receives the caller's modifier, so constraints.maxWidth is the width
        // left after it; the inner BasicText gets a bare Modifier so the caller's modifier is not
        // applied twice.
        BoxWithConstraints(modifier) {
            val medidor = rememberTextMeasurer()
            // The fit test measures at minSize, limited to lineas lines; only if even the smallest
            // size overflows may the text use up to lineasMax lines, so lineas 1 with lineasMax 2
            // keeps a label on one shrinking line until that fails.
            val cabe = !medidor.measure(
                text = texto,
                style = estilo.copy(fontSize = minSize),
                maxLines = lineas,
                constraints = Constraints(maxWidth = constraints.maxWidth),
            ).hasVisualOverflow
            BasicText(texto, Modifier, estilo, maxLines = if (cabe) lineas else lineasMax, autoSize = ajuste)
        }
    }
}

@Composable
fun TextoAjustable(
    texto: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    minSize: TextUnit,
    lineas: Int = 1,
    align: TextAlign? = null,
    lineasMax: Int = lineas,
) {
    // The String overload wraps the text in an AnnotatedString and defaults lineasMax to lineas,
    // which takes the unmeasured path.
    TextoAjustable(AnnotatedString(texto), style, modifier, minSize, lineas, align, lineasMax)
}
