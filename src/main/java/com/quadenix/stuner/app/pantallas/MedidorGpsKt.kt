/*
 * Composable screens for the GPS performance meter: a premium gate, a one-time GPS explanation, a
 * live run view, and result, history and shareable card screens built from stored passes. Each
 * screen with a premium gate calls sinPremium first and returns early when the paywall is drawn
 * instead. The meter screen reads app.revisionMedidor and then picks the live or waiting view from
 * the meter's state. The result, card and history screens reload app.pasadas() whenever
 * app.revisionPasadas changes, and the result and card screens show the pass whose id matches
 * app.pasadaVista, or the first pass if none matches. Times and speeds are formatted by seg and
 * kmh, which print a dash for a missing value.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.tema.BotonPanel
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.empezarMedidorSiFalta
import com.quadenix.stuner.app.tema.Chip
import com.quadenix.stuner.app.iconos.DibujoSvg
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Pestana
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.mono
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.Ejes.formatear
import com.quadenix.stuner.ecu.Ejes.mejores
import com.quadenix.stuner.medidor.CalidadGps
import com.quadenix.stuner.medidor.Hito
import com.quadenix.stuner.medidor.MedidorDesempeno
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.medidor.Prueba
import com.quadenix.stuner.medidor.PuntoPasada
import com.quadenix.stuner.unidades.Velocidad
import kotlinx.coroutines.launch

/** Rutas que pertenecen al medidor GPS. */
val DESTINOS_GPS: Set<Destino> = setOf(
    Destino.MedidorGps,
    Destino.GpsResultado,
    Destino.GpsTarjeta,
    Destino.GpsHistorial,
)

/**
 * A fixed 76 dp tile with a tab mark, a one-line label, and a large value followed by a small
 * unit; the other screens use it for times, RPM and pass summaries.
 */
@Composable
fun Casilla(etiqueta: String, valor: String, unidad: String, modifier: Modifier) {
    val colores = LocalColores.current
    Column(modifier.height(76.dp).panel(10.dp).padding(start = 10.dp, end = 4.dp)) {
        Pestana(Marca.azul)
        Spacer(Modifier.height(9.dp))
        Text(
            text = etiqueta,
            maxLines = 1,
            style = cuerpo(12.5.sp, FontWeight.Medium, colores.textoSuave),
        )
        Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Bottom) {
            Text(text = valor, maxLines = 1, style = num(22.sp))
            Text(
                text = " $unidad",
                modifier = Modifier.padding(bottom = 2.dp),
                style = cuerpo(10.5.sp, FontWeight.SemiBold, colores.tenue),
            )
        }
    }
}

/**
 * One selectable test chip; it is active when app.pruebaGps equals this test, and a tap writes the
 * test there, so only one chip in the row is highlighted at a time.
 */
@Composable
fun ChipPrueba(app: EstadoApp, prueba: Prueba, modifier: Modifier) {
    val colores = LocalColores.current
    val activo = app.pruebaGps == prueba
    Box(
        modifier
            .height(36.dp)
            .clip(Inclinado(7f, 0))
            .background(if (activo) Marca.azul else colores.fila)
            .clickable { app.pruebaGps = prueba },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = prueba.texto,
            maxLines = 1,
            style = cuerpo(12.5.sp, FontWeight.SemiBold, if (activo) Color.White else colores.textoSuave),
        )
    }
}

/**
 * Lays out two slots by the space it is given. For example, with 400×800 dp they stack in a
 * scrolling column. With 800×400 dp and the default 12 dp gap, each slot gets (800 − 12) / 2 = 394
 * dp side by side.
 */
@Composable
fun DosColumnas(
    modifier: Modifier,
    separacion: Dp = 12.dp,
    izquierda: @Composable () -> Unit,
    derecha: @Composable () -> Unit,
) {
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // Más alto que ancho: una sobre la otra, desplazables.
        if (maxWidth <= maxHeight) {
            Column(Modifier.verticalScroll(rememberScrollState()), Arrangement.spacedBy(separacion)) { izquierda(); derecha() }
        } else {
            // Las dos columnas se reparten el ancho disponible a partes iguales.
            val ancho = (maxWidth - separacion) / 2
            Row(horizontalArrangement = Arrangement.spacedBy(separacion)) {
                Box(Modifier.width(ancho)) { izquierda() }
                Box(Modifier.width(ancho)) { derecha() }
            }
        }
    }
}

/**
 * The live run view: elapsed time and speed from the meter on one side, and the latest RPM from
 * the session's live data on the other.
 */
@Composable
fun DurantePasada(app: EstadoApp, desempeno: MedidorDesempeno) {
    val colores = LocalColores.current
    // Collecting the live flow as state recomposes this view on each new sample, so the RPM tile
    // stays current while the run is measured.
    val vivo = app.sesion.vivo.collectAsState()
    val reloj: @Composable () -> Unit = {
        Column {
            Casilla("Tiempo", seg(desempeno.tiempo), "s", Modifier.fillMaxWidth())
            Text(
                text = kmh(desempeno.velocidad, app.unidades.velocidad),
                style = cuerpo(12.sp, color = colores.tenue),
            )
        }
    }
    val motor: @Composable () -> Unit = {
        Column {
            // The RPM comes from the "rpm" key of the latest sample; with no sample yet, or no
            // such key, the tile shows a dash.
            Casilla("RPM", vivo.value?.valores?.get("rpm")?.let { formatear(it, 0) } ?: "—", "rpm", Modifier.fillMaxWidth())
            // The raw enum name of the meter state is shown under the RPM.
            Text(
                text = desempeno.estado.name,
                style = cuerpo(12.sp, color = colores.tenue),
            )
        }
    }
    Pantalla(app, ancho = Dp.Unspecified) {
        DosColumnas(Modifier, izquierda = reloj, derecha = motor)
        Spacer(Modifier.height(16.dp))
        // Stopping goes through the meter itself; PantallaMedidorGps then leaves this view once
        // the state is no longer MIDIENDO.
        Text(
            text = "Parar",
            modifier = Modifier.clickable { desempeno.parar() },
            style = cuerpo(14.sp, FontWeight.Bold),
        )
    }
}

/**
 * Draws speed and, when present, RPM over the duration of a pass, each scaled to its own peak so
 * both curves use the full height.
 */
@Composable
fun GraficaPasada(pasada: Pasada, modifier: Modifier) {
    val colores = LocalColores.current
    Column(modifier.panel(9.dp).padding(14.dp, 10.dp)) {
        Row {
            Text(
                text = "— velocidad",
                style = cuerpo(11.5.sp, FontWeight.SemiBold, Marca.azul),
            )
            Spacer(Modifier.width(12.dp))
            // La leyenda de RPM solo aparece si la pasada trae RPM.
            if (pasada.puntos.any { it.rpm != null }) {
                Text(
                    text = "— RPM",
                    style = cuerpo(11.5.sp, FontWeight.SemiBold, Color(0xFFFFA51F)),
                )
            }
            Spacer(Modifier.weight(1f))
            Text(
                text = "a lo largo de la pasada",
                style = cuerpo(11.5.sp, color = colores.tenue),
            )
        }
        // The canvas takes the leftover height of the panel after the legend row.
        Canvas(Modifier.fillMaxWidth().weight(1f).padding(top = 6.dp)) {
            // The time axis runs from zero to the latest timestamp; a pass with no points draws
            // nothing at all.
            val duracion = pasada.puntos.maxOfOrNull { it.t } ?: return@Canvas

            // Traza una serie de la pasada: x por el tiempo, y por el valor sobre su máximo.
            fun linea(valor: (PuntoPasada) -> Double?, maximo: Double, color: Color, grosor: Float) {
                val path = Path()
                var primero = true
                for (punto in pasada.puntos) {
                    // Points without a value for this series are skipped, so the path joins the
                    // neighbouring points across the gap instead of breaking.
                    val v = valor(punto) ?: continue
                    // For example, t = 2.5 s in a 10 s pass on a 400 px wide canvas gives x = 100
                    // px.
                    val x = (punto.t / duracion * size.width).toFloat()
                    // The y axis is flipped: the series' maximum lands at the top (y = 0), and
                    // zero lands on the bottom edge.
                    val y = (size.height - v / maximo * size.height).toFloat()
                    if (primero) path.moveTo(x, y) else path.lineTo(x, y)
                    primero = false
                }
                drawPath(path, color, style = Stroke(width = grosor, cap = StrokeCap.Round))
            }

            // The baseline is drawn first, so the curves are painted over it.
            drawLine(colores.linea, Offset(0f, size.height), Offset(size.width, size.height))
            // Speed and RPM each have their own maximum, so a 7000 rpm peak and a 180 km/h peak
            // both reach the top of the chart.
            val maxVelocidad = pasada.puntos.mapNotNull { it.kmh }.maxOrNull()
            if (maxVelocidad != null) linea({ it.kmh }, maxVelocidad, Marca.azul, 2.dp.toPx())
            val maxRpm = pasada.puntos.mapNotNull { it.rpm }.maxOrNull()
            if (maxRpm != null) linea({ it.rpm }, maxRpm, Color(0xFFFFA51F), 1.5.dp.toPx())
        }
    }
}

/**
 * The waiting view before a run, ready only when the meter is in the LISTO state; a missing meter
 * counts as not ready and shows the GPS wait message.
 */
@Composable
fun ListoParaSalir(app: EstadoApp, desempeno: MedidorDesempeno?) {
    val colores = LocalColores.current
    val listo = desempeno?.estado == MedidorDesempeno.Estado.LISTO
    Pantalla(app, ancho = Dp.Unspecified) {
        PremiumDesempenoContenido(app, colores, desempeno, listo)
        Spacer(Modifier.height(16.dp))
        Text(
            text = if (listo) "Listo para salir" else "Esperando el GPS…",
            style = cuerpo(14.sp, FontWeight.Bold, if (listo) Marca.azul else colores.tenue),
        )
    }
}

/** La columna izquierda del medidor: las pruebas y, con medidor, la calidad del GPS. */
@Composable
fun ColumnaIzquierdaMedidor(desempeno: MedidorDesempeno?, app: EstadoApp) {
    // One chip per test, all with equal weight so they share the row width evenly; the quality
    // panel is added only when a meter exists.
    Column {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (prueba in Prueba.entries) ChipPrueba(app, prueba, Modifier.weight(1f))
        }
        if (desempeno != null) {
            Spacer(Modifier.height(16.dp))
            PanelCalidad(desempeno.calidad)
        }
    }
}

/**
 * Summarises GPS quality: the update rate, accuracy and satellite count, plus four signal bars and
 * a rating chip.
 */
@Composable
fun PanelCalidad(gps: CalidadGps) {
    val hz = gps.hz
    val colores = LocalColores.current
    Row(
        Modifier.fillMaxWidth().panel(9.dp).padding(14.dp, 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconoLinea("info", 20.dp, Marca.enlace)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = if (hz > 0.0) "GPS · ${formatear(hz, 0)} Hz" else "Buscando el GPS…",
                style = cuerpo(14.sp, FontWeight.Bold),
            )
            val precision = gps.precision?.let { "±${formatear(it.toDouble(), 1)} m" }
            // The accuracy and satellite parts are joined with a dot. When neither is known, the
            // hint about open sky is shown instead.
            val detalle = listOfNotNull(
                precision,
                gps.satelites?.let { "${it.toInt()} satélites" },
            ).joinToString(" · ")
            Text(
                text = if (detalle.isEmpty()) "Afuera, con el cielo despejado" else detalle,
                style = cuerpo(12.sp, color = colores.tenue),
            )
        }
        // Barras de señal: se encienden hasta el nivel de calidad.
        Row(
            horizontalArrangement = Arrangement.spacedBy(3.dp, Alignment.Start),
            verticalAlignment = Alignment.Bottom,
        ) {
            // Bar heights in dp. A bar is lit when its index is at most the quality level and
            // there is a fix, so level 2 lights the first three bars.
            listOf(10, 16, 22, 28).forEachIndexed { indice, alto ->
                Box(
                    Modifier
                        .size(6.dp, alto.dp)
                        .background(if (indice <= gps.nivel && hz > 0.0) Paletas.verde.b else colores.linea),
                )
            }
        }
        Spacer(Modifier.width(10.dp))
        // The rating is looked up by level, so gps.nivel must be in 0..3. Levels 2 and 3 get
        // green, and levels 0 and 1 get amber.
        Chip(
            listOf("Mala", "Regular", "Buena", "Muy buena")[gps.nivel],
            if (gps.nivel >= 2) Color(0xFF5FE39A) else Marca.ambar,
            (if (gps.nivel >= 2) Paletas.verde.b else Marca.ambar).copy(alpha = 0.15f),
        )
    }
}

/**
 * Lists every stored pass with its test, time and date, and marks the date in the accent colour
 * when the pass holds the best time for its test's main milestone.
 */
@Composable
fun PantallaGpsHistorial(app: EstadoApp) {
    val colores = LocalColores.current
    DisposableEffect(Unit) {
        AyudaBotonOnDispose(app, 1)
    }
    if (sinPremium(app)) return
    // The list is reloaded only when revisionPasadas changes, not on every recomposition.
    val pasadas = remember(app.revisionPasadas) { app.pasadas() }
    val mejores = mejores(pasadas)
    Pantalla(app) {
        for (pasada in pasadas) {
            // A pass without a time is never marked. Passes that tie for the best time are all
            // marked.
            val mejor = pasada.tiempo != null && mejores[Ejes.hitoPrincipal(pasada.prueba)] == pasada.tiempo
            Casilla(
                pasada.prueba.texto,
                seg(pasada.tiempo),
                "s",
                Modifier.fillMaxWidth().clickable { MedidorGpsLambda64(app, pasada).invoke() },
            )
            Text(
                text = pasada.fecha,
                style = cuerpo(11.sp, color = if (mejor) Marca.azul else colores.tenue),
            )
        }
    }
}

/**
 * Shows one pass in detail: the headline time, the chart, each milestone row, and buttons for the
 * log view and the share card.
 */
@Composable
fun PantallaGpsResultado(app: EstadoApp) {
    val colores = LocalColores.current
    DisposableEffect(Unit) {
        AyudaBotonOnDispose(app, 2)
    }
    if (sinPremium(app)) return
    // Lee la revisión para recomponer cuando cambian las pasadas.
    app.revisionPasadas
    // The remember key is the revision, so a new or deleted pass rebuilds the list and the
    // selection below.
    val pasadas = remember(app.revisionPasadas) { app.pasadas() }
    // A stale or unset pasadaVista falls back to the first pass; with no passes only the count is
    // shown.
    val pasada = pasadas.firstOrNull { it.id == app.pasadaVista } ?: pasadas.firstOrNull()
    Pantalla(app, ancho = Dp.Unspecified) {
        if (pasada != null) {
            Casilla(pasada.prueba.texto, seg(pasada.tiempo), "s", Modifier.fillMaxWidth())
            Spacer(Modifier.height(12.dp))
            GraficaPasada(pasada, Modifier.fillMaxWidth().height(180.dp))
            // Cada hito con su tiempo y la velocidad que llevaba; el principal, en grande.
            for ((hito, valor) in pasada.tiempos) {
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(hito.texto, Modifier.weight(1f), style = cuerpo(13.sp, color = colores.textoSuave))
                    // The row is flagged as the main one when the milestone equals the test's main
                    // milestone.
                    MedidorGpsLambda63(valor, hito == Ejes.hitoPrincipal(pasada.prueba), pasada, hito, colores, app)(this)
                }
            }
            Spacer(Modifier.height(12.dp))
            // The log button is offered only for passes that carry an engine log.
            if (pasada.registro != null) {
                BotonPanel("Ver con el registro", Modifier.fillMaxWidth()) { MedidorGpsLambda64(pasada, app).invoke() }
            }
            // Sharing moves to the card screen, which shows the same pasadaVista selection.
            BotonPanel("Compartir", Modifier.fillMaxWidth(), icono = "compartir") { app.ir(Destino.GpsTarjeta) }
        }
        Text(
            text = "${pasadas.size} pasadas",
            style = cuerpo(12.sp, color = colores.tenue),
        )
    }
}

/**
 * Renders the share card for the selected pass, and keeps its drawing in a graphics layer for the
 * share action.
 */
@Composable
fun PantallaGpsTarjeta(app: EstadoApp) {
    val colores = LocalColores.current
    DisposableEffect(Unit) {
        AyudaBotonOnDispose(app, 3)
    }
    if (sinPremium(app)) return
    val pasadas = remember(app.revisionPasadas) { app.pasadas() }
    val pasada = pasadas.firstOrNull { it.id == app.pasadaVista } ?: pasadas.firstOrNull()
    val capa = rememberGraphicsLayer()
    val scope = rememberCoroutineScope()
    Pantalla(app) {
        if (pasada != null) {
            // La tarjeta se graba en una capa para poder sacarla como imagen.
            Box(
                Modifier.drawWithContent {
                    // Each draw records the card content into capa, then draws the layer so the
                    // card stays visible. capa therefore always holds the most recent frame of the
                    // card.
                    capa.record { this@drawWithContent.drawContent() }
                    drawLayer(capa)
                },
            ) {
                Tarjeta(pasada, app.unidades.velocidad)
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Compartir",
                modifier = Modifier.clickable {
                    // The share action receives the coroutine scope and the recorded layer, so it
                    // can work after the click returns.
                    MedidorGpsLambda72(app, scope, capa, 0)()
                },
                style = cuerpo(14.sp, FontWeight.Bold, colores.textoSuave),
            )
        }
    }
}

/**
 * Entry to the meter. Order matters: the premium gate, then the one-time GPS explanation, and only
 * then the meter start and the choice between the live and waiting views.
 */
@Composable
fun PantallaMedidorGps(app: EstadoApp) {
    DisposableEffect(Unit) {
        AyudaBotonOnDispose(app, 4)
    }
    if (sinPremium(app)) return
    if (!app.gpsExplicado) {
        PermisoGps(app)
        return
    }
    // This sits after the permission explanation, so the demonstration restarts and the meter
    // starts (unless it is already reading) only once the GPS use has been accepted. It runs once
    // per entry into composition.
    LaunchedEffect(Unit) { app.reiniciarDemostracion(); app.empezarMedidorSiFalta() }
    // Lee la revisión para recomponer cuando cambia el medidor.
    app.revisionMedidor
    // A null meter or any state other than MIDIENDO shows the waiting view.
    val medidor = app.medidor
    if (medidor != null && medidor.estado == MedidorDesempeno.Estado.MIDIENDO) {
        DurantePasada(app, medidor)
    } else {
        ListoParaSalir(app, medidor)
    }
}

/**
 * Asks once before the GPS is used. Accepting sets the flag in memory, persists it under
 * "gps.explicado", and starts the meter.
 */
@Composable
fun PermisoGps(app: EstadoApp) {
    Pantalla(app) {
        Text(
            text = "Usar el GPS",
            modifier = Modifier.clickable {
                // Guarda en prefs que ya se explicó y arranca el medidor.
                app.gpsExplicado = true
                app.plataforma.guardarPreferencia("gps.explicado", "si")
                app.empezarMedidor()
            },
            style = cuerpo(14.sp, FontWeight.Bold),
        )
    }
}

/**
 * The premium cover shown above the reason why the GPS meter is locked.
 */
@Composable
fun PortadaGps() {
    Column(Modifier.fillMaxWidth().panel(16.dp).padding(18.dp, 20.dp)) {
        val ambar = Marca.ambar
        Chip("ST Premium", ambar, ambar.copy(alpha = 0.14f))
        Text(
            text = "Mide tus tiempos con el GPS",
            modifier = Modifier.padding(top = 10.dp),
            style = disp(30.sp),
        )
        Text(
            text = "Cada pasada queda con el registro del motor: ves RPM, boost y AFR en cada metro.",
            modifier = Modifier.padding(top = 8.dp),
            style = cuerpo(14.sp, color = LocalColores.current.textoSuave),
        )
    }
}

/**
 * The shareable card: brand stripe, date, vehicle, the headline time, the test with its final
 * speed, up to three other milestone times, and the GPS rate.
 */
@Composable
fun Tarjeta(pasada: Pasada, velocidad: Velocidad?) {
    val colores = LocalColores.current
    Box(
        Modifier
            .fillMaxWidth()
            .clip(Inclinado(16f, 0))
            .background(Brush.linearGradient(listOf(Color(0xFF17B122), Color(0xFF0E1014)))),
    ) {
        // Franja de colores en el borde izquierdo de la tarjeta.
        Box(Modifier.matchParentSize()) {
            Column(Modifier.width(7.dp).fillMaxHeight()) {
                // The weights add up to 6, so the red band takes a third of the stripe's height
                // and each other band takes a sixth.
                val franjas = listOf(
                    Marca.azulST to 1f,
                    Color.White to 1f,
                    Marca.rojoST to 2f,
                    Color.White to 1f,
                    Marca.azulST to 1f,
                )
                for ((color, peso) in franjas) {
                    Box(Modifier.fillMaxWidth().weight(peso).background(color))
                }
            }
        }
        Column(Modifier.padding(28.dp, 20.dp, 20.dp, 18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                DibujoSvg(Modifier.size(64.dp, 30.dp))
                Spacer(Modifier.weight(1f))
                Text(text = pasada.fecha, style = mono(11.sp))
            }
            Text(
                text = pasada.vehiculo ?: "Mi carro",
                modifier = Modifier.padding(top = 14.dp),
                style = it(16.sp, colores.textoSuave),
            )
            Row(verticalAlignment = Alignment.Bottom) {
                Text(text = seg(pasada.tiempo), style = num(64.sp, Color.White))
                Text(
                    text = " s",
                    modifier = Modifier.padding(bottom = 10.dp),
                    style = cuerpo(16.sp, FontWeight.Bold, colores.tenue),
                )
            }
            val prueba = pasada.prueba
            val tiempos = pasada.tiempos
            // Hito que cierra la prueba de la pasada.
            val principal = when (prueba.ordinal) {
                0 -> Hito.KMH_100
                1 -> Hito.CUARTO
                2 -> Hito.OCTAVO
                3 -> Hito.CIEN_DOSCIENTOS
                4 -> Hito.FRENADO
                else -> throw NoWhenBranchMatchedException()
            }
            // The final speed is the speed recorded at the main milestone; with none recorded, the
            // line shows just the test name.
            val velocidadFinal = pasada.velocidades[principal]
            val sufijo = if (velocidadFinal != null) {
                val valor = kmh(velocidadFinal, velocidad)
                " · $valor ${if (velocidad!! == Velocidad.MPH) "mph" else "km/h"}"
            } else {
                ""
            }
            Text(
                text = prueba.texto + sufijo,
                style = cuerpo(15.sp, FontWeight.Bold, Color.White),
            )
            Row(
                Modifier.padding(top = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
            ) {
                // Candidates are filtered to drop the main milestone and any milestone this pass
                // did not reach. For example, on a 0–100 test only the 60 ft and 1/8 times can
                // appear.
                val otros = listOf(Hito.KMH_100, Hito.PIES_60, Hito.OCTAVO)
                    .filter { it != principal && tiempos.containsKey(it) }
                for (hito in otros.take(3)) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = when (hito) {
                                Hito.OCTAVO -> "1/8"
                                Hito.KMH_100 -> "0-100"
                                else -> hito.texto
                            },
                            style = cuerpo(11.5.sp, FontWeight.Bold, colores.tenue),
                        )
                        Row(verticalAlignment = Alignment.Bottom) {
                            Text(text = seg(tiempos[hito]), style = num(22.sp, Color.White))
                            Text(text = " s", style = cuerpo(11.sp, color = colores.tenue))
                        }
                    }
                }
            }
            Text(
                text = "Medido con STuner · GPS del teléfono ${formatear(pasada.calidad.hz, 0)} Hz",
                modifier = Modifier.padding(top = 14.dp),
                style = cuerpo(11.sp, color = colores.apagado),
            )
        }
    }
}

/** Velocidad en la unidad pedida, sin decimales, a partir de km/h. */
fun kmh(valor: Double?, velocidad: Velocidad?): String =
    valor?.let { formatear(if (velocidad!! == Velocidad.MPH) it / 1.609344 else it, 0) } ?: "—"

/** Segundos con dos decimales. */
fun seg(valor: Double?): String =
    valor?.let { formatear(it, 2) } ?: "—"

/** Muestra el muro Premium y devuelve true si el medidor GPS no está permitido. */
@Composable
fun sinPremium(app: EstadoApp): Boolean {
    // Any permission result other than PermisoAfinar.No returns false at once and draws nothing.
    val no = app.permisoPremium(FuncionPremium.MEDIDOR_GPS) as? PermisoAfinar.No ?: return false
    val colores = LocalColores.current
    Pantalla(app) {
        PortadaGps()
        Spacer(Modifier.height(16.dp))
        // Tapping the reason navigates to the meter route, which runs this check again.
        Text(
            text = no.motivo,
            modifier = Modifier.clickable { app.ir(Destino.MedidorGps) },
            style = cuerpo(14.sp, color = colores.textoSuave),
        )
    }
    return true
}
