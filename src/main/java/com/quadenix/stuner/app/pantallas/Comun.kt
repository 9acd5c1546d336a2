package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.app.recursos.Res
import com.quadenix.stuner.app.recursos.mini_bt
import com.quadenix.stuner.app.recursos.st_02
import com.quadenix.stuner.app.recursos.st_04
import com.quadenix.stuner.app.recursos.st_mini
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BarraEstado
import com.quadenix.stuner.app.tema.BarraNavegacion
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.Chip
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Modo
import com.quadenix.stuner.app.tema.Pestanas
import com.quadenix.stuner.app.tema.TextoAjustable
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.cuenta.DondeAfina
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.FuenteVelocidad
import com.quadenix.stuner.ecu.ModeloEcu
import com.quadenix.stuner.ecu.PlanReconexion
import com.quadenix.stuner.ini.Tabla3D
import com.quadenix.stuner.unidades.Velocidad

import kotlin.math.abs

import org.jetbrains.compose.resources.DrawableResource

/**
 * Avisos, pantalla base y piezas compartidas por las pantallas de la
 * app.
 */
@Composable
fun AvisoConexion(app: EstadoApp, fallo: EstadoSesion.Fallo) {
    // Tapping anywhere on the row reconnects, not just on the label.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .background(Marca.rojo.copy(alpha = 0.14f))
            .clickable { app.reconectar() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                fallo.mensaje, style = cuerpo(13.5.sp, FontWeight.Bold, Color(0xFFFF8A8D)),
            )
            // Tras una caída, el intento de reconexión se muestra antes
            // de la sugerencia.
            app.reconexion?.takeIf { it.caso == PlanReconexion.Caso.TRAS_CAIDA }?.let { re ->
                Text(re.texto, style = cuerpo(12.5.sp, FontWeight.SemiBold, LocalColores.current.texto))
            }
            Text(fallo.sugerencia, style = cuerpo(12.sp, color = LocalColores.current.textoSuave))
        }
        Spacer(Modifier.width(8.dp))
        Text("Reconectar", style = cuerpo(13.sp, FontWeight.Bold, Marca.enlace))
    }
}

/**
 * Carro en movimiento: avisa que no se afine mientras se maneja. Un
 * copiloto sí puede seguir afinando.
 */
@Composable
fun AvisoMovimiento(app: EstadoApp) {
    val sesion = app.sesion
    // With no speed reading, the notice shows 0.
    val vel = sesion.movimiento.velocidad.collectAsState().value as Double? ?: 0.0
    val fuente = sesion.movimiento.fuente.collectAsState().value as FuenteVelocidad?
    // The source is added only when it is known.
    val nota = when (fuente) {
        FuenteVelocidad.GPS -> " · GPS"
        FuenteVelocidad.VSS -> " · VSS"
        null -> ""
    }
    val quien = if (sesion.movimiento.copiloto) {
        "Vas de copiloto. Quien maneja no toca la app."
    } else {
        "No afines mientras manejas. Si vas de copiloto, puedes seguir."
    }
    Aviso(
        quien,
        Marca.ambar,
        titulo = "Carro en movimiento · ${textoVelocidad(app, vel)}$nota",
    )
}

/**
 * Se quemó un ajuste que la ECU solo toma al arrancar y todavía no se
 * ha reiniciado. Tocarlo explica cómo reiniciar (o reinicia la
 * simulada).
 */
@Composable
fun AvisoReinicio(app: EstadoApp) {
    // Sin verse de verdad: la ECU seguía encendida. Se dice distinto
    // porque lo que se le pide cambia.
    val sinReiniciar = app.sesion.reinicioSinVerse.collectAsState().value
    // Only the simulated ECU can be restarted from the app. A real one gets an explanation.
    val simulada = app.equipo?.tipo == TipoEquipo.SIMULADA
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .background(Marca.ambar.copy(alpha = 0.16f))
            .clickable { app.reiniciarEcu() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        IconoLinea("reinicio", 20.dp, Marca.ambar)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                if (sinReiniciar) "La ECU no se reinició" else "Apaga y enciende la llave",
                style = cuerpo(13.5.sp, FontWeight.Bold, LocalColores.current.ambarTexto),
            )
            Text(
                if (sinReiniciar) {
                    "Siguió encendida. Si está conectada por USB a la PC, " +
                        "desconéctala y apaga la llave hasta que se corte la conexión."
                } else {
                    "La ECU toma lo que quemaste al arrancar: hasta entonces " +
                        "no se cambia ni se quema nada. Si está conectada por " +
                        "USB a la PC, desconéctala."
                },
                style = cuerpo(12.sp, color = LocalColores.current.textoSuave),
            )
        }
        Spacer(Modifier.width(8.dp))
        Text(
            if (simulada) "Reiniciar" else "¿Cómo?",
            style = cuerpo(13.sp, FontWeight.Bold, Marca.enlace),
        )
    }
}

/**
 * Modo dashboard: no hay permiso para escribir la ECU. No es un fallo:
 * está leyendo bien (dashboard, alertas, grabación). Con el puerto
 * secundario en modo de datos también se entra acá, y la salida cambia
 * según el caso. Tocarlo explica la salida.
 */
@Composable
fun AvisoTablero(
    app: EstadoApp,
    motivo: String?,
) {
    val enlace = Marca.enlace
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .background(Marca.azul.copy(alpha = 0.14f))
            .clickable { explicarTablero(app, motivo) }
            .padding(horizontal = 16.dp, vertical = 9.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                "Modo dashboard · solo lectura",
                style = cuerpo(13.5.sp, FontWeight.Bold, enlace),
            )
            // The motive is matched by its exact text. The same literal appears in ChipTablero and
            // explicarTablero, so rewording it in one place breaks the match in the others.
            if (motivo == "TunerStudio está conectado por USB") {
                Text(
                    "$motivo. La ECU deja afinar a uno solo y " +
                        "no devuelve el permiso hasta reiniciar.",
                    style = cuerpo(12.sp, color = LocalColores.current.textoSuave),
                )
                Text(
                    pasosTableroUsb(app, conUsb = false),
                    style = cuerpo(12.sp, FontWeight.SemiBold, LocalColores.current.textoSuave),
                    modifier = Modifier.padding(top = 3.dp),
                )
            } else {
                // Bluetooth u otro puerto: el motivo no trae acción y no
                // dice nada de USB.
                Text(
                    motivo ?: "El puerto está en modo de datos",
                    style = cuerpo(12.sp, color = LocalColores.current.textoSuave),
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        Text("¿Afinar?", style = cuerpo(13.sp, FontWeight.Bold, enlace))
    }
}

/** La barra de quemar: cuántos cambios hay en RAM y el botón para quemarlos. */
@Composable
fun BarraQuemar(app: EstadoApp, ayuda: String = "quemar.cambios") {
    val sesion = app.sesion
    val pendiente by sesion.pendiente.collectAsState()
    val quemando by sesion.quemando.collectAsState()
    val colores = LocalColores.current
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(78.dp)
            .background(if (colores.oscuro) Color(0xFF15171B) else Color.White)
            .padding(horizontal = 18.dp),
    ) {
        Column(Modifier.weight(1f)) {
            val titulo = when {
                pendiente.paginas.isEmpty() -> "Todo quemado"
                pendiente.cuantos == 1 -> "1 cambio en RAM"
                else -> "${pendiente.cuantos} cambios en RAM"
            }
            if (app.ayudaContextual) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextoAjustable(
                        titulo,
                        cuerpo(15.sp, FontWeight.Bold),
                        Modifier.weight(1f, fill = false),
                        minSize = 12.sp,
                    )
                    PuntoInfo(app, ayuda, Modifier.padding(start = 2.dp))
                }
            } else {
                TextoAjustable(titulo, cuerpo(15.sp, FontWeight.Bold), minSize = 12.sp)
            }
            TextoAjustable(
                if (pendiente.paginas.isEmpty()) {
                    "La ECU guarda lo que ves"
                } else {
                    "El motor ya los está usando; se pierden al apagar si no quemas"
                },
                cuerpo(12.sp, color = colores.tenue),
                minSize = 10.sp,
                lineasMax = 2,
            )
        }
        Spacer(Modifier.width(10.dp))
        BotonInclinado(
            if (quemando) "QUEMANDO…" else "QUEMAR",
            Marca.rojoST,
            Modifier.width(150.dp),
            habilitado = pendiente.paginas.isNotEmpty() && !quemando,
        ) { app.quemar() }
    }
}

/** Chip de los cambios perdidos de la sesión, si los hay. */
@Composable
fun ChipPerdidos(app: EstadoApp) {
    val sesion = app.sesion
    val conflictos by sesion.conflictos.collectAsState()
    val revision by sesion.revision.collectAsState()
    // Con los avisos nuevos, solo si el aviso de perdidos se cerró; sin
    // ellos, solo sin una confirmación abierta.
    if (conflictos.isEmpty() || sesion.conflictos.value.isEmpty() ||
        (if (app.avisosNuevos) "perdidos" !in app.avisosCerrados else app.confirmacion != null)
    ) return
    // Recomputed only when the conflicts or the revision change. A null result draws nothing.
    val perdidos = remember(conflictos, revision) { sesion.cambiosPerdidos() } ?: return
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 4.dp)) {
        Box(Modifier.clickable { ComunLambda6(app, 28)() }) {
            val valores = perdidos.valores
            // A count of zero or less falls back to the generic text without a number.
            val texto = when {
                valores == 1 -> "1 cambio perdido"
                valores > 1 -> "$valores cambios perdidos"
                else -> "Cambios perdidos"
            }
            Chip(texto, Marca.ambar, Marca.ambar.copy(alpha = 0.15f))
        }
    }
}

/**
 * Chip del reinicio pendiente; con los avisos nuevos, solo si el aviso
 * de reinicio se cerró.
 */
@Composable
fun ChipReinicio(app: EstadoApp, separar: Boolean = true) {
    if (!app.sesion.reinicioPendiente.collectAsState().value ||
        app.avisosNuevos && "reinicio" !in app.avisosCerrados
    ) return
    // The leading spacer is for callers that place the chip after other items in a Row.
    if (separar) {
        Spacer(Modifier.width(10.dp))
    }
    Box(Modifier.clickable { explicarReinicio(app) }) {
        Chip("Apaga y enciende la llave", Marca.ambar, Marca.ambar.copy(alpha = 0.15f))
    }
}

/** Chip del modo dashboard por USB, si no hay ya un aviso «tablero». */
@Composable
fun ChipTablero(app: EstadoApp, conectada: EstadoSesion.Conectada) {
    // Shown only for the USB motive in data-only mode. It is hidden while an aviso keyed "tablero"
    // exists, so the same message never appears twice.
    if (!conectada.soloDatos || conectada.motivo != "TunerStudio está conectado por USB" ||
        app.avisos.any { it.clave == "tablero" }
    ) return
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 4.dp)) {
        Box(Modifier.clickable { explicarTablero(app, conectada.motivo) }) {
            Chip(
                "Para afinar: quita el USB y apaga y enciende la llave",
                Marca.enlace,
                Marca.azul.copy(alpha = 0.15f),
            )
        }
    }
}

/** Columna desplazable con el relleno y el espacio entre piezas de las pantallas. */
@Composable
fun Desplazable(
    modifier: Modifier = Modifier,
    espacio: Dp = 12.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Scroll comes before padding, so the padding scrolls with the content instead of staying
    // fixed at the edges.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(espacio),
        content = content,
    )
}

@Composable
fun Hueco(alto: Dp) {
    Spacer(Modifier.height(alto))
}

/**
 * Una mancha, no una gráfica: la tabla reducida a filas × columnas de
 * color, con la celda en vivo marcada.
 */
@Composable
fun MiniMapa(
    app: EstadoApp, tabla: Tabla3D, modifier: Modifier,
    filas: Int = 8, columnas: Int = 6,
    algoDeVida: Boolean = true,
) {
    val sesion = app.sesion
    val rev by sesion.revision.collectAsState()
    val vivo = sesion.vivo.collectAsState()
    val ejeX = sesion.valores(tabla.binesX)
    val ejeY = sesion.valores(tabla.binesY)
    val valores = sesion.valores(tabla.valores)
    // Returns before drawing if either axis is empty or the values can't fill the grid. This keeps
    // min(), max(), minBy and the index arithmetic from failing on short data.
    if (ejeX.isEmpty() || ejeY.isEmpty() || valores.size < ejeX.size * ejeY.size) return
    // Se lee la revisión para repintar con cada cambio de valores.
    rev.hashCode()
    val min = valores.min()
    val max = valores.max()
    Canvas(modifier) {
        val w = size.width / columnas
        val h = size.height / filas
        // La celda donde cae el punto en vivo, si lo hay.
        val punto = vivo.value
        // -1 never equals a loop index, so without a live point no cell is outlined.
        val brillar = if (punto == null) {
            -1
        } else {
            // Picks the bin nearest to the live rpm; on a tie the lower index wins. The guard
            // above keeps minBy from ever seeing an empty axis.
            val ix = ejeX.indices.minBy { abs(ejeX[it] - punto.rpm) }
            val iy = ejeY.indices.minBy { abs(ejeY[it] - punto.carga) }
            (iy * filas / ejeY.size) * columnas + ix * columnas / ejeX.size
        }
        repeat(columnas * filas) { i ->
            val x = i % columnas
            val y = i / columnas
            // Cada celda toma el valor de la tabla en su posición proporcional.
            val v = valores[(y * ejeY.size / filas) * ejeX.size + x * ejeX.size / columnas]
            // Maps each value onto 0..1 across the table's range. With min 10, max 30 and v 20, t
            // is 0.5. A flat table gives 0 everywhere, so it is all blue and never divides by
            // zero.
            val t = if (max > min) ((v - min) / (max - min)).toFloat() else 0f
            val topLeft = Offset(x * w, y * h)
            // Cells are drawn half a pixel larger so fractional cell sizes leave no visible seams
            // between them.
            drawRect(lerp(Color(0xFF2F6BFF), Color(0xFFE53935), t), topLeft, Size(w + 0.5f, h + 0.5f))
            if (i == brillar) {
                drawRect(Color.White, topLeft, Size(w, h), style = Stroke(width = 2f))
            }
        }
    }
}

/**
 * La pantalla base: barra de estado, avisos de la sesión, el contenido
 * y la barra de navegación (o el pie propio).
 */
@Composable
fun Pantalla(
    app: EstadoApp,
    pestana: Pestanas? = null,
    navegacion: Boolean = true,
    pie: (@Composable () -> Unit)? = null,
    ancho: Dp = 760.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val avisosNuevos = app.avisosNuevos
    val sesion = app.sesion
    val estado = sesion.estado.collectAsState()
    val ritmo by sesion.ritmo.collectAsState()
    val pendiente by sesion.pendiente.collectAsState()
    val conectada = estado.value is EstadoSesion.Conectada
    Column(Modifier.fillMaxSize()) {
        // Any state other than these three, such as one in progress, is shown in amber.
        val color = when (estado.value) {
            is EstadoSesion.Conectada -> Marca.verde
            is EstadoSesion.Fallo -> Marca.rojo
            is EstadoSesion.Desconectada -> Marca.gris
            else -> Marca.ambar
        }
        // Data-only mode takes precedence over Afinación, even when enAfinacion is set.
        val modo = if (conectada) {
            when {
                (estado.value as EstadoSesion.Conectada).soloDatos -> Modo.TABLERO
                app.enAfinacion -> Modo.AFINACION
                else -> Modo.MONITOREO
            }
        } else if (avisosNuevos && estado.value is EstadoSesion.Fallo) {
            Modo.SIN_CONEXION
        } else {
            null
        }
        // The rhythm is passed only while connected, so a stale value is not shown.
        BarraEstado(app.nombreEcu, if (conectada) ritmo else null, color, modo) {
            ComunLambda8(0, estado, app)()
        }
        // Two notice systems: with avisosNuevos only chips appear here, and otherwise the full
        // banners do.
        if (avisosNuevos) {
            // Con los avisos nuevos, el reinicio cuyo aviso se cerró queda como chip.
            if (sesion.reinicioPendiente.collectAsState().value && "reinicio" in app.avisosCerrados) {
                Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 4.dp)) {
                    // The chip is already inside this padded Row, so the leading spacer is turned
                    // off.
                    ChipReinicio(app, false)
                }
            }
            (estado.value as? EstadoSesion.Conectada)?.let { ChipTablero(app, it) }
        } else {
            (estado.value as? EstadoSesion.Fallo)?.let { AvisoConexion(app, it) }
            if (sesion.reinicioPendiente.collectAsState().value) {
                AvisoReinicio(app)
            }
            (estado.value as? EstadoSesion.Conectada)?.takeIf { it.soloDatos }?.let {
                AvisoTablero(app, it.motivo)
            }
            val enMovimiento = sesion.movimiento.enMovimiento.collectAsState().value == true
            if (conectada && app.enAfinacion && enMovimiento) {
                AvisoMovimiento(app)
            }
        }
        if (conectada) {
            ChipPerdidos(app)
        }
        // Tablets widen the content only when the caller left the default 760dp; any other width
        // is respected as given. With maxWidth 1200dp the cap is 960dp. With 800dp, 0.8 gives
        // 640dp, so 760dp is kept.
        if (app.anchoTablet && ancho == 760.dp) {
            BoxWithConstraints(
                Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.TopCenter,
            ) {
                // En tablet el contenido crece con la pantalla, sin bajar del ancho pedido.
                Column(
                    Modifier.widthIn(max = maxOf(ancho, maxWidth * 0.8f)).fillMaxSize(),
                    content = content,
                )
            }
        } else {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
                Column(
                    (if (ancho != Dp.Unspecified) Modifier.widthIn(max = ancho) else Modifier)
                        .fillMaxSize(),
                    content = content,
                )
            }
        }
        // A custom footer replaces the navigation bar. With navegacion false and no footer, there
        // is no bottom bar at all.
        if (pie != null) {
            pie()
        } else if (navegacion) {
            // The premium lock is only computed under option 'A'. Otherwise the bar gets null.
            val bloqueado = if (MaquetaPremium.opcion == 'A') estadoPremium(app).bloqueado else null
            BarraNavegacion(
                pestana,
                app.actual == Destino.TuEcu,
                pendiente.cuantos,
                { app.mostrarPendientes() },
                bloqueado,
            ) { app.irA(it) }
        }
    }
}

@Composable
fun Vacio(titulo: String, texto: String, modifier: Modifier = Modifier) {
    Box(
        modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 40.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(titulo, style = it(17.sp))
            Hueco(6.dp)
            Text(
                texto, style = cuerpo(13.sp, color = LocalColores.current.tenue),
            )
        }
    }
}

/**
 * Aviso de Premium en la demostración: dice que la función está
 * abierta para probarla. null fuera de la demostración.
 */
fun avisoPremiumDemo(app: EstadoApp, nombre: String): String? =
    if (app.dondeAfina == DondeAfina.DEMOSTRACION) {
        "En la demostración está abierto para que lo pruebes. Con tu ECU, " +
            "$nombre es parte de ST Premium."
    } else {
        // Outside the demonstration there is no notice.
        null
    }

/**
 * La explicación de por qué toca apagar la llave: con ayuda contextual
 * abre la ayuda; si no, un diálogo.
 */
fun explicarReinicio(app: EstadoApp) {
    // With contextual help, the help keyed "reinicio" opens instead of the dialog.
    if (app.ayudaContextual) {
        app.ayudaAbierta = "reinicio"
        return
    }
    app.confirmar(
        titulo = "Apaga y enciende la llave",
        mensaje = "Quemaste un ajuste que la ECU solo toma al arrancar" +
            " (cilindros, rueda fónica, inyectores…). Hasta que arranque" +
            " de nuevo, STuner no deja cambiar ni quemar nada.\n\n" +
            "Apaga la llave hasta que STuner pierda la conexión, enciéndela" +
            " y toca «Reconectar». STuner revisa solo que la ECU arrancó" +
            " de nuevo.\n\nSi la ECU está conectada por USB a la PC," +
            " desconéctala: con el USB sigue encendida aunque apagues la" +
            " llave.",
        textoConfirmar = "Entendido",
        onConfirmar = {},
    )
}

/** La explicación del modo dashboard, según el motivo. */
fun explicarTablero(app: EstadoApp, motivo: String?) {
    val texto = if (motivo == "TunerStudio está conectado por USB") {
        "TunerStudio está conectado por USB. La ECU deja afinar a uno solo y no devuelve el permiso" +
            " hasta reiniciar. Mientras tanto STuner muestra el dashboard," +
            " las alertas y graba registros, pero no cambia nada en la" +
            " ECU.\n\nPara volver a Afinación:\n" +
            pasosTableroUsb(app, conUsb = false)
    } else {
        "El puerto del Bluetooth de la ECU está en un modo de datos." +
            " STuner muestra el dashboard, las alertas y graba registros," +
            " pero no cambia nada en la ECU.\n\nPara afinar desde el" +
            " teléfono: en la ECU, «Comunicación CAN y serial» →" +
            " «Protocolo del puerto secundario» = «Tuner Studio» (página" +
            " 9). Quema y apaga y enciende la llave. Se cambia desde TunerStudio" +
            " por USB."
    }
    app.confirmar(
        titulo = "Modo dashboard",
        mensaje = texto,
        textoConfirmar = "Entendido",
        onConfirmar = {},
    )
}

/**
 * Los pasos para volver a Afinación según lo que hace esta app: si
 * reconecta sola o pide tocarlo, y si vuelve sola a Afinación.
 */
fun pasosTableroUsb(app: EstadoApp, conUsb: Boolean): String {
    // conUsb only changes the wording of step 1; the other steps stay the same.
    val apagar = if (conUsb) {
        "1. Cierra TunerStudio y quita el USB."
    } else {
        "1. Cierra TunerStudio y quita el USB (con el USB puesto, la ECU" +
            " sigue encendida aunque apagues la llave)."
    }
    // The third step depends on two flags, which gives four wordings.
    val volver = when {
        app.reconectaSola && app.vuelveAAfinacion -> "3. STuner reconecta" +
            " sola y vuelve a Afinación (o toca «Reconectar»)."
        app.reconectaSola -> "3. STuner reconecta sola; después pasa a Afinación."
        app.vuelveAAfinacion -> "3. Toca «Reconectar»: STuner vuelve a Afinación."
        else -> "3. Toca «Reconectar» y pasa a Afinación."
    }
    // The three steps are joined with newlines.
    return listOf(apagar, "2. Apaga y enciende la llave.", volver).joinToString("\n")
}

/** La velocidad del movimiento, como dice el velocímetro (unidades del usuario). */
fun textoVelocidad(app: EstadoApp, porHora: Double): String {
    val unidad = app.unidades.velocidad
    // 1.609344 km make one mile, so 100 km/h shows as 62 mph. kotlin.math.round sends exact halves
    // to the even integer, so 2.5 becomes 2.
    val visible = if (unidad == Velocidad.MPH) porHora / 1.609344 else porHora
    val nombre = if (unidad == Velocidad.MPH) "mph" else "km/h"
    return "${kotlin.math.round(visible).toInt()} $nombre"
}

/** La unidad con la que el usuario mira la velocidad. */
fun velocidadVista(app: EstadoApp): Velocidad = app.unidades.velocidad

/** La foto de la ECU: por el modelo conocido o, si no, por el nombre anunciado. */
fun fotoDe(nombre: String?, tipo: ModeloEcu?): DrawableResource = when {
    // The known model always wins over the name. ST_04 and ST_100 share one photo.
    tipo == ModeloEcu.ST_MINI -> Res.drawable.st_mini
    tipo == ModeloEcu.ST_02 -> Res.drawable.st_02
    tipo == ModeloEcu.ST_04 || tipo == ModeloEcu.ST_100 -> Res.drawable.st_04
    // Sin modelo conocido, se adivina por el nombre anunciado.
    nombre == null -> Res.drawable.st_mini
    // The "SpeedTech-" prefix is checked before the "02"/"04"/"100" substrings, so "SpeedTech-02"
    // gets mini_bt. A null name gets st_mini.
    nombre.startsWith("SpeedTech-") -> Res.drawable.mini_bt
    "02" in nombre -> Res.drawable.st_02
    "04" in nombre || "100" in nombre -> Res.drawable.st_04
    else -> Res.drawable.st_mini
}

/** Las firmas que no se le muestran al comprador: las del productor de
 *  origen. Una sola lista, no una copia por pantalla. */
val NOMBRE_FIRMWARE = Regex("speed[ _-]?duino", RegexOption.IGNORE_CASE)

/**
 * Quitar la firma del productor sin romper el nombre: si no queda nada,
 * se muestra la firma entera.
 */
fun firmaVisible(firmware: String): String =
    firmware.replace(NOMBRE_FIRMWARE, "").ifBlank { firmware }

/** El modelo conocido (o deducido de la firma) manda sobre la firma. */
fun modeloDe(firma: String?, conocida: ModeloEcu?): String =
    (conocida ?: ModeloEcu.de(firma))?.nombre ?: firma ?: "ECU"
