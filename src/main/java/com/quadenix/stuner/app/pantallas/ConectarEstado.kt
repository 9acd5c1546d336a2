package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.android.Vinculador
import com.quadenix.stuner.android.elegirArchivo
import com.quadenix.stuner.android.escanearQr
import com.quadenix.stuner.android.solicitarPermisosBluetooth
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda7
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.modulo.QrModulo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/*
 * Lo que la pantalla Conectar y sus hojas le piden a [EstadoApp]: buscar los equipos, leer el
 * QR, emparejar con un PIN, editar un equipo y las salidas de las tarjetas.
 */

/** Los equipos emparejados y los módulos cerca; de paso empareja solo el MINI BT de la cuenta. */
suspend fun EstadoApp.equipos(): List<Equipo> {
    plataforma.solicitarPermisosBluetooth()
    // Los ocultos se guardan como ids separados por saltos de línea.
    ocultos = plataforma.preferencia("equipos.ocultos")?.split('\n')?.filter { it.isNotEmpty() }?.toSet().orEmpty()
    val lista = plataforma.buscarEquipos()
    revisionEquipos++
    emparejarPorCuenta(lista)
    return lista
}

/** Abre el lector QR; el texto leído, o `null` si se canceló. */
suspend fun EstadoApp.escanearQr(): String? = plataforma.escanearQr()

/** Reintenta la conexión que falló. */
fun EstadoApp.reintentar() {
    equipo?.let { conectar(it) }
}

/** Abre la hoja para editar el equipo. */
fun EstadoApp.seleccionar(equipo: Equipo) {
    hoja = { ConectarLambda(this, equipo, 2)() }
}

/** Un módulo sin emparejar: la hoja del PIN. */
fun EstadoApp.emparejarYConectar(equipo: Equipo) {
    hoja = { ConectarLambda(this, equipo, 0)() }
}

/**
 * Empareja con el [pin] y conecta: el PIN queda en memoria y se guarda cuando abrir con él
 * funcionó. [alTerminar] recibe el resultado de la hoja.
 */
fun EstadoApp.vincular(equipo: Equipo, pin: String, alTerminar: (Vinculador.Resultado) -> Unit) {
    alTerminar(Vinculador.Resultado.Hecho)
    val conPin = equipo.copy(clave = null)
    clavesEnMemoria[conPin.id] = pin.trim()
    pinPorGuardar.add(conPin.id)
    hoja = null
    conectar(conPin)
}

fun EstadoApp.abrirAjustes() = ir(Destino.Ajustes)

fun EstadoApp.abrirCuenta() = ir(Destino.Cuenta)

fun EstadoApp.ligarPedidoModulo(serie: String) {
    EstadoAppLambda7(this, serie, 7)()
}

fun EstadoApp.abrirActualizacionModulo(equipo: Equipo) {
    // The sheet is closed before navigating.
    hoja = null
    ir(Destino.ActualizarModulo(equipo))
}

/** El apodo del equipo en la app; vacío lo quita. */
fun EstadoApp.ponerApodo(equipo: Equipo, nombre: String) {
    plataforma.guardarPreferencia("equipos.apodo.${equipo.id}", nombre.trim())
    revisionEquipos++
    hoja = null
}

fun EstadoApp.ponerOculto(equipo: Equipo, oculto: Boolean) = ConectarLambda5(this, equipo, !oculto)()

fun EstadoApp.quitarPin(equipo: Equipo) {
    // Stores null under "pin." plus the equipo id, then bumps revisionEquipos and
    // closes the sheet.
    plataforma.secretos.escribir("pin." + equipo.id, null)
    revisionEquipos++
    hoja = null
    avisar("PIN olvidado", null)
}

/** Los ajustes de Bluetooth del teléfono: solo ahí se quita un emparejamiento. */
fun EstadoApp.abrirAjustesBluetooth() {
    plataforma.contexto.startActivity(
        android.content.Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}

fun cerrarEmpareje(app: EstadoApp) {
    app.emparejeCuenta = null
}

fun escribirWhatsApp(app: EstadoApp) {
    app.plataforma.abrirEnlace("https://wa.me/50600000000")
}

/** Sin un servicio que reenvíe el correo, la tarjeta ofrece WhatsApp en su lugar. */
fun reenviarCorreo(app: EstadoApp) {
    app.reenvioSinCorreo = true
}

/** Vuelve a intentar el emparejamiento por la cuenta con el mismo equipo. */
fun reintentarEmpareje(app: EstadoApp) {
    val curso = app.emparejeCuenta ?: return
    app.emparejeIntentado.remove(curso.serie)
    app.emparejeCuenta = null
    curso.equipo?.let { app.emparejarPorCuenta(listOf(it)) }
}

fun cancelarReconexion(app: EstadoApp) {
    app.detenerReconexion()
}

/** La demostración: la ECU simulada. */
fun modoDemo(app: EstadoApp) {
    app.demoProtocolo = 5
    app.conectar(
        Equipo(
            "demo",
            "Demostración",
            "ECU simulada con valores de ejemplo",
            TipoEquipo.SIMULADA,
        )
    )
}

/**
 * «Abrir un mapa sin ECU»: con algún vehículo que tiene su mapa, la hoja para elegir; si no, un
 * .msq del teléfono.
 */
fun mapaSinEcu(app: EstadoApp) {
    if (app.garaje.vehiculos.any { app.rutaMapa(it) != null }) app.hoja = { HojaSinEcu(app) } else elegirMapaSinEcu(app)
}

/** Elige un .msq y lo abre sin ECU; si no se puede, dice por qué. */
fun elegirMapaSinEcu(app: EstadoApp) {
    app.alcance.launch {
        val archivo = app.plataforma.elegirArchivo(listOf("msq")) ?: return@launch
        app.abrirSinEcu(archivo.bytes.decodeToString(), archivo.nombre, null)?.let { app.avisar(it, NivelAviso.ADVERTENCIA) }
    }
}

fun vehiculos(app: EstadoApp) = app.ir(Destino.Vehiculos)

/**
 * La hoja del QR de un módulo: busca el MINI BT de esa serie cerca y lo abre con el PIN del
 * QR; sin PIN en el QR, pide el PIN.
 */
@Composable
fun HojaEmparejarQr(app: EstadoApp, qr: QrModulo) {
    val p = LocalColores.current
    val alcance = rememberCoroutineScope()
    // Null antes de buscar; después, en qué quedó la búsqueda.
    var busqueda by remember { mutableStateOf<BusquedaQr?>(null) }
    val buscando = busqueda == BusquedaQr.Buscando.INSTANCE
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Emparejar MINI BT ${qr.serie}", style = it(18.sp))
        Text(
            "Gira la llave a ON y acerca el teléfono: la app busca «${qr.nombreBluetooth}» y comprueba que sea original antes de conectarlo.",
            style = cuerpo(13.sp, color = p.textoSuave),
        )
        when (val b = busqueda) {
            is BusquedaQr.NoEsta -> Text("No aparece «${qr.nombreBluetooth}». ¿Está la llave en ON?", style = cuerpo(13.sp, color = Marca.rojo))
            is BusquedaQr.Error -> Text(b.texto, style = cuerpo(13.sp, color = Marca.rojo))
            else -> Unit
        }
        BotonInclinado(
            if (buscando) "BUSCANDO…" else "BUSCAR Y EMPAREJAR", Marca.azul, Modifier.fillMaxWidth(),
            habilitado = !buscando,
        ) {
            busqueda = BusquedaQr.Buscando.INSTANCE
            alcance.launch {
                val visto = try {
                    app.equipos().firstOrNull { it.tipo == TipoEquipo.BLE && it.nombre == qr.nombreBluetooth }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    busqueda = BusquedaQr.Error(e.message ?: "No se pudo buscar: ${e::class.simpleName}")
                    return@launch
                }
                if (visto == null) {
                    busqueda = BusquedaQr.NoEsta.INSTANCE
                    return@launch
                }
                busqueda = null
                val equipo = visto.copy(serie = qr.serie)
                val pin = qr.pin
                if (pin == null) app.emparejarYConectar(equipo) else app.vincular(equipo, pin) {}
            }
        }
    }
}
