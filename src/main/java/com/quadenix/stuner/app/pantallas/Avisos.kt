package com.quadenix.stuner.app.pantallas

import android.os.SystemClock
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.iconos.Svg
import com.quadenix.stuner.app.tablero.LocalAnimaciones
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Pestana
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.NivelAviso
import kotlinx.coroutines.delay
import kotlin.math.abs

/**
 * Capa de avisos: las tarjetas se apilan sobre la vista actual mientras haya avisos en pantalla.
 */

val ROJO_CLARO = Color(0xFFFF8A8D)

val CABECERA = 90.dp

/** Entrada desde arriba con desvanecido; sin animaciones aparece directamente. */
@Composable
fun Baja(clave: Long, modifier: Modifier, contenido: @Composable () -> Unit) {
    val anima = LocalAnimaciones.current
    val estado = remember(clave) {
        // With animations off the state starts visible and nothing is animated. Being keyed on
        // clave, a new key replays the entrance.
        MutableTransitionState(!anima).apply { targetState = true }
    }
    val entrada = if (!anima) {
        EnterTransition.None
    } else {
        slideInVertically(tween(240, easing = FastOutSlowInEasing)) { -it } + fadeIn(tween(180))
    }
    AnimatedVisibility(estado, modifier, entrada, ExitTransition.None) { contenido() }
}

@Composable
fun CapaAvisos(box: BoxScope, app: EstadoApp) {
    // Returning here also skips the expiry timer below, so expired notices are only removed while
    // avisosNuevos is true.
    if (!app.avisosNuevos) return
    val reales = app.avisosEnPantalla
    val avisos = app.avisos
    // The earliest deadline is taken over all notices, not only those on screen. The effect
    // restarts whenever it changes.
    val proximo = avisos.mapNotNull { it.vence }.minOrNull()
    // Al llegar el vencimiento más próximo se retiran los avisos vencidos.
    LaunchedEffect(proximo) {
        if (proximo != null) {
            // vence is compared with elapsedRealtime, so it is in milliseconds on that clock. A
            // deadline already passed gives a zero delay and removes the notices at once.
            delay((proximo - SystemClock.elapsedRealtime()).coerceAtLeast(0L))
            app.quitarAvisosVencidos()
        }
    }
    // MazoTarjetas calls first() on the list, so an empty list must never reach it.
    if (reales.isEmpty()) return
    BoxWithConstraints(modifier = with(box) { Modifier.matchParentSize() }) {
        // Apaisado (más ancho que alto): arriba a la derecha, a media anchura menos 18 dp;
        // vertical: arriba al centro, hasta 520 dp.
        val apaisado = maxWidth > maxHeight
        val ancho = if (apaisado) maxWidth / 2 - 18.dp else 520.dp
        Baja(
            reales.first().id,
            Modifier.align(if (apaisado) Alignment.TopEnd else Alignment.TopCenter)
                .padding(start = 12.dp, top = 6.dp, end = 12.dp).widthIn(max = ancho).fillMaxWidth(),
        ) { MazoTarjetas(app, reales, Modifier) }
    }
}

/**
 * Contenido del aviso: encabezado con el color del nivel, texto, cuidado y botones.
 * Peligro lleva un único botón (por defecto "Entendido"); los demás niveles traen un
 * único botón, o secundario + principal.
 */
@Composable
fun CuerpoAviso(app: EstadoApp, a: AvisoApp, modifier: Modifier) {
    val p = a.nivel == NivelAviso.PELIGRO
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Encabezado: etiqueta del nivel, título y color del nivel. El aviso de peligro que
        // ya pasó lleva un sufijo.
        EncabezadoFamilia(
            if (a.nivel == NivelAviso.PELIGRO && !a.sigue) a.nivel.etiqueta + " · ya pasó"
            else a.nivel.etiqueta,
            a.titulo,
            when (a.nivel) {
                // Peligro uses a lighter red than its card border for the header on the dark red
                // card. Info uses the link colour rather than its bar colour.
                NivelAviso.PELIGRO -> ROJO_CLARO
                NivelAviso.INFORMACION -> Marca.enlace
                else -> colorNivel(a.nivel)
            },
        ) { IconoNivel(a.nivel, 24.dp) }
        a.texto?.let {
            Text(
                it,
                overflow = TextOverflow.Ellipsis,
                maxLines = 6,
                style = cuerpo(14.sp, color = if (p) Color.White.copy(alpha = .86f) else LocalColores.current.textoSuave),
            )
        }
        // Cuidado: bloque neutro para los demás niveles, advertencia blanca en Peligro.
        a.cuidado?.let { txt ->
            if (p) CuidadoPeligro(txt) else BloqueCuidado(listOf(txt))
        }
        // Peligro always gets a button, "Entendido" by default. Other levels without boton show no
        // buttons.
        val texto = a.boton ?: if (p) "Entendido" else null
        val otro = a.otroBoton
        // Peligro ignores otroBoton and keeps a single acknowledge button.
        if (texto != null && otro != null && !p) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The secondary button only dismisses the notice and never calls accionAviso.
                BotonSecundario(otro.uppercase(), Modifier.weight(1f), altura = 46.dp) { app.descartarAviso(a.id) }
                BotonInclinado(texto.uppercase(), Marca.azul, Modifier.weight(1.3f), altura = 46.dp) { app.accionAviso(a) }
            }
        } else if (texto != null) {
            if (p) {
                // Aviso vinculante: solo el botón de acuse.
                BotonInclinado(texto.uppercase(), Marca.rojo, Modifier.fillMaxWidth(), altura = 46.dp) { app.accionAviso(a) }
            } else {
                BotonEntendido(texto) { app.accionAviso(a) }
            }
        }
    }
}

/** Advertencia de Peligro: icono y texto blanco sobre fondo oscuro. */
@Composable
fun CuidadoPeligro(texto: String) {
    Row(
        Modifier.fillMaxWidth().background(Color(0x66000000)).padding(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        IconoLinea("aviso", 20.dp, ROJO_CLARO)
        Spacer(Modifier.width(10.dp))
        Text(texto, style = cuerpo(14.sp, FontWeight.SemiBold, Color.White))
    }
}

/** Icono del nivel: icono de línea para Alerta e Info, SVG propio para los demás. */
@Composable
fun IconoNivel(nivel: NivelAviso, size: Dp) {
    when (nivel) {
        NivelAviso.ADVERTENCIA -> IconoLinea("aviso", size, Marca.ambar)
        NivelAviso.INFORMACION -> IconoLinea("info", size, Marca.enlace)
        else -> {
            val svg = remember(nivel) {
                val cuerpo = if (nivel == NivelAviso.PELIGRO)
                    "<path d=\"M8.4 3.2h7.2l5.2 5.2v7.2l-5.2 5.2H8.4l-5.2-5.2V8.4z\"/><path d=\"M12 7.6v5.4M12 16.3v0.4\"/>"
                else "<circle cx=\"12\" cy=\"12\" r=\"8.5\"/><path d=\"M8.3 12.3l2.6 2.6 4.9-5.3\"/>"
                Svg.de(
                    cuerpo, base = Svg.Base("none", "currentColor", 1.8f, StrokeCap.Round, StrokeJoin.Round),
                )
            }
            // Only Peligro and Listo reach this branch, since Alerta and Info are drawn above.
            // Peligro is drawn white and Listo takes its level colour.
            val blanco = if (nivel == NivelAviso.PELIGRO) Color.White
                        else when (nivel) { NivelAviso.PELIGRO -> ROJO_CLARO
                                            NivelAviso.INFORMACION -> Marca.enlace
                                            else -> colorNivel(nivel) }
            Canvas(Modifier.size(size)) { svg.dibujar(this, blanco) }
        }
    }
}

/**
 * Mazo de avisos: la tarjeta de adelante se arrastra para descartarla; por detrás asoma la
 * siguiente con su título y el conteo de las que faltan.
 */
@Composable
fun MazoTarjetas(app: EstadoApp, lista: List<AvisoApp>, modifier: Modifier) {
    // The list must not be empty, because first() throws otherwise.
    val top = lista.first()
    val atras = lista.getOrNull(1)
    val anima = LocalAnimaciones.current
    val ancho = LocalDensity.current.run { 600.dp.toPx() }
    // Offset and width are keyed on the front card, so each new card starts centred and is
    // measured again.
    var dx by remember(top.id) { mutableFloatStateOf(0f) }
    var tamano by remember(top.id) { mutableIntStateOf(0) }
    val estado = rememberDraggableState { v -> dx += v }

    // Arrastrar para cerrar: pasado un tercio del ancho la tarjeta sale y se descarta; si no,
    // vuelve a su sitio.
    val deslizar = Modifier
        .onSizeChanged { tamano = it.width }
        .draggable(
            state = estado,
            orientation = Orientation.Horizontal,
            onDragStopped = {
                if (tamano > 0 && abs(dx) > tamano / 3f) {
                    // The card leaves past a third of its measured width, so a 900 px card is
                    // dismissed beyond 300 px. It flies to ±600 dp whatever its width.
                    val destino = if (dx > 0f) ancho else -ancho
                    if (anima) animate(dx, destino) { v, _ -> dx = v }
                    // animate suspends, so the notice is dismissed only after the exit slide ends.
                    // Without animations it is dismissed at once.
                    app.descartarAviso(top.id)
                } else if (anima) {
                    animate(dx, 0f) { v, _ -> dx = v }
                } else {
                    dx = 0f
                }
            },
        )
        .graphicsLayer {
            translationX = dx
            // Opacity falls linearly with the drag, so at half the width alpha is 0.5. Before the
            // first measure tamano is 0 and the card stays opaque, which avoids dividing by zero.
            alpha = if (tamano > 0) (1f - abs(dx) / tamano).coerceIn(0f, 1f) else 1f
        }

    Box(modifier = deslizar.then(modifier)) {
        // Detrás: la siguiente tarjeta asomándose por debajo, con su título y el conteo de las
        // que faltan.
        atras?.let { b ->
            val n = lista.size - 2
            Inclinado(12f, 1).let { forma ->
                Row(
                    Modifier.align(Alignment.BottomCenter).padding(horizontal = 10.dp)
                        .fillMaxWidth().height(54.dp)
                        .clip(forma)
                        .background(if (b.nivel == NivelAviso.PELIGRO) Color(0xFF3A0B0E)
                                    else LocalColores.current.vacio)
                        .padding(start = 10.dp, end = 10.dp, bottom = 4.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    IconoNivel(b.nivel, size = 16.dp)
                    Spacer(Modifier.width(8.dp))
                    // n counts the cards behind the second one, so four notices read "· y 2 más".
                    Text(
                        (b.titulo) + if (n > 0) " · y $n más" else "",
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = cuerpo(12.5.sp, FontWeight.SemiBold, LocalColores.current.tenue),
                    )
                }
            }
        }
        // Adelante: la tarjeta activa.
        key(top.id) {
            // The bottom padding leaves the lower part of the 54 dp back strip visible under the
            // front card.
            TarjetaAviso(
                app, top,
                Modifier.padding(bottom = if (atras != null) 22.dp else 0.dp),
            )
        }
    }
}

/**
 * Tarjeta con jerarquía por nivel: Peligro es una tarjeta entera en degradado rojo oscuro con
 * barra superior y ribete rojos; los demás niveles son paneles neutros con borde y pestaña de
 * su color.
 */
@Composable
fun TarjetaAviso(app: EstadoApp, a: AvisoApp, modifier: Modifier) {
    val p = a.nivel == NivelAviso.PELIGRO
    val forma = Inclinado(16f, 1)
    val caja = if (p) {
        modifier
            .fillMaxWidth()
            .clip(forma)
            .background(Brush.verticalGradient(listOf(Color(0xFF5A1216), Color(0xFF3A0B0E))))
            .border(1.5.dp, Marca.rojo, forma)
    } else {
        modifier.fillMaxWidth().panel(16.dp)
            .border(1.dp, LocalColores.current.linea, forma)
    }
    // Swiping is the only visual way to dismiss a card, so the same dismissal is also exposed as
    // an accessibility action. Returning true reports that the action was handled.
    val acciones = listOf(
        CustomAccessibilityAction("descartar este aviso") { app.descartarAviso(a.id); true },
    )
    Column(
        caja
            .clickable(onClickLabel = a.titulo, role = Role.Button) { app.abrirAviso(a) }
            .semantics { customActions = acciones },
    ) {
        if (p) {
            // Barra superior del color del nivel.
            Box(Modifier.fillMaxWidth().height(6.dp).background(Marca.rojo))
        } else {
            Pestana(
                colorNivel(a.nivel), Modifier.padding(start = 20.dp), 28.dp
            )
        }
        CuerpoAviso(app, a, Modifier.padding(start = 20.dp, top = if (p) 12.dp else 10.dp, end = 20.dp, bottom = 12.dp))
        TiempoAviso(app, a)
    }
}

/**
 * Cuenta regresiva del aviso con vencimiento: una barra fina que se vacía hasta `vence`.
 * Solo se muestra con las animaciones activas.
 */
@Composable
fun TiempoAviso(app: EstadoApp, a: AvisoApp) {
    val vence = a.vence ?: return
    // At least 1 ms, so the fractions below never divide by zero.
    val total = (vence - a.desdeMs).coerceAtLeast(1L)
    if (!LocalAnimaciones.current) return
    // This is keyed on desdeMs as well as id, so a notice that is issued again restarts its
    // countdown.
    val frac = remember(a.id, a.desdeMs) {
        // The bar starts at the fraction still left. With desdeMs 0, vence 10000 and now 4000 it
        // starts at 0.6.
        Animatable(((vence - SystemClock.elapsedRealtime()).toFloat() / total).coerceIn(0f, 1f))
    }
    LaunchedEffect(a.id, a.desdeMs) {
        // The duration equals the remaining milliseconds, so the bar reaches zero at vence. For
        // example 0.6 × 10000 gives 6000 ms.
        vaciarTiempoAviso(frac, total)
    }
    Box(Modifier.fillMaxWidth(frac.value).height(2.dp).background(colorNivel(a.nivel)))
}

/**
 * This when is exhaustive, so a new level needs a branch here.
 */
fun colorNivel(n: NivelAviso): Color = when (n) {
    NivelAviso.PELIGRO -> Marca.rojo
    NivelAviso.ADVERTENCIA -> Marca.ambar
    NivelAviso.HECHO -> Marca.verde
    NivelAviso.INFORMACION -> Marca.azul
}
