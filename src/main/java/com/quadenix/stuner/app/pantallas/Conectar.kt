/*
 * Builds the Conectar screen in Jetpack Compose from an EstadoApp and its session state.
 * PantallaConectar collects app.sesion.estado and loads the paired device list once on entry into
 * local state. It derives one busy flag, cargando, from the session state and app.pasoAbriendo,
 * and passes that flag down the screen. While it is set, the reconnection and pairing cards drop
 * their indeterminate bars, device buttons are disabled, and the QR, demo and offline-map rows
 * ignore taps. Below the fixed header it stacks the launch-time reconnection card, the account
 * pairing card, the ECU carousel, a progress or failure card and the device list. The carousel
 * writes its choice back to app and to stored preferences through tarjetaElegirEcuMover, and the
 * device and QR actions hand off to methods on EstadoApp.
 */
package com.quadenix.stuner.app.pantallas

import android.bluetooth.BluetoothDevice
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EmparejeEnCurso
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoReconexion
import com.quadenix.stuner.app.FaseEmpareje
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.app.iconos.DibujoSvg
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.tema.BotonIcono
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Pestana
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.TextoAjustable
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.mono
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.ModeloEcu
import com.quadenix.stuner.ecu.PlanReconexion
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource

/** ECUs que llevan módulo BT; el carrusel de la pantalla Conectar las recorre en este orden. */
val ECUS_CON_MODULO = listOf(ModeloEcu.ST_MINI, ModeloEcu.ST_02, ModeloEcu.ST_04)

/** Pasa el carrusel de ECU [paso] lugares desde [indice]; la elegida se guarda en las preferencias. */
fun tarjetaElegirEcuMover(app: EstadoApp, indice: Int, paso: Int) {
    val todas = ECUS_CON_MODULO
    // Adding todas.size keeps the left side non-negative, because Kotlin's % keeps the sign of
    // the dividend. For example, indice 0 and paso -1 give (0 - 1 + 3) % 3 = 2, which is ST_04.
    // This works only while |paso| <= todas.size.
    val nueva = todas[(indice + paso + todas.size) % todas.size]
    app.ecuElegida = nueva
    app.eleccionNueva = true
    // Stores the constant's name rather than its display nombre under the key ecu.elegida, so
    // whatever reads the preference back has to map this exact name to a ModeloEcu.
    app.plataforma.guardarPreferencia("ecu.elegida", nueva.name)
}

/**
 * El carrusel de ECU de la pantalla Conectar: flechas o arrastre horizontal
 * para cambiar de ECU; la elegida se guarda en las preferencias.
 */
@Composable
fun TarjetaElegirEcu(app: EstadoApp) {
    val p = LocalColores.current
    // With no ECU chosen yet the carousel shows the first entry, ST_MINI, without writing that
    // choice back to app.
    val elegida = app.ecuElegida ?: ECUS_CON_MODULO.first()
    val todas = ECUS_CON_MODULO
    // indexOf gives -1 for a chosen model outside ECUS_CON_MODULO. Clamping it to 0 makes the
    // dots, and the idx handed to the arrows and the drag handler, start from ST_MINI, while the
    // photo and name still show the chosen model.
    val idx = todas.indexOf(elegida).let { if (it < 0) 0 else it }
    // Holds the horizontal drag accumulated in pixels and survives recompositions. Each drag event
    // adds its delta here, and the end-of-drag handler receives this same state object.
    val arrastre = remember { mutableStateOf(0f) }
    // Arrastrar la foto a un lado también cambia de ECU.
    val gestos = Modifier.pointerInput(idx) {
        // The pointerInput key is idx, so the detector restarts with each new choice. Without it,
        // the action captured by onDragEnd would keep the old idx and step from the wrong ECU.
        detectHorizontalDragGestures(onDragEnd = AccionEditor(idx, arrastre, app)) { _, delta -> arrastre.value += delta }
    }
    // The Box overlays the tab, the text column and the right-hand image column on one panel. Only
    // the text column's 172dp end padding keeps its text from running under the 164dp-wide image
    // column.
    Box(Modifier.fillMaxWidth().heightIn(min = 214.dp).panel(18.dp)) {
            Pestana(
                Marca.rojoST, Modifier.padding(start = 18.dp),
            )
            // Texto de la izquierda, con margen derecho para no invadir la imagen.
            Column(
                modifier = Modifier
                    .padding(start = 18.dp, top = 22.dp, end = 172.dp, bottom = 18.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text("Conectar", style = it(14.sp, p.tenue))
                Text(
                    "Elige tu\nECU",
                    style = disp(38.sp),
                    modifier = Modifier.padding(top = 4.dp),
                )
                Text(
                    "Gira la llave y enciende el Bluetooth del teléfono: tu " +
                        "módulo aparece abajo.",
                    style = cuerpo(13.5.sp, color = p.textoSuave),
                    modifier = Modifier.padding(top = 10.dp),
                )
            }
            // Imagen, nombre y puntos, anclados a la orilla derecha del panel.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(start = 0.dp, top = 12.dp, end = 10.dp, bottom = 12.dp)
                    .width(164.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The drag gestures cover only this 160×112dp photo area, and both arrows sit
                // inside it, so the two ways of changing ECU share one target region.
                Box(
                    Modifier
                        .size(160.dp, 112.dp)
                        .then(gestos),
                ) {
                    // The photo is resolved from the chosen model alone. The content description
                    // names that model for screen readers.
                    Image(
                        painterResource(fotoDe(null, elegida)),
                        "ECU elegida: ${elegida.nombre}",
                        Modifier.fillMaxSize().padding(horizontal = 28.dp),
                    )
                    // Flechas sobre la imagen, al centro de su altura.
                    FlechaCarrusel("atras", "ECU anterior", Modifier.align(Alignment.CenterStart), TableroLambda47(app, idx, 1))
                    FlechaCarrusel("sig", "ECU siguiente", Modifier.align(Alignment.CenterEnd), TableroLambda47(app, idx, 2))
                }
                // Nombre y un punto por ECU, con la elegida resaltada.
                Text(elegida.nombre, style = it(20.sp), modifier = Modifier.padding(top = 4.dp))
                Row(
                    modifier = Modifier.padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Draws one dot per entry of ECUS_CON_MODULO. The dot at idx is 9dp in brand
                    // red and the others are 7dp in the dimmed colour, so idx 1 highlights the
                    // middle of three dots.
                    todas.indices.forEach { i ->
                        Box(
                            Modifier
                                .size(if (i == idx) 9.dp else 7.dp)
                                .clip(CircleShape)
                                .background(if (i == idx) Marca.rojoST else p.apagado),
                        )
                    }
                }
            }
        }
}

/**
 * Tarjeta del emparejamiento por cuenta: el texto y el color cambian con la
 * fase, y cada fase ofrece su salida (cerrar, reintentar, WhatsApp o correo).
 */
@Composable
fun TarjetaEmparejeCuenta(
    app: EstadoApp,
    curso: EmparejeEnCurso,
    ocupado: Boolean,
) {
    val p = LocalColores.current
    val nombre = "MINI BT ${curso.serie}"
    // Picks the headline, detail and dot colour for each phase. Because the when is used as an
    // expression, it must cover every FaseEmpareje value, and a new phase will not compile until
    // it gets a case here.
    val (texto, detalle, color) = when (curso.fase) {
        FaseEmpareje.CONECTANDO -> Triple(
            "Encontramos tu $nombre: conectando",
            "Es de tu cuenta: se empareja solo, sin QR ni PIN.",
            Marca.azul,
        )
        FaseEmpareje.ACTIVANDO -> Triple(
            "Tu $nombre: activando",
            "Conectado. Se activa en tu cuenta.",
            Marca.azul,
        )
        // The gift sentence is appended only when regaloDias is non-null. toInt() drops any
        // fraction, so the text always shows whole days.
        FaseEmpareje.LISTO -> Triple(
            "Activado: tu $nombre",
            "Quedó emparejado y activado en tu cuenta." +
                (curso.regaloDias?.let {
                    " Te regalamos ${it.toInt()} días de ST Premium, desde hoy."
                } ?: ""),
            Marca.verde,
        )
        // Here and in ERROR, a null texto becomes an empty detail, which the detail Text below
        // then skips entirely.
        FaseEmpareje.BLOQUEADO -> Triple(
            "Tu $nombre está bloqueado",
            curso.texto ?: "",
            Marca.ambar,
        )
        // Both phases ask for email confirmation. When texto is null, the default detail repeats
        // the serial so the user knows which module the link belongs to.
        FaseEmpareje.POSPUESTO, FaseEmpareje.VERIFICAR -> Triple(
            "Confirma tu correo para ligar tu módulo: te mandamos un enlace.",
            curso.texto ?: "Ábrelo (también desde este teléfono) y la app sigue sola con tu MINI BT ${curso.serie}, sin cerrar la sesión.",
            Marca.ambar,
        )
        FaseEmpareje.ERROR -> Triple(
            "No se pudo con tu $nombre",
            curso.texto ?: "",
            Marca.ambar,
        )
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(p.fila)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 10dp dot takes the phase colour: blue while connecting or activating, green when
            // ready, and amber for the blocked, email and error phases.
            Box(Modifier.size(10.dp).clip(CircleShape).background(color))
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    texto,
                    style = cuerpo(14.sp, FontWeight.SemiBold),
                )
                if (detalle.isNotEmpty()) {
                    Text(
                        detalle,
                        style = cuerpo(12.5.sp, color = p.textoSuave),
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
            }
            // Mientras conecta o activa no se ofrece cerrar.
            val puedeCerrar = curso.fase != FaseEmpareje.CONECTANDO &&
                curso.fase != FaseEmpareje.ACTIVANDO
            // Close appears in LISTO, BLOQUEADO, POSPUESTO, VERIFICAR and ERROR, and it calls
            // cerrarEmpareje with app.
            if (puedeCerrar) {
                Text(
                    "Cerrar",
                    style = cuerpo(14.sp, FontWeight.Bold, Marca.enlace),
                    modifier = Modifier
                        .clickable { cerrarEmpareje(app) }
                        .padding(start = 12.dp, top = 6.dp, bottom = 6.dp),
                )
            }
        }
        // A second pass over the phase adds that phase's follow-up action under the header row;
        // LISTO adds nothing.
        when (curso.fase) {
            FaseEmpareje.CONECTANDO, FaseEmpareje.ACTIVANDO -> {
                // Barra indeterminada solo si la pantalla no está ocupada con otra conexión.
                if (!ocupado) {
                    Spacer(Modifier.height(10.dp))
                    LinearProgressIndicator(
                        color = Marca.azul, trackColor = p.linea,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            FaseEmpareje.LISTO -> Unit
            FaseEmpareje.BLOQUEADO -> {
                Spacer(Modifier.height(8.dp))
                Text(
                    "Escribir por WhatsApp",
                    style = cuerpo(14.sp, FontWeight.Bold, Marca.enlace),
                    modifier = Modifier
                        .clickable { escribirWhatsApp(app) }
                        .padding(vertical = 6.dp),
                )
            }
            FaseEmpareje.POSPUESTO, FaseEmpareje.VERIFICAR -> {
                Spacer(Modifier.height(8.dp))
                // When reenvioSinCorreo is set, WhatsApp contact replaces the resend link;
                // otherwise reenviarCorreo is offered.
                if (app.reenvioSinCorreo) {
                    Text(
                        "Escribir por WhatsApp",
                        style = cuerpo(14.sp, FontWeight.Bold, Marca.enlace),
                        modifier = Modifier
                            .clickable { escribirWhatsApp(app) }
                            .padding(vertical = 6.dp),
                    )
                } else {
                    Text(
                        "Reenviar el correo",
                        style = cuerpo(14.sp, FontWeight.Bold, Marca.enlace),
                        modifier = Modifier
                            .clickable { reenviarCorreo(app) }
                            .padding(vertical = 6.dp),
                    )
                }
            }
            FaseEmpareje.ERROR -> {
                // Retry is offered only when the attempt still carries an equipo; without one,
                // ERROR shows just its text and Close.
                if (curso.equipo != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Intentar otra vez",
                        style = cuerpo(14.sp, FontWeight.Bold, Marca.enlace),
                        modifier = Modifier
                            .clickable { reintentarEmpareje(app) }
                            .padding(vertical = 6.dp),
                    )
                }
            }
        }
    }
}

/**
 * Draws one row of the device list: a coloured edge bar, a thumbnail, the label with a detail
 * line, and a slanted action button. oculto dims the edge bar and prefixes the detail with "Oculto
 * · ". A null onEditar removes both the tap-to-edit zone and the pencil icon. usbLibre enables the
 * button, which runs onClick.
 */
@Composable
fun TarjetaEquipo(
    equipo: Equipo,
    usbLibre: Boolean,
    accion: String,
    etiqueta: String,
    oculto: Boolean,
    onEditar: (() -> Unit)?,
    onClick: () -> Unit,
) {
    val p = LocalColores.current
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 76.dp)
            .clip(Inclinado(10f, 1))
            .background(p.fila),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Con onEditar, tocar la tarjeta (fuera del botón) la edita.
        var zona = Modifier.weight(1f).heightIn(min = 76.dp)
        // Only the weighted left zone is clickable, so a tap on the action button to its right
        // does not start editing.
        if (onEditar != null) {
            zona = zona.clickable(onClickLabel = "Editar", onClick = onEditar)
        }
        Row(zona, verticalAlignment = Alignment.CenterVertically) {
            // The 3×48dp edge bar is dimmed when the device is hidden and blue otherwise.
            Box(Modifier.size(3.dp, 48.dp).background(if (oculto) p.apagado else Marca.azul))
            Spacer(Modifier.width(12.dp))
            // Miniatura: ícono para USB y para BT que no es módulo conocido;
            // foto del módulo si el nombre es SpeedTech o de una ECU conocida.
            if (equipo.tipo == TipoEquipo.USB) {
                IconoLinea("usb", 30.dp, p.textoSuave)
            } else if (!equipo.nombre.startsWith("SpeedTech-") && ModeloEcu.de(equipo.nombre) == null) {
                Box(Modifier.size(64.dp, 44.dp), contentAlignment = Alignment.Center) {
                    IconoLinea("bt", 28.dp, p.textoSuave)
                }
            } else {
                Image(
                    painterResource(fotoDe(equipo.nombre, null)),
                    null,
                    Modifier.size(64.dp, 44.dp),
                )
            }
            Spacer(Modifier.width(10.dp))
            // Nombre (el apodo) y, debajo, el detalle.
            Column(Modifier.weight(1f).padding(vertical = 10.dp)) {
                // The label is the nickname when one exists and the device name otherwise, as
                // ConectarEquipos passes it.
                TextoAjustable(etiqueta, cuerpo(15.sp, FontWeight.Bold), minSize = 11.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (onEditar != null) {
                        IconoLinea("lapiz", 13.dp, p.tenue)
                        Spacer(Modifier.width(5.dp))
                    }
                    // Builds the detail line from up to three parts: "Oculto · " when hidden, the
                    // real name when the label is a different nickname, then equipo.detalle. For
                    // example, a hidden device nicknamed "Mi carro" with nombre "A1" gives "Oculto
                    // · A1 · " followed by its detalle. The equals check is case-sensitive.
                    Text(
                        (if (oculto) "Oculto · " else "") +
                            (if (etiqueta.equals(equipo.nombre)) "" else "${equipo.nombre} · ") +
                            equipo.detalle,
                        style = cuerpo(12.sp, color = p.tenue),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // The button follows usbLibre, and ConectarEquipos passes !ocupado, so the button is
        // disabled whenever the screen is busy.
        BotonInclinado(accion, Marca.azul, altura = 42.dp, habilitado = usbLibre, onClick = onClick)
        Spacer(Modifier.width(8.dp))
    }
}

/**
 * Abre la hoja de emparejamiento con el módulo de este QR; si el QR no es de
 * un módulo, o si no se puede abrir el enlace ahora, solo avisa.
 */
fun emparejarConQr(app: EstadoApp, texto: String) {
    // leer parses the scanned text and yields null for anything that is not a module QR. That case
    // ends here with a warning passed a null level.
    val qr = com.quadenix.stuner.modulo.leer(texto)
    if (qr == null) {
        app.avisar(
            "Ese QR no es de un módulo MINI BT de SpeedTech.",
            null,
        )
        return
    }
    // A non-null reason from motivoNoAbrirEnlace for this serial is shown as information and
    // returns before the sheet is set.
    app.motivoNoAbrirEnlace(qr.serie)?.let {
        app.avisar(it, NivelAviso.INFORMACION)
        return
    }
    // Opens the sheet by storing in app.hoja a composable lambda that renders HojaEmparejarQr for
    // the parsed qr.
    app.hoja = { HojaEmparejarQr(app, qr) }
}

/** Tarjeta de la reconexión automática al abrir la app, con su intento y Cancelar. */
@Composable
fun ConectandoSola(app: EstadoApp, reconexion: EstadoReconexion, ocupado: Boolean) {
    val p = LocalColores.current
    Column(
        Modifier
            .fillMaxWidth()
            .background(p.fila)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    reconexion.texto,
                    style = cuerpo(14.sp, FontWeight.SemiBold),
                )
                // The attempt count is shown against a fixed maximum of 3 written into the text.
                Text(
                    "El último módulo que usaste · intento ${reconexion.intento} de 3",
                    style = cuerpo(12.sp, color = p.tenue),
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            // Cancel calls cancelarReconexion with app and is offered whatever the value of
            // ocupado.
            Text(
                "Cancelar",
                style = cuerpo(14.sp, FontWeight.Bold, Marca.enlace),
                modifier = Modifier
                    .clickable { cancelarReconexion(app) }
                    .padding(start = 12.dp, top = 6.dp, bottom = 6.dp),
            )
        }
        // Follows the same rule as the pairing card: the indeterminate bar is hidden while the
        // screen shows other progress.
        if (!ocupado) {
            Spacer(Modifier.height(10.dp))
            LinearProgressIndicator(
                color = Marca.azul, trackColor = p.linea,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * La lista de la pantalla Conectar: el QR del correo, los equipos emparejados
 * (con los ocultos plegados) y las otras formas de usar la app.
 */
@Composable
fun ConectarEquipos(
    app: EstadoApp,
    equipos: List<Equipo>?,
    error: String?,
    ocupado: Boolean,
    onBuscar: () -> Unit,
) {
    val p = LocalColores.current
    var qrLeido by remember { mutableStateOf<String?>(null) }
    var pedirCamara by remember { mutableStateOf(false) }
    // This scope is tied to the composable, so the suspending QR scan launched in it is cancelled
    // if the list leaves composition.
    val alcance = rememberCoroutineScope()
    Fila(
        "Escanear el QR del correo",
        "El del correo de tu compra: el MINI BT se empareja solo",
        color = Marca.rojoST,
        altura = 64.dp,
        onClick = {
            if (!ocupado) alcance.launch {
                // While busy, the tap does nothing. Otherwise escanearQr suspends until it
                // returns; a null result ends silently, and any text goes to emparejarConQr.
                app.escanearQr()?.let { emparejarConQr(app, it) }
            }
        },
        trailing = { IconoLinea("qr", 24.dp, p.texto) },
    )
    // The section's Buscar action delegates to onBuscar, which PantallaConectar uses to reload the
    // list.
    Seccion(
        "Emparejadas", Marca.azul, accion = "Buscar",
        onAccion = { onBuscar() },
    )
    // Whether hidden devices are expanded is local UI state, and it starts collapsed each time
    // this list enters composition.
    var ocultosVisibles by remember { mutableStateOf(false) }
    // Lee la revisión para que la lista se recomponga cuando cambian los equipos.
    app.revisionEquipos.hashCode()
    // Splits the list by app.ocultos and appends hidden devices after the visible ones only when
    // expanded. For example, devices A, B and C with B hidden give A, C when collapsed and A, C, B
    // when expanded. A null list yields two empty lists.
    val ocultos = equipos?.filter { it.id in app.ocultos }.orEmpty()
    val sinEstos = equipos?.filter { it.id !in app.ocultos }.orEmpty()
    val lista = sinEstos + (if (ocultosVisibles) ocultos else emptyList())
    // null means no list has arrived yet, since PantallaConectar starts with null. An empty list
    // means the load returned no devices.
    if (equipos == null) {
        Text("Buscando…", style = cuerpo(13.sp, color = p.tenue),
            modifier = Modifier.padding(8.dp))
    } else if (equipos.isEmpty()) {
        // A stored error message replaces the default hint, but only in this empty-list branch.
        Text(
            error ?: "No hay módulos emparejados. Con tu sesión iniciada y la " +
                "llave en ON, toca «Buscar»: tu MINI BT se empareja aquí.",
            style = cuerpo(13.sp, color = p.tenue),
            modifier = Modifier.padding(8.dp),
        )
    } else {
        // Devices exist, but all of them are hidden and collapsed; the toggle below still lets the
        // user show them.
        if (lista.isEmpty()) {
            Text("Ocultaste todos los equipos de esta lista.",
                style = cuerpo(13.sp, color = p.tenue),
                modifier = Modifier.padding(8.dp))
        }
        lista.forEach { equipo ->
            val id = equipo.id
            // Both revisions and aLaVista are read here to key the remember below. The bond state
            // is then read again whenever one of them changes, not on every recomposition.
            val revision = app.revisionVinculos
            val aLaVista = app.aLaVista
            // El vínculo del sistema manda; si no se puede leer, lo que sabe la app.
            val vinculado = remember(id, revision, aLaVista) {
                // Tries the platform's cached device first, then asks the Bluetooth adapter for
                // one by id. getRemoteDevice throws for an id that is not a valid Bluetooth
                // address, and reading the bond state can throw without the Bluetooth permission.
                // runCatching turns any such failure into null, as does a missing device or
                // adapter.
                runCatching {
                    val dev = app.plataforma.dispositivos[id]
                        ?: app.plataforma.adaptador?.getRemoteDevice(id)
                    if (dev != null) dev.bondState == BluetoothDevice.BOND_BONDED else null
                }.getOrNull()
            }
            // Works as a tri-state. A readable system bond decides the result on its own; only
            // when it is null does the app fall back to its emparejado flag or a stored PIN.
            val conectarCon = vinculado ?: (equipo.emparejado || app.pinGuardado(equipo) != null)
            // Only BLE devices that resolve as unbonded get the Emparejar action, which calls
            // emparejarYConectar; every other device calls conectar. For example, a BLE device
            // whose system bond reads false shows Emparejar even when the app has it marked
            // emparejado.
            val emparejar = equipo.tipo == TipoEquipo.BLE && !conectarCon
            // Tapping the card outside the button selects the device for editing through
            // app.seleccionar.
            TarjetaEquipo(equipo,
                accion = if (emparejar) "Emparejar" else "Conectar",
                etiqueta = app.apodo(equipo) ?: equipo.nombre,
                oculto = id in app.ocultos, usbLibre = !ocupado, onEditar = { app.seleccionar(equipo) },
            ) { if (emparejar) app.emparejarYConectar(equipo) else app.conectar(equipo) }
        }
        // The toggle appears only when something is hidden, and its label counts them: "Mostrar 1
        // oculto" for one, "Mostrar 3 ocultos" for three.
        if (ocultos.isNotEmpty()) {
            Text(if (ocultosVisibles) "Esconder los ocultos"
                 else if (ocultos.size == 1) "Mostrar 1 oculto" else "Mostrar ${ocultos.size} ocultos",
                style = cuerpo(13.5.sp, FontWeight.Bold, Marca.enlace),
                modifier = Modifier.clickable { ocultosVisibles = !ocultosVisibles }
                    .padding(horizontal = 8.dp, vertical = 6.dp))
        }
    }
    // The demo and offline-map rows ignore taps while the screen is busy; the Vehículos row stays
    // active.
    Seccion("Otras formas", p.apagado)
    Fila("Modo demostración", "Una ECU simulada para conocer la app",
        color = p.apagado, onClick = { if (!ocupado) modoDemo(app) })
    Fila("Abrir un mapa sin ECU", "Afinar un .msq sin conexión y cargarlo después",
        color = Paletas.ambar.b, onClick = { if (!ocupado) mapaSinEcu(app) })
    Fila("Vehículos", "Tus carros: respaldos, registros, mapas y notas",
        color = Paletas.verde.b, onClick = { vehiculos(app) })
    // This tinted hint row tells the user to pair from the app rather than from the phone's
    // settings.
    Row(
        Modifier
            .fillMaxWidth()
            .background(Marca.azul.copy(alpha = 0.10f))
            .padding(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        IconoLinea("info", 18.dp, Marca.enlace)
        Spacer(Modifier.width(10.dp))
        Text("¿No aparece? Con la llave en ON, toca «Buscar»: el módulo MINI " +
            "BT aparece como «SpeedTech-…». Emparéjalo desde aquí, no desde " +
            "los ajustes del teléfono: así la app comprueba que es original " +
            "antes de conectarlo.", style = cuerpo(13.sp, color = p.textoSuave))
    }
}

/** La tarjeta de un fallo de conexión, con su sugerencia. */
@Composable
fun FalloConexion(app: EstadoApp, fallo: EstadoSesion.Fallo, onReintentar: () -> Unit) {
    val p = LocalColores.current
    Column(
        Modifier.fillMaxWidth().background(Marca.rojo.copy(alpha = 0.12f)).padding(14.dp),
    ) {
        // The headline uses a fixed colour that does not come from the palette, drawn over a
        // translucent background of Marca.rojo.
        Text(fallo.mensaje, style = cuerpo(15.sp, FontWeight.Bold, Color(0xFFFF8A8D)))
        // When firmaDesconocida is set, a firmware-update message replaces the fallo's own
        // sugerencia, and the signature is printed in monospace below it.
        val texto =
            // Con una firma desconocida, la ECU necesita firmware nuevo; si no,
            // la sugerencia del fallo.
            if (fallo.firmaDesconocida != null)
                "Si es una ECU SpeedTech, escríbenos: hay que actualizarle el " +
                    "firmware."
            else fallo.sugerencia
        Text(texto, style = cuerpo(13.sp, color = p.textoSuave),
            modifier = Modifier.padding(top = 6.dp))
        fallo.firmaDesconocida?.let { firma ->
            Text(
                "Firma de la ECU: $firma",
                style = mono(11.sp), modifier = Modifier.padding(top = 6.dp),
            )
        }
        // Reintentar runs onReintentar, which PantallaConectar wires to app.reintentar.
        Text("Reintentar", style = cuerpo(14.sp, FontWeight.Bold, Marca.enlace),
            modifier = Modifier.padding(top = 10.dp).clickable(onClick = onReintentar))
    }
}

/** Flecha redonda del carrusel, sobre la imagen. */
@Composable
fun FlechaCarrusel(nombre: String, desc: String, modifier: Modifier, onClick: () -> Unit) {
    val p = LocalColores.current
    // The box is clipped to a 34dp circle, and role plus onClickLabel give screen readers a button
    // announced with the description passed in.
    Box(
        modifier
            .size(34.dp)
            .clip(CircleShape)
            .background(p.baldosa)
            .clickable(role = Role.Button, onClickLabel = desc, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        IconoLinea(nombre, 18.dp, p.texto)
    }
}

/**
 * Pantalla Conectar: cabecera, avisos, reconexión, carrusel de ECU, progreso
 * de la sesión y la lista de equipos.
 */
@Composable
fun PantallaConectar(app: EstadoApp) {
    val p = LocalColores.current
    // collectAsState makes every change of the session state recompose this screen.
    val estado by app.sesion.estado.collectAsState()
    // Starts as null, which ConectarEquipos shows as "Buscando…" until a load sets it.
    var equipos by remember { mutableStateOf<List<Equipo>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val alcance = rememberCoroutineScope()
    // Al entrar, pide la lista de equipos emparejados.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time the screen enters composition, while the load
        // itself runs in alcance, which lives as long as this screen. A failure stores its message
        // in error and leaves equipos unchanged.
        alcance.launch {
            runCatching { equipos = app.equipos() }
                .onFailure { error = it.message }
        }
    }
    // Ocupado mientras la sesión conecta o lee, o mientras se abre un equipo.
    val pasoEnVivo = app.pasoAbriendo
    // This busy flag is shared with every card below. It is true while connecting, while reading,
    // or while app.pasoAbriendo names a step.
    val cargando = estado is EstadoSesion.Conectando || estado is EstadoSesion.Leyendo ||
        pasoEnVivo != null
    Column(
        Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Franja de colores de la marca a lo ancho.
        Row(Modifier.fillMaxWidth().height(4.dp)) {
            // Weights 1, 1, 2, 1 and 1 split the stripe into sixths. The red centre takes a third
            // of the width, and white and blue take a sixth each on both sides.
            Box(Modifier.weight(1f).height(4.dp).background(Marca.azulST))
            Box(Modifier.weight(1f).height(4.dp).background(Color.White))
            Box(Modifier.weight(2f).height(4.dp).background(Marca.rojoST))
            Box(Modifier.weight(1f).height(4.dp).background(Color.White))
            Box(Modifier.weight(1f).height(4.dp).background(Marca.azulST))
        }
        // Cabecera: monograma, nombre de la app, ajustes y ayuda.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 8.dp, top = 10.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DibujoSvg(Modifier.size(62.dp, 30.dp))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("STuner", style = disp(24.sp))
                Text(
                    "SpeedTech · EFI Solutions",
                    style = cuerpo(12.sp, FontWeight.SemiBold, p.tenue),
                )
            }
            BotonIcono("ajustes", "Ajustes", { app.abrirAjustes() })
            BotonAyuda(app, "conectar", Modifier.padding(end = 4.dp), true)
        }
        // weight(1f) gives the scrolling body all the height left under the stripe and header,
        // which stay fixed.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            AvisoVersionNueva(app)
            // Solo la reconexión lanzada al abrir la app se muestra aquí.
            val reconSola = app.reconexion?.takeIf { it.caso == PlanReconexion.Caso.AL_ABRIR }
            // Only a reconnection whose caso is AL_ABRIR gets a card; any other reconnection shows
            // nothing here.
            if (reconSola != null) {
                ConectandoSola(app, reconSola, cargando)
            }
            // The pairing card appears only while app.emparejeCuenta holds an attempt.
            app.emparejeCuenta?.let { curso -> TarjetaEmparejeCuenta(app, curso, cargando) }
            TarjetaElegirEcu(app)
            // The sweep animation needs the busy flag plus both animation settings.
            // aspectRatio(1f) makes it a square as wide as the column.
            if (cargando && app.animaciones && app.ajustesAnimacion.barrido) {
                BarridoConectando(Modifier.fillMaxWidth().aspectRatio(1f))
            }
            when (val e = estado) {
                is EstadoSesion.Conectando -> Progreso(e.paso, null)
                is EstadoSesion.Leyendo -> Progreso(e.paso, e.progreso)
                else -> if (pasoEnVivo != null) {
                    // Reached only when the session is neither connecting nor reading. A live
                    // opening step then takes precedence, a Fallo card appears only once no step
                    // is running, and any other state shows nothing.
                    Progreso(pasoEnVivo, null)
                } else if (e is EstadoSesion.Fallo) {
                    FalloConexion(app, e) { app.reintentar() }
                }
            }
            // Buscar reloads the list as on entry. A success replaces equipos and clears an earlier
            // error, and a failure sets error.
            ConectarEquipos(app, equipos, error, cargando) {
                alcance.launch {
                    runCatching { equipos = app.equipos(); error = null }
                        .onFailure { error = it.message }
                }
            }
        }
    }
}

/** Una fila de progreso (barra) con su etiqueta del paso. */
@Composable
fun Progreso(etiqueta: String, fraccion: Float?) {
    val p = LocalColores.current
    Column(
        Modifier
            .fillMaxWidth()
            .background(p.fila)
            .padding(14.dp),
    ) {
        Text(etiqueta, style = cuerpo(14.sp, FontWeight.SemiBold))
        Spacer(Modifier.height(10.dp))
        // Leyendo supplies a fraction, which gives a determinate bar. Conectando and a live
        // opening step pass null, which gives the indeterminate bar instead.
        if (fraccion != null) {
            LinearProgressIndicator(
                progress = { fraccion }, color = Marca.ambar, trackColor = p.linea,
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            LinearProgressIndicator(
                color = Marca.ambar, trackColor = p.linea,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
