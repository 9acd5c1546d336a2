/*
 * Renders one fragment of the UI, picked by classId, from four untyped slots that the caller must
 * fill in the fixed order expected for that id. invoke casts each slot to the type its branch
 * needs, so an id paired with values of other types, or with null where a non-null type is read,
 * fails at the cast during composition. Branches range from theme wrappers and a context-menu host
 * to performance-meter summaries, dashboard readouts and channel pickers. Nothing is stored
 * between compositions beyond what the captured values themselves hold.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import com.quadenix.stuner.app.Categoria
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.pantallas.BaldosaGrande
import com.quadenix.stuner.app.pantallas.Casilla
import com.quadenix.stuner.app.pantallas.DatoTablero
import com.quadenix.stuner.app.pantallas.EditorOpciones
import com.quadenix.stuner.app.pantallas.EstadoShift
import com.quadenix.stuner.app.pantallas.FilaContenido
import com.quadenix.stuner.app.pantallas.FilaDesempeno
import com.quadenix.stuner.app.pantallas.FlechaCarrusel
import com.quadenix.stuner.app.pantallas.GraficaEnVivo
import com.quadenix.stuner.app.pantallas.HojaCanalesVisor
import com.quadenix.stuner.app.pantallas.MezclaContraObjetivo
import com.quadenix.stuner.app.pantallas.NOMBRES_CANALES
import com.quadenix.stuner.app.pantallas.PaginaPista
import com.quadenix.stuner.app.pantallas.canalSegunUnidades
import com.quadenix.stuner.app.pantallas.datoTablero
import com.quadenix.stuner.app.pantallas.kmh
import com.quadenix.stuner.app.pantallas.lectura
import com.quadenix.stuner.app.pantallas.presionAfuera
import com.quadenix.stuner.app.pantallas.seg
import com.quadenix.stuner.app.pantallas.seleccionarCanal
import com.quadenix.stuner.app.pantallas.velocidadVista
import com.quadenix.stuner.app.tablero.CanalesApp
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.ElementoDialogo
import com.quadenix.stuner.ini.Tabla3D
import com.quadenix.stuner.medidor.Hito
import com.quadenix.stuner.medidor.MedidorDesempeno
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.unidades.Velocidad

/**
 * Contenidos componibles agrupados en una sola clase; `classId` elige cuál
 * se dibuja con los cuatro valores capturados.
 */
class TemaLambda2(
    private val primero: Any?,
    private val segundo: Any?,
    private val tercero: Any?,
    private val cuarto: Any?,
    private val classId: Int
) {
    /**
     * The slot-to-type mapping of each branch is the contract with whoever builds the instance;
     * casts to generic types such as MutableState<LayoutCoordinates?> or the function types are
     * unchecked, so a wrong type argument only fails later, when the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (classId) {
            // Only the color scheme goes through MaterialTheme here; the app's own Letras and
            // Colores are passed to contenidoTema instead of through Material's shapes or
            // typography parameters.
            0 -> {
                val scheme = primero as ColorScheme
                val letras = segundo as Letras
                val colores = tercero as Colores
                val contenido = cuarto as @Composable () -> Unit
                MaterialTheme(colorScheme = scheme) {
                    contenidoTema(letras, colores, contenido)
                }
            }
            1 -> {
                val modifier = primero as Modifier
                val coordenadas = segundo as MutableState<LayoutCoordinates?>
                val proveedor = tercero as BasicTextContextMenuProvider
                val contenido = cuarto as @Composable () -> Unit
                // Every global placement writes the box's latest coordinates into the shared
                // MutableState, and the provider gets a lambda that reads that state when it is
                // called rather than a snapshot, so the menu works against the box's current
                // position; propagateMinConstraints makes the content at least the box's minimum
                // size.
                Box(
                    modifier = modifier.onGloballyPositioned { coordenadas.value = it },
                    contentAlignment = Alignment.TopStart,
                    propagateMinConstraints = true
                ) {
                    contenido()
                    proveedor.ContextMenu { coordenadas.value }
                }
            }
            // Unlike branch 0, shapes and typography go straight to MaterialTheme, which hosts the
            // content directly.
            2 -> {
                val scheme = primero as ColorScheme
                val shapes = segundo as Shapes
                val typography = tercero as Typography
                val contenido = cuarto as @Composable () -> Unit
                MaterialTheme(
                    colorScheme = scheme,
                    shapes = shapes,
                    typography = typography,
                    content = contenido
                )
            }
            // Branches 3, 4, 5, 8 and 10 only unpack the slots and forward them, in slot order, to
            // a single composable.
            3 -> {
                val direccion = primero as String
                val texto = segundo as String
                val modifier = tercero as Modifier
                val alClic = cuarto as () -> Unit
                FlechaCarrusel(direccion, texto, modifier, alClic)
            }
            4 -> {
                val app = primero as EstadoApp
                val ini = segundo as DefinicionIni
                val contexto = tercero as ContextoEcu
                val grafica = cuarto as ElementoDialogo.Grafica
                GraficaEnVivo(app, ini, contexto, grafica)
            }
            5 -> {
                val app = primero as EstadoApp
                val categoria = segundo as Categoria
                val mapa = tercero as Tabla3D
                val modifier = cuarto as Modifier
                BaldosaGrande(app, categoria, mapa, modifier)
            }
            6 -> {
                // Slot order here is Pasada, best time, Colores, EstadoApp; a null best time never
                // shows the badge, because the run's own time must also be non-null.
                var pasada = primero as Pasada
                val colores = tercero as Colores
                val mejor = segundo as Double?
                val app = cuarto as EstadoApp
                val p = pasada.prueba
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .panel(16.dp)
                        .padding(horizontal = 16.dp, vertical = 14.dp)
                ) {
                    val g = pasada.calidad
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(p.texto, style = it(15.sp))
                        // The badge needs this run's time to be non-null and exactly equal to
                        // mejor, since equality on Double? compares the values exactly.
                        if (pasada.tiempo != null && pasada.tiempo == mejor) {
                            Spacer(Modifier.width(8.dp))
                            Chip(
                                "Mejor tiempo", Color(0xFF5FE39A),
                                Paletas.verde.b.copy(alpha = 0.15f)
                            )
                        }
                        Spacer(Modifier.weight(1f))
                        // g.nivel indexes a four-entry label list, so it must be in 0..3, and
                        // anything else throws IndexOutOfBoundsException; for example nivel 3
                        // gives "muy buena", and the header reads the formatted hz followed by "
                        // Hz · muy buena".
                        val nm = listOf("Mala", "Regular", "Buena", "Muy buena")[g.nivel].lowercase()
                        val t5 = "${Ejes.formatear(g.hz, 0)} Hz · $nm"
                        Text(t5, style = mono(10.5.sp), maxLines = 1)
                    }

                    Row(modifier = Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
                        val t6 = seg(pasada.tiempo)
                        Text(t6, style = num(56.sp))
                        val t7 = " s"
                        Text(
                            t7, modifier = Modifier.padding(bottom = 8.dp),
                            style = cuerpo(15.sp, FontWeight.SemiBold, colores.tenue)
                        )
                        Spacer(Modifier.weight(1f))
                        val pv = pasada.velocidades
                        // The test's ordinal picks its headline milestone, 0 giving KMH_100 up to
                        // 4 giving FRENADO, and a larger ordinal throws
                        // NoWhenBranchMatchedException; the speed shown is the one recorded at
                        // that milestone, falling back to pasada.maximaKmh when the map has no
                        // entry, so ordinal 1 shows the speed at CUARTO.
                        val ph = when (p.ordinal) {
                            0 -> Hito.KMH_100
                            1 -> Hito.CUARTO
                            2 -> Hito.OCTAVO
                            3 -> Hito.CIEN_DOSCIENTOS
                            4 -> Hito.FRENADO
                            else -> throw NoWhenBranchMatchedException()
                        }
                        val d = pv[ph] ?: pasada.maximaKmh
                        val tv = kmh(d, velocidadVista(app))
                        Text(tv, style = num(26.sp))
                        // The suffix is chosen apart from the kmh formatting call: MPH gives "mph"
                        // and every other Velocidad value gives "km/h".
                        val u = if (app.unidades.velocidad == Velocidad.MPH) "mph" else "km/h"
                        val av = " $u"
                        Text(
                            av, modifier = Modifier.padding(bottom = 4.dp),
                            style = cuerpo(13.sp, FontWeight.SemiBold, colores.tenue)
                        )
                    }
                }
                // After the summary column, one row is emitted per Hito in enum declaration order,
                // skipping milestones with no recorded time, so rows follow the enum rather than
                // the order the milestones were reached; only the headline milestone is tinted
                // green and gets ph = true in FilaContenido.
                for (h in Hito.entries) {
                    val t = pasada.tiempos[h] ?: continue
                    val ph = when (p.ordinal) {
                        0 -> Hito.KMH_100
                        1 -> Hito.CUARTO
                        2 -> Hito.OCTAVO
                        3 -> Hito.CIEN_DOSCIENTOS
                        4 -> Hito.FRENADO
                        else -> throw NoWhenBranchMatchedException()
                    } == h
                    val tc = if (ph) Paletas.verde.b else colores.linea
                    // The content lambda captures pasadaFila, a read-only reference to the run as
                    // it is at this iteration, rather than the mutable pasada variable.
                    val pasadaFila = pasada
                    Fila(h.texto, null, tc, vMin = 46f,
                        contenido = { FilaContenido(t, ph, pasadaFila, h, colores, app) })
                    pasada = pasadaFila
                }
            }
            7 -> {
                // Slot order here is MedidorDesempeno, EstadoApp, Colores, then the live-data
                // State; the app sits second, not fourth as in branch 6.
                val desempeno = primero as MedidorDesempeno
                val colores = tercero as Colores
                val app = segundo as EstadoApp
                val vivos = cuarto as State<DatosVivos>
                // Each test ordinal fixes which milestones are listed and in what order, whether
                // or not they have been reached; ordinal 1, for example, gives four rows: PIES_60,
                // KMH_100, OCTAVO, CUARTO. Rows with a recorded time turn green, the rest use
                // colores.linea, and the possibly null time is handed to FilaDesempeno. An ordinal
                // above 4 throws NoWhenBranchMatchedException.
                val l = when (desempeno.prueba.ordinal) {
                    0 -> listOf(Hito.PIES_60, Hito.MPH_60, Hito.KMH_100)
                    1 -> listOf(Hito.PIES_60, Hito.KMH_100, Hito.OCTAVO, Hito.CUARTO)
                    2 -> listOf(Hito.PIES_60, Hito.KMH_100, Hito.OCTAVO)
                    3 -> listOf(Hito.CIEN_DOSCIENTOS)
                    4 -> listOf(Hito.FRENADO)
                    else -> throw NoWhenBranchMatchedException()
                }
                for (h in l) {
                    val t = desempeno.tiempos[h]
                    val ph = (t != null)
                    val tc = if (ph) Paletas.verde.b else colores.linea
                    Fila(h.texto, null, tc, vMin = 46f,
                        contenido = { FilaDesempeno(t, colores, desempeno, h, app) })
                }
                val s = app.sesion
                val d = s.definicion
                val ec = s.contexto

                // The readout strip is drawn only when both definicion and contexto of the session
                // are non-null; otherwise only the milestone rows appear.
                if (d != null && ec != null) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Each of the three fixed channel keys becomes one equally weighted
                        // Casilla. The key goes through canalSegunUnidades with the definition and
                        // the units before datoTablero builds the datum. Reading vivos.value
                        // during composition subscribes this branch to the State, so the strip
                        // recomposes as new live data arrives.
                        val ll = listOf("rpm", "@boost", "afr")
                        for (canal in ll) {
                            val tcs = canalSegunUnidades(canal, d, app.unidades)
                            val u = app.unidades
                            val pres = presionAfuera(vivos.value)
                            val dt = datoTablero(d, ec, tcs, u, pres)

                            // The value is looked up with dt.canal, the channel that datoTablero
                            // resolved, not the raw key from the list.
                            val le = lectura(dt, CanalesApp.valor(vivos.value, dt.canal))
                            Casilla(le.nombre, le.texto, le.unidades,
                                Modifier.weight(1f))
                        }
                    }
                }
            }
            8 -> {
                val app = primero as EstadoApp
                val canales = segundo as ArrayList<String>
                val seleccionado = tercero as String
                val alElegir = cuarto as (String) -> Unit
                HojaCanalesVisor(app, canales, seleccionado, alElegir)
            }
            9 -> {
                val app = primero as EstadoApp
                val canales = segundo as List<String>
                val grande = tercero as MedidorGrande
                val pagina = cuarto as PaginaTablero

                // Options pair each channel's position with its display name from NOMBRES_CANALES,
                // falling back to the raw key. The current choice comes from indexOf, which yields
                // -1 when grande.canal is not in canales. A pick is handed to seleccionarCanal
                // together with the gauge, the list and the page.
                val l = canales.mapIndexed { i, c -> Pair(i, NOMBRES_CANALES[c] ?: c) }
                val i = canales.indexOf(grande.canal)
                EditorOpciones(
                    app,
                    "Canal del medidor",
                    l,
                    i,
                    null,
                    false,
                    { seleccionarCanal(grande, canales, app, pagina, it) }
                )
            }
            10 -> {
                val dato = primero as DatoTablero
                val valor = segundo as Double?
                val objetivo = tercero as Double?
                val modifier = cuarto as Modifier
                MezclaContraObjetivo(dato, valor, objetivo, modifier)
            }
            else -> {
                // Any classId outside 0..10 lands here, so an unknown id is treated as the track
                // page and fails at these casts if its slots hold other types.
                val app = primero as EstadoApp
                val pagina = segundo as PaginaTablero
                val vivos = tercero as DatosVivos
                val shift = cuarto as EstadoShift
                PaginaPista(app, pagina, vivos, shift)
            }
        }
    }
}
