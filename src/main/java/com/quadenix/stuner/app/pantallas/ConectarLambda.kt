/*
 * Draws one of four panels for the selected device, chosen by classId. Branch 0 pairs the device
 * with a PIN. Branches 1 and the fallback hand off to module-update and module-OTA screens. Branch
 * 2 is a scrollable settings sheet for name, visibility, PIN, pairing, activation and firmware.
 * Text typed into fields lives in local remembered state, while every action calls into EstadoApp,
 * which owns the stored PIN, nickname, hidden list, activation data and navigation.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.android.Vinculador
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.CampoTexto
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.cuenta.EstadoCuenta
import com.quadenix.stuner.modulo.EstadoActivacion
import com.quadenix.stuner.modulo.OfertaFirmware

/**
 * The three constructor values are fixed for the life of the instance, so the same app state,
 * device and panel number are used on every recomposition.
 */
class ConectarLambda(
    private val app: EstadoApp,
    private val equipoSel: Equipo,
    private val classId: Int,
) {
    /**
     * Declared as an operator so a caller can draw the panel by calling the instance like a
     * function.
     */
    @Composable
    operator fun invoke() {
        // Only 0, 1 and 2 have their own panels; any other value, including negatives, falls
        // through to the OTA screen.
        when (classId) {
            0 -> {
                // The palette is read once from the composition local, and the local colores()
                // function just returns that captured value.
                val c = LocalColores.current
                fun colores(): Colores = c

                // Prefilled with the PIN already saved for this device, or empty if none. remember
                // keeps what the user types across recompositions.
                val pin = remember { mutableStateOf(app.pinGuardado(equipoSel) ?: "") }
                val pinErr = remember { mutableStateOf<String?>(null) }
                val buscando = remember { mutableStateOf(false) }
                // Only changes the BLE help text; for a non-BLE device the explanation ignores
                // whether an account is active.
                val conectado = app.cuenta.estado.value is EstadoCuenta.Activa
                // ── Emparejar con un PIN ──
                Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Emparejar ${equipoSel.nombre}", style = it(18.sp))
                    Text(
                        if (equipoSel.tipo == TipoEquipo.BLE) {
                            (if (conectado) "Este MINI BT no está en tu cuenta. Los de tu cuenta se emparejan solos al tocar «Buscar», sin PIN." else "Entra con el correo de tu compra: los MINI BT de tu cuenta se emparejan solos, sin PIN.") +
                                " Si SpeedTech te dio el PIN de este módulo, escríbelo aquí: antes de usarlo, la app comprueba que sea original."
                        } else {
                            "Escribe el PIN que viene en la etiqueta de tu ECU. Queda guardado para esta ECU en este teléfono."
                        },
                        style = cuerpo(13.sp, color = colores().textoSuave),
                    )
                    // Each edit also clears any earlier error, so a failed attempt's message
                    // disappears as soon as the PIN is changed.
                    CampoTexto(
                        label = if (equipoSel.tipo == TipoEquipo.BLE) "PIN del módulo" else "PIN de la etiqueta",
                        valor = pin.value,
                        onValor = { pin.value = it; pinErr.value = null },
                        secreto = true,
                    )
                    // Shown only after vincular reported an Error, and hidden again on the next
                    // edit or success.
                    pinErr.value?.let { err -> Text(err, style = cuerpo(13.sp, FontWeight.SemiBold, Marca.rojo)) }
                    // Enabled only when the PIN has at least four characters and no attempt is
                    // running. For example, "123" keeps it disabled and "1234" enables it. Setting
                    // buscando before calling vincular blocks a second tap until the callback
                    // arrives.
                    BotonInclinado(
                        texto = if (buscando.value) "EMPAREJANDO…" else "EMPAREJAR Y CONECTAR",
                        color = Marca.azul, modifier = Modifier.fillMaxWidth(),
                        altura = 46.dp,
                        habilitado = pin.value.length >= 4 && !buscando.value,
                        onClick = {
                            buscando.value = true
                            app.vincular(equipoSel, pin.value) { r ->
                                buscando.value = false
                                // buscando is reset before this branch, so the button works again
                                // whatever the result. Hecho clears the error, and Error shows the
                                // message from the result.
                                when (r) {
                                    is Vinculador.Resultado.Hecho -> pinErr.value = null
                                    is Vinculador.Resultado.Error -> pinErr.value = r.mensaje
                                }
                            }
                        },
                    )
                    // The footer differs only by device type; it has no actions.
                    Text(
                        if (equipoSel.tipo == TipoEquipo.BLE) "Cada MINI BT tiene su propia clave: así nadie cerca del carro puede cambiar tus mapas. Si el módulo es tuyo y no aparece en tu cuenta, escríbenos por WhatsApp y te ayudamos."
                        else "Cada ECU de SpeedTech trae su propio PIN: así nadie cerca del carro puede cambiar tus mapas. Si la etiqueta no trae PIN, pregúntale a SpeedTech.",
                        style = cuerpo(12.sp, color = colores().tenue),
                    )
                }
            }
            1 -> {
                // Panel 1 has no content of its own and passes the same app and device on.
                PantallaActualizarModulo(app, equipoSel)
            }
            2 -> {
                // Decides whether the activation rows, the OTA tester and the firmware offer
                // appear at all.
                val esBle = equipoSel.tipo == TipoEquipo.BLE
                val id = equipoSel.id
                val c = LocalColores.current
                fun colores(): Colores = c

                // Holds the unsaved edit of the nickname; it reaches the app only through the save
                // button below.
                val nombre = remember { mutableStateOf(app.apodo(equipoSel) ?: "") }
                // Worked out again on every recomposition, so the toggle row's wording and its
                // action both follow the current hidden list.
                val oculto = id in app.ocultos
                val activacionModulo = app.activacionModulo
                val plataforma = app.plataforma

                // Un scroll propio, acotado en alto.
                Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp).heightIn(max = 560.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The title reads the saved nickname, not the text field, so it changes only
                    // after saving; with no nickname it falls back to the device name.
                    Text(app.apodo(equipoSel) ?: equipoSel.nombre, style = it(18.sp))
                    Text("${equipoSel.nombre} · ${equipoSel.detalle}", style = cuerpo(13.sp, color = colores().tenue))
                    // ── Activación del módulo ──
                    // Se lee para recomponer cuando cambie la activación.
                    app.revisionActivacion
                    // La serie del MINI BT: la del equipo o, si no la trae, la guardada para ese equipo.
                    val serieModulo = if (!esBle) null
                        else equipoSel.serie ?: activacionModulo.guardado.leer("modulo.activacion.equipo.$id")
                    // Null for non-BLE devices, or when neither the device nor storage has a
                    // serial; then no activation row is drawn.
                    val estadoActiv = serieModulo?.let { activacionModulo.estado(it) }
                    val filaActiv = when (estadoActiv) {
                        null -> null
                        is EstadoActivacion.Activado -> "Activado el ${plataforma.fecha(estadoActiv.activadoMs)} · $serieModulo"
                        is EstadoActivacion.SinActivar -> {
                            // diasRestantes chooses the wording: null gives a bare "Sin activar",
                            // 0 says activation is now required, 1 uses the singular, and any
                            // other value such as 5 reads "quedan 5 días".
                            val d = estadoActiv.diasRestantes
                            val cuenta = when {
                                d == null -> "Sin activar"
                                d == 0 -> "Sin activar: para afinar hay que activarlo"
                                d == 1 -> "Sin activar: queda 1 día"
                                else -> "Sin activar: quedan $d días"
                            }
                            // When a last message exists it is joined after the serial. For
                            // example, serial S and message M give "… · S. M"; otherwise nothing
                            // is added.
                            val aviso = estadoActiv.ultimo?.let { ". $it" } ?: ""
                            "$cuenta · $serieModulo$aviso"
                        }
                    }
                    filaActiv?.let { fila -> Text(fila, style = cuerpo(13.sp, FontWeight.SemiBold, colores().textoSuave)) }
                    if (serieModulo != null) {
                        // Matches this device to the account's module list by serial; with no
                        // match the order-link row is skipped.
                        val mod = app.misModulos().firstOrNull { it.serie == serieModulo }
                        // Offered only for an activated module whose receipt is missing or has no
                        // order number.
                        if (mod != null && mod.estado is EstadoActivacion.Activado && mod.comprobante?.pedido == null) {
                            Fila("Número de pedido", "Liga este módulo a tu compra", color = Marca.azul,
                                 onClick = { app.ligarPedidoModulo(serieModulo) })
                        }
                        // Shown for every BLE device with a known serial, whether or not it is in
                        // the account list.
                        Fila("Mis módulos", "Activación y garantía de tus MINI BT", color = Paletas.violeta.b,
                            onClick = { app.abrirCuenta() })
                    }
                    // Typing only changes local state; nothing is stored until GUARDAR EL NOMBRE
                    // is pressed.
                    CampoTexto("Nombre en la app", nombre.value, onValor = { nombre.value = it }, placeholder = "Ej.: Civic del taller")
                    BotonInclinado("GUARDAR EL NOMBRE", Marca.azul, Modifier.fillMaxWidth(), altura = 46.dp,
                        onClick = { app.ponerApodo(equipoSel, nombre.value) })
                    Text("Solo cambia en la app: en el Bluetooth del teléfono sigue como «${equipoSel.nombre}».",
                        style = cuerpo(12.sp, color = colores().tenue))
                    // The action passes the opposite of the current state, so one row both hides
                    // and shows the device.
                    Fila(
                        texto = if (oculto) "Mostrar en la lista" else "Ocultar de la lista",
                        subtexto = if (oculto)
                            "Vuelve a «Emparejadas»"
                        else
                            "Para los audífonos, el radio del carro y lo que no es una ECU",
                        color = Paletas.pizarra.b,
                        onClick = { app.ponerOculto(equipoSel, !oculto) },
                    )
                    // Appears only while a PIN is stored for this device; after quitarPin it is
                    // gone on the next recomposition.
                    if (app.pinGuardado(equipoSel) != null) {
                        Fila("Olvidar el PIN guardado", "La próxima vez que conectes, la app lo pide de nuevo",
                             color = Paletas.ambar.b,
                             onClick = { app.quitarPin(equipoSel) })
                    }
                    // Only paired devices get this row, and it opens the system Bluetooth settings
                    // instead of unpairing.
                    if (equipoSel.emparejado) {
                        Fila(
                            // Android no deja que una app quite el emparejamiento: se hace en los ajustes.
                            "Quitar el emparejamiento",
                            "En los ajustes de Bluetooth del teléfono: Android no deja que una app lo quite",
                            color = Paletas.rojo.b,
                            onClick = { app.abrirAjustesBluetooth() },
                        )
                    }
                    // El probador de la OTA, solo en la versión de banco.
                    if (esBle && app.versionDeBanco) {
                        // Sets app.hoja to null before navigating to the OTA tester for this
                        // device.
                        Fila("Probador de OTA", "Mandar un .bin, leer la INFO y confirmar", color = Paletas.pizarra.b,
                             onClick = { app.hoja = null; app.ir(Destino.ProbadorOta(equipoSel)) })
                    }
                    if (esBle) {
                        // A null offer draws nothing; otherwise one of two firmware rows is shown.
                        val oferta = app.ofertaModulo(equipoSel)
                        when (oferta) {
                            null -> Unit
                            is OfertaFirmware.Disponible -> {
                                val dispo = oferta
                                // For example, version 2.1 with 2.0 installed and a mandatory
                                // update gives "Hay la 2.1 (tiene la 2.0) · obligatoria"; without
                                // the mandatory flag the suffix is empty.
                                val etiqueta = "Hay la ${dispo.fw.version} (tiene la ${dispo.actual})" +
                                    if (dispo.fw.obligatoria) " · obligatoria" else ""
                                Fila("Actualizar el firmware del módulo", etiqueta, color = Paletas.violeta.b,
                                     onClick = { app.abrirActualizacionModulo(equipoSel) })
                            }
                            is OfertaFirmware.AlTaller -> {
                                val taller = oferta
                                // This row has no onClick; it only reports the installed and
                                // available versions.
                                Fila("Firmware del módulo ${taller.actual}",
                                     "Hay la ${taller.version}: este módulo se actualiza en el taller, por USB",
                                     color = Paletas.pizarra.b)
                            }
                        }
                    }
                }
            }
            else -> {
                // Every classId other than 0, 1 and 2 ends up here.
                PantallaOtaModulo(app, equipoSel)
            }
        }
    }
}
