/*
 * Plays a splash animation driven by one clock value F, which runs from 0 to 2.35 over 2350 ms, so
 * F equals elapsed seconds. AperturaLogo reads F on every frame and passes it to Rayas, Destello,
 * Estela, two Fantasma copies and LogoConBrillos. Each of these maps its own window of F to 0..1
 * with tramo and then interpolates with mezcla. Sizes are scaled from a 390 dp reference width.
 * BarridoConectando is separate: it sweeps a Tacometro needle with keyframes.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.iconos.DibujoSvg
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.mono
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.tan
import com.quadenix.stuner.app.tablero.Tacometro

// Curvas de la animación de apertura.
val ENTRA = CubicBezierEasing(0.12f, 0.82f, 0.24f, 1f)   // entrada del logo
val SUAVE = CubicBezierEasing(0.2f, 0.8f, 0.3f, 1f)      // aparición de textos
val ABRE = CubicBezierEasing(0.3f, 0f, 0.2f, 1f)         // apertura de la barra
val DISIPA = CubicBezierEasing(0.2f, 0.6f, 0.35f, 1f)    // desvanecido de la estela

// Avance de p dentro del tramo [a, b], limitado a 0..1 y pasado por la curva.
fun tramo(p: Float, a: Float, b: Float, e: Easing): Float {
    // Example: p=0.5, a=0.3, b=0.75 gives t=0.2/0.45≈0.44 before easing. Any p at or below a gives
    // e(0), and any p at or above b gives e(1).
    val t = ((p - a) / (b - a)).coerceIn(0f, 1f); return e.transform(t)
}
/**
 * t is not clamped here, so callers keep it in 0..1 through tramo or through their own range
 * checks.
 */
fun mezcla(a: Float, b: Float, t: Float): Float = a + (b - a) * t

// Colores de las franjas: azul, blanco, rojo, blanco, azul.
val BANDERA = listOf(
    Color(0xFF0772DF), Color(0xFFFEFEFE), Color(0xFFEB191E),
    Color(0xFFFEFEFE), Color(0xFF0772DF)
)

@Composable
fun AperturaLogo(onTerminada: () -> Unit) {
    // F = progreso único de la animación; cada capa toma su tramo con tramo()/mezcla().
    val prog = remember { Animatable(0f) }
    // Keyed on Unit, so the effect runs once per entry into composition. animateTo suspends until
    // the clock finishes, so onTerminada runs only after the full 2350 ms. The clickable below can
    // also call it earlier on a tap.
    LaunchedEffect(Unit) {
        prog.animateTo(2.35f, tween(2350, easing = LinearEasing))
        onTerminada()
    }
    // Reading prog.value here makes the whole tree recompose on every animation frame.
    val F = prog.value
    // During the last 0.3 s (F 2.05..2.35) the layer alpha falls from 1 to 0, so the screen has
    // faded out when onTerminada fires.
    BoxWithConstraints(
        Modifier.fillMaxSize()
            .graphicsLayer { alpha = 1f - tramo(F, 2.05f, 2.35f, LinearEasing) }
            .drawBehind { drawRect(Color(0xFF0C0C0F)) }
            .clickable(interactionSource = MutableInteractionSource(), indication = null) { onTerminada() }
    ) {
        // Medidas relativas a un ancho de referencia de 390 dp.
        val escala = maxWidth / 390.dp
        // With a 390 dp width, escala=1, ancho=280 dp and alto≈131.5 dp. The logo's vertical
        // centre sits at about 45.5% of the height.
        val ancho = (280f * escala).dp
        val alto = ancho * 0.46958f
        val centroY = maxHeight * 0.4549763f
        // Sacudida breve al llegar el logo.
        val t = F - 0.75f
        // t counts from the moment the logo lands (F=0.75). The offset steps every 40 ms and is
        // zero from t=0.16 to 0.23. Example: F=0.80 gives t=0.05 and an offset of (-4, 2) dp.
        val sacudida = if (t in 0f..0.23f) {
            when {
                t < 0.04f -> DpOffset(4.dp, (-3).dp)
                t < 0.08f -> DpOffset((-4).dp, 2.dp)
                t < 0.12f -> DpOffset(3.dp, 2.dp)
                t < 0.16f -> DpOffset((-2).dp, (-1).dp)
                else -> DpOffset.Zero
            }
        } else {
            DpOffset.Zero
        }
        // The shake offsets this whole box, so the stripes, the flash, the logo and the texts all
        // move together.
        Box(Modifier.fillMaxSize().offset(sacudida.x, sacudida.y)) {
            Rayas(F, escala, centroY)
            Destello(F, ancho * 1.43f, centroY)
            // Entrada horizontal del logo desde la izquierda, con un pequeño rebote.
            val entradaX = when {
                F < 0.3f -> -480f
                F < 0.75f -> mezcla(-480f, 9f, tramo(F, 0.3f, 0.75f, ENTRA))
                else -> mezcla(9f, 0f, tramo(F, 0.75f, 0.90999997f, CubicBezierEasing(0.42f, 0f, 0.58f, 1f)))
            }
            // Inclinación (grados) mientras entra.
            val inclinacion = when {
                F < 0.3f -> -14f
                F < 0.75f -> mezcla(-14f, 4f, tramo(F, 0.3f, 0.75f, ENTRA))
                else -> mezcla(4f, 0f, tramo(F, 0.75f, 0.90999997f, LinearEasing))
            }
            val mitad = alto / 2f
            Box(
                Modifier.align(Alignment.TopCenter)
                    .offset((entradaX * escala).dp, centroY - mitad)
                    .size(ancho, alto)
                    .drawWithContent {
                        // values[4] is the horizontal skew entry of the matrix, so x shifts by
                        // tan(angle)·y from the box's top edge. At inclinacion=-14° every 100 px
                        // down moves about 25 px right.
                        withTransform({
                            val m = Matrix()
                            m.values[4] = tan(-inclinacion * PI.toFloat() / 180f)
                            transform(m)
                        }) {
                            // The receiver is qualified because the withTransform lambda's scope
                            // is a plain DrawScope that lacks drawContent.
                            this@drawWithContent.drawContent()
                        }
                    }
            ) {
                // Draw order sets stacking: the trail is at the back, then two ghosts, and the
                // logo is on top. The second ghost trails twice as far, with more blur.
                Estela(F, ancho, alto)
                Fantasma(F, ancho, alto, (-46f * escala).dp, (-36f * escala).dp, 3.dp, Color.White.copy(alpha = 0.5f))
                Fantasma(F, ancho, alto, (-92f * escala).dp, (-72f * escala).dp, 5.dp, Color(0x66789AFF))
                LogoConBrillos(F, ancho, alto)
            }
            // The title column starts 30 scaled dp below the logo's bottom edge.
            Column(
                Modifier.align(Alignment.TopCenter).offset(y = centroY + mitad + (30f * escala).dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Between F 0.99 and 1.39 the title fades in and slides from 26 dp on the left to
                // its place.
                val aparece = tramo(F, 0.99f, 1.39f, SUAVE)
                val estilo = disp(40.sp, Color.White)
                Text(
                    "STuner",
                    Modifier.graphicsLayer {
                        alpha = aparece
                        translationX = ((1f - aparece) * -26f).dp.toPx()
                    },
                    style = estilo
                )
                val abre = tramo(F, 1.17f, 1.5699999f, ABRE)
                // scaleX uses the layer's default centre pivot, so the flag bar opens outward from
                // the middle between F 1.17 and 1.57.
                Canvas(Modifier.padding(top = 8.dp).size(132.dp, 4.dp).graphicsLayer { scaleX = abre }) {
                    drawRect(Brush.horizontalGradient(BANDERA))
                }
            }
            val desvela = tramo(F, 1.6f, 2.0f, SUAVE)
            val estiloWeb = mono(12.sp, Color(0xFF9AA4B3)).copy(
                fontWeight = FontWeight.Medium,
                letterSpacing = (mezcla(0.42f, 0.14f, desvela) * 12f).sp
            )
            Text(
                "sitio.example",
                Modifier.align(Alignment.BottomCenter).padding(bottom = 46.dp).graphicsLayer {
                    alpha = desvela
                    translationY = ((1f - desvela) * 8f).dp.toPx()
                },
                style = estiloWeb
            )
        }
    }
}

// Barrido de la aguja del tacómetro hasta el tope y de vuelta a cero.
@Composable
fun BarridoConectando(modifier: Modifier) {
    val v = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // The needle holds 0 until 350 ms and rises to 8000 by 1150 ms. It holds until 1400 ms and
        // returns to the target 0 at 2200 ms. Each using easing applies to the segment that starts
        // at its keyframe.
        v.animateTo(
            0f,
            keyframes {
                durationMillis = 2200
                0f at 350 using CubicBezierEasing(0.5f, 0f, 0.2f, 1f)
                8000f at 1150
                8000f at 1400 using CubicBezierEasing(0.55f, 0f, 0.35f, 1f)
            }
        )
    }
    // The current animated value is passed on each frame.
    Tacometro(v.value, 7000.0, modifier)
}

// Destello radial y onda expansiva cuando el logo se detiene.
@Composable
fun Destello(F: Float, lado: Dp, centroY: Dp) {
    Canvas(Modifier.fillMaxSize()) {
        val centro = Offset(size.width / 2f, centroY.toPx())
        // The flash lasts 0.55 s after landing and the ring 0.6 s; outside those windows nothing
        // is drawn.
        val t = F - 0.75f
        if (t in 0f..0.55f) {
            // For the first 70 ms the flash grows from 0.4 to 1 and brightens to 0.9. Over the
            // next 480 ms it grows to 1.6 and fades to 0. Example: t=0.31 gives (0.24/0.48)=0.5,
            // so escala=1.3 and intensidad=0.45.
            val escala = if (t < 0.07f) mezcla(0.4f, 1f, t / 0.07f) else mezcla(1f, 1.6f, (t - 0.07f) / 0.48f)
            val intensidad = if (t < 0.07f) {
                mezcla(0f, 0.9f, t / 0.07f)
            } else {
                mezcla(0.9f, 0f, (t - 0.07f) / 0.48f)
            }
            // lado is 1.43 times the logo width, so at 280 dp the radius at escala 1 is about 200
            // dp. The gradient is fully transparent beyond 62% of it.
            val radio = lado.toPx() / 2f * escala
            drawCircle(
                Brush.radialGradient(
                    0f to Color.White.copy(alpha = 0.95f * intensidad),
                    0.26f to Color(0xFF96C3FF).copy(alpha = intensidad * 0.5f),
                    0.62f to Color(0x002F86FF),
                    center = centro,
                    radius = radio
                ),
                radius = radio,
                center = centro
            )
        }
        if (t in 0f..0.6f) {
            // The ring grows from 12% to 100% of 240 dp while its alpha drops from 0.85 to 0.
            val onda = CubicBezierEasing(0.2f, 0.7f, 0.3f, 1f).transform(t / 0.6f)
            drawCircle(
                Color.White.copy(alpha = (1f - onda) * 0.85f),
                radius = mezcla(0.12f, 1f, onda) * 240.dp.toPx(),
                center = centro,
                style = Stroke(2.dp.toPx())
            )
        }
    }
}

// Estela de franjas de color detrás del logo; se estira, desplaza y desvanece.
@Composable
fun Estela(F: Float, lado: Dp, lado2: Dp) {
    // Before F=0.75, d stays 0, so from F 0.25 to 0.75 the trail shows at full strength. It
    // dissipates until F 1.55 and is skipped once d reaches 1.
    val d = tramo(F, 0.75f, 1.55f, DISIPA)
    if (d >= 1f || F < 0.25f) return
    // (color de BANDERA, grosor, largo) de cada franja
    val c = listOf(
        Triple(0, 7f, 290f),
        Triple(1, 7f, 335f),
        Triple(2, 14f, 400f),
        Triple(1, 7f, 335f),
        Triple(0, 7f, 290f)
    )
    // Blur grows from 2.5 dp to 12 dp as d goes from 0 to 1.
    val sigma = d * 9.5f + 2.5f
    Canvas(
        Modifier.size(lado, lado2)
            .graphicsLayer {
                // As d goes from 0 to 1, the alpha drops from 0.95 to 0, the trail drifts 26 dp
                // left and its height stretches to 1.9 times.
                alpha = (1f - d) * 0.95f
                translationX = (-26f * d).dp.toPx()
                scaleY = d * 0.9f + 1f
            }
            .blur(sigma.dp, sigma.dp)
    ) {
        val x = size.width * 0.4f
        // The stripes are 7+7+14+7+7=42 dp thick with four 1 dp gaps, which makes 46 dp. Starting
        // 23 dp above the middle therefore centres the stack vertically.
        var y = size.height / 2f - 23.dp.toPx()
        c.forEachIndexed { i, (tipo, grueso, largo) ->
            // Pulso de largo mientras el logo aún entra.
            val pulso = if (F < 0.75f) sin(31f * F + i) * 0.08f + 1f else 1f
            val largoPx = largo.dp.toPx() * pulso
            val gruesoPx = grueso.dp.toPx()
            // tipo picks from BANDERA: 0 is blue, 1 is white and 2 is red.
            val base = BANDERA[when (tipo) { 1 -> 1; 2 -> 2; else -> 0 }]
            // Each stripe ends at 40% of the width and extends leftwards. It is transparent at its
            // far end and nearly opaque next to the logo.
            val inicio = x - largoPx
            drawRect(
                Brush.horizontalGradient(
                    0f to base.copy(alpha = 0f),
                    0.45f to base.copy(alpha = 0.35f),
                    0.92f to base.copy(alpha = 0.95f),
                    startX = inicio,
                    endX = x
                ),
                Offset(inicio, y),
                Size(largoPx, gruesoPx)
            )
            y = 1.dp.toPx() + gruesoPx + y
        }
    }
}

// Copia desenfocada y teñida del logo que lo sigue desde atrás al entrar.
@Composable
fun Fantasma(k: Float, lado: Dp, lado2: Dp, dx: Dp, dy: Dp, sigma: Dp, col: Color) {
    val km = when {
        // Opacity rises to 0.85 by F=0.3, eases to 0.60 by 0.70 and fades out by 0.85. Near zero
        // the ghost is skipped.
        k < 0.30f -> tramo(k, 0f, 0.30f, LinearEasing) * 0.85f
        k < 0.70f -> mezcla(0.85f, 0.60f, tramo(k, 0.30f, 0.70f, LinearEasing))
        else -> mezcla(0.60f, 0f, tramo(k, 0.70f, 0.85f, LinearEasing))
    }
    if (km <= 0.01f) return
    // The offset stays at dx until F=0.3, moves to dy by 0.70, then returns to 0 by 0.85. At
    // escala 1 the first ghost goes -46, then -36, then 0 dp.
    val u = if (k < 0.70f) mezcla(dx.value, dy.value, tramo(k, 0.30f, 0.70f, LinearEasing))
    else mezcla(dy.value, 0f, tramo(k, 0.70f, 0.85f, LinearEasing))
    Box(
        Modifier.size(lado, lado2).offset(x = u.dp)
            .graphicsLayer {
                alpha = km
                // Offscreen compositing lets the SrcIn rectangle recolour only the ghost's own
                // pixels. The result is a tinted silhouette that keeps the logo's alpha.
                compositingStrategy = CompositingStrategy.Offscreen
            }
            .blur(sigma, sigma)
            .drawWithContent {
                drawContent()
                drawRect(col, blendMode = BlendMode.SrcIn)
            }
    ) {
        DibujoSvg(Modifier.fillMaxSize())
    }
}

// Logo con dos brillos que lo cruzan en diagonal.
@Composable
fun LogoConBrillos(F: Float, lado: Dp, lado2: Dp) {
    Box(
        Modifier.size(lado, lado2)
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                // Banda inclinada con bordes desvanecidos, pintada solo sobre el logo.
                fun banda(x: Float, grueso: Float, col: Color) {
                    // The band is a parallelogram. Its top edge is offset h3 right of x, its
                    // bottom edge h3 left, and it reaches 30% beyond the box above and below.
                    // SrcAtop on the offscreen layer paints it only where the logo has pixels.
                    val h3 = size.height * 0.36f
                    val path = Path()
                    path.moveTo(x + h3, -size.height * 0.3f)
                    path.lineTo(x + h3 + grueso, -size.height * 0.3f)
                    path.lineTo(x - h3 + grueso, size.height * 1.3f)
                    path.lineTo(x - h3, size.height * 1.3f)
                    path.close()
                    drawPath(
                        path,
                        Brush.horizontalGradient(
                            listOf(col.copy(alpha = 0f), col, col.copy(alpha = 0f)),
                            x - h3,
                            x + h3 + grueso
                        ),
                        blendMode = BlendMode.SrcAtop
                    )
                }
                drawContent()
                // The first sweep moves x from 0.62 to -0.10 of the width, right to left. The
                // 0.001..0.999 check skips it while at rest.
                val brillo = tramo(F, 0.79f, 1.15f, CubicBezierEasing(0.45f, 0f, 0.3f, 1f))
                if (brillo in 0.001f..0.999f) {
                    banda((0.62f - brillo * 0.72f) * size.width, 46.dp.toPx(), Color(0x99FFECEC))
                }
                val brillo2 = tramo(F, 1.0699999f, 1.55f, CubicBezierEasing(0.4f, 0f, 0.2f, 1f))
                if (brillo2 in 0.001f..0.999f) {
                    val atras = -(90.dp.toPx())
                    // The second sweep moves left to right, from -90 dp to 200 dp beyond the right
                    // edge. At 280 dp width that is -90 to 480 dp.
                    banda((290.dp.toPx() + size.width) * brillo2 + atras, 64.dp.toPx(), Color(0x99FFFFFF))
                }
            }
    ) {
        DibujoSvg(Modifier.fillMaxSize())
    }
}

// Rayas horizontales que cruzan la pantalla de derecha a izquierda.
@Composable
fun Rayas(pos: Float, div: Float, lado2: Dp) {
    Canvas(Modifier.fillMaxSize()) {
        // Valor pseudoaleatorio fijo en [0, 1) para cada raya y semilla.
        fun azar(i: Int, s: Int): Float {
            // The result depends only on i and s, so each stripe keeps the same traits on every
            // frame.
            val d = sin(s * 78.233 + i * 12.9898) * 43758.5453
            return (d - floor(d)).toFloat()
        }
        val centro = lado2.toPx()
        for (i in 0 until 24) {
            // Vertical offset from the logo centre, within ±220 reference dp. White stripes get
            // alpha 0.75 at the centre, falling to 0.2 at the outer limit.
            val cx = (azar(i, 1) - 0.5f) * 440f * div
            val side = 1f - min(1f, abs(cx) / (220f * div))
            val col = when (i % 6) {
                2 -> Color(0xFF2F86FF)
                4 -> Color(0xFFFF3B40)
                else -> Color.White.copy(alpha = side * 0.55f + 0.2f)
            }
            // density·value converts reference dp to px. Lengths range from 70 to 280 dp, and
            // thickness is 1, 2 or 3 dp.
            val largo = (azar(i, 2) * 210f + 70f) * div
            val largoPx = density * largo
            val grosor = if (azar(i, 3) > 0.7f) 3f else if (azar(i, 3) > 0.35f) 2f else 1f
            val sep = density * grosor
            // Each stripe starts after a delay of up to 0.62 s and crosses in 0.3 or 0.42 s.
            // Example: a delay of 0.31 s and a 0.42 s crossing give u=0.5 at F=0.52.
            val u = (pos - azar(i, 4) * 0.62f) / (if (azar(i, 5) > 0.5f) 0.3f else 0.42f)
            if (!(u <= 0f) && !(u >= 1f)) {
                // x moves from 400 to -320 reference dp as u goes from 0 to 1. The gradient is
                // opaque at the leading left edge and fades toward the tail.
                val alt = density * ((400f - u * 720f) * div)
                val step = density * cx + centro
                drawRect(
                    Brush.horizontalGradient(listOf(col, col.copy(alpha = 0f)), alt, alt + largoPx),
                    Offset(alt, step),
                    Size(largoPx, sep)
                )
            }
        }
    }
}
