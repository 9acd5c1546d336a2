package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.modulo.CanalFirmware
import kotlinx.coroutines.launch

/*
 * El probador de la OTA del MINI BT (Destino.ProbadorOta): lo que ProbadorOta y su cuerpo piden y
 * no tienen. Solo la versión de banco (la que acepta firmware del canal de prueba) lo ofrece.
 */

/** Los bytes en hexadecimal. */
fun ByteArray.hexa(): String = Ejes.hex(this)

/** Forma de función de [ByteArray.hexa]. */
@JvmName("hexaDe")
fun hexa(bytes: ByteArray): String = bytes.hexa()

/** Si esta versión de la app es la de banco: acepta firmware del canal de prueba. */
val EstadoApp.versionDeBanco: Boolean get() = CanalFirmware.PRUEBA in canalesFirmware

/** Suelta el enlace del probador sin más. */
fun ProbadorOta.desconectar() {
    anotar("Desconectado")
    soltar()
}

/** Pide cancelar la OTA en curso: la actualización lo ve y manda la orden 03. */
fun ProbadorOta.cancelar() {
    cancelarPedido = true
}

/** Cierra el Bluetooth sin avisar al módulo: debe cancelar solo. */
fun ProbadorOta.cortar() {
    anotar("Conexión cortada")
    soltar()
}

/** Comparte el registro entero del probador como archivo de texto. */
fun ProbadorOta.compartirRegistro() {
    val texto = registro.joinToString("\n")
    app.plataforma.enviar(app.plataforma.guardar("diagnostico", "ota.log", texto), "text/plain", texto, "Registro de la OTA de ${equipo.nombre}")
}

/** Guarda el PIN de [equipo] y dice a [alTerminar] si quedó guardado. */
fun EstadoApp.guardarPin(equipo: Equipo, pin: String, alTerminar: (Boolean) -> Unit) {
    guardarPin(equipo, pin)
    alTerminar(pinGuardado(equipo) != null)
}

/** Sale del probador; al salir, el probador suelta su enlace Bluetooth. */
fun EstadoApp.soltarEnlaceBt() {
    atras()
}

/** Desconecta la ECU y lleva a Conectar. */
fun EstadoApp.desconectarEcu() {
    alcance.launch { desconectar() }
    ir(Destino.Conectar)
}

/** La pantalla del probador de la OTA del módulo [equipo]. */
@Composable
fun PantallaProbadorOta(app: EstadoApp, equipo: Equipo) {
    val ota = remember(equipo.id) { ProbadorOta(app, equipo) }
    // Al salir de la pantalla se suelta el enlace que quedara abierto.
    DisposableEffect(ota) { onDispose { ota.soltar() } }
    val estado by app.sesion.estado.collectAsState()
    val ecuConectada = estado is EstadoSesion.Conectada && app.equipo?.id == equipo.id
    val hayPin = remember(equipo.id) { mutableStateOf(app.pinGuardado(equipo) != null) }
    val pin = remember { mutableStateOf("") }
    val datos = ota.info
    Column(Modifier.fillMaxSize()) {
        ProbadorOtaCuerpo(
            app, equipo,
            conectadaPorAqui = equipo.tipo == TipoEquipo.BLE,
            ecuConectada = ecuConectada,
            hayPin = hayPin,
            datos = datos,
            ota = ota,
            proto = datos?.get("proto")?.toIntOrNull(),
            veOta = ota.enlace?.ota != null,
            colores = LocalColores.current,
            scope = rememberCoroutineScope(),
            pin = pin,
        )
    }
}
