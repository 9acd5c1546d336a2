package com.quadenix.stuner.app

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quadenix.stuner.afinacion.AutoVe
import com.quadenix.stuner.afinacion.AutoWue
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.cuenta.AccesoAfinacion
import com.quadenix.stuner.cuenta.Cuenta
import com.quadenix.stuner.cuenta.DondeAfina
import com.quadenix.stuner.cuenta.EstadoCuenta
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.modulo.ActivacionModulo
import com.quadenix.stuner.modulo.EstadoActivacion
import com.quadenix.stuner.vehiculos.Vehiculo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Estado de la aplicación: navegación, cuenta, permisos de ST Premium, pasadas
 * guardadas y autoafinación.
 */
@Stable
class EstadoApp private constructor(
    private val plataforma: PlataformaAndroid,
    private val reloj: () -> Long,
    val alcance: CoroutineScope,
    val cuenta: Cuenta,
    val acceso: AccesoAfinacion,
    val activacionModulo: ActivacionModulo,
) {

    var regaloPedido = false
    var serieModulo: String? = null
    var trabajoAutoVe: Job? = null
    var trabajoAutoWue: Job? = null
    var vigiaCorreo: Job? = null

    // Navegación: un stack simple en memoria.

    private val pila = mutableStateListOf<Destino>(Destino.Inicio)

    var notificacionesPermitidas by mutableStateOf<Boolean?>(null)
    var notificacionesPedidas by mutableStateOf(false)
    var revisionActivacion by mutableIntStateOf(0)

    /** Último momento en que se pidió reconfirmar la cuenta por una hora del teléfono que no coincide. */
    var permisoPorReloj = 0L
    var modulosCuenta by mutableStateOf(activacionModulo.modulosGuardados())
    val clavesEnMemoria = LinkedHashMap<String, String>()
    val emparejeIntentado = LinkedHashSet<String>()
    var reenvioSinCorreo by mutableStateOf(false)
    val pinPorGuardar = LinkedHashSet<String>()
    var regaloPremium by mutableStateOf(activacionModulo.regalo())
    var revisionPasadas by mutableIntStateOf(0)
    var reconexionPausada by mutableStateOf(false)
    var autoVe by mutableStateOf<AutoVe?>(null)
    var autoVeGrabando by mutableStateOf(false)
    var revisionAutoVe by mutableIntStateOf(0)
    var autoWue by mutableStateOf<AutoWue?>(null)
    var autoWueGrabando by mutableStateOf(false)
    var revisionAutoWue by mutableIntStateOf(0)

    /** Detiene y descarta las autoafinaciones de VE y WUE en curso. */
    fun olvidarAutoafinacion() {
        // Each job is cancelled before its session is cleared. The revision bump lets observers
        // notice the reset even if they only watch the counter.
        if (autoVe != null) {
            trabajoAutoVe?.cancel()
            trabajoAutoVe = null
            autoVeGrabando = false
            revisionAutoVe++
            autoVe = null
        }
        if (autoWue != null) {
            trabajoAutoWue?.cancel()
            trabajoAutoWue = null
            autoWueGrabando = false
            revisionAutoWue++
            autoWue = null
        }
    }

    /** Mueve respaldos, registros, mapas y pasadas de la carpeta dada a la del vehículo, sin pisar archivos que ya tenga. */
    fun pasarAlVehiculo(idVehiculo: String, vehiculo: Vehiculo) {
        listOf("respaldos", "registros", "mapas").forEach { tipo ->
            val destino = vehiculo.carpeta(tipo)
            val existentes = plataforma.listar(destino).map { it.nombre }.toSet()
            plataforma.listar("$idVehiculo/$tipo").forEach { archivo ->
                if (archivo.nombre in existentes) return@forEach
                val contenido = PlataformaAndroid.leerBytes(archivo.ruta) ?: return@forEach
                plataforma.guardarBytes(destino, archivo.nombre, contenido)
                // The source is deleted only after its bytes were read and saved. An unreadable
                // file is left where it was.
                PlataformaAndroid.borrar(archivo.ruta)
            }
        }
        val bitacoraPropia = "$idVehiculo/pasadas"
        val modeloJson = plataforma.listar(bitacoraPropia).firstOrNull { it.nombre == "pasadas.json" } ?: return
        val ruta = modeloJson.ruta
        // distinctBy keeps the first copy, so the vehicle's own entries win over shared ones with
        // the same id. Then only the 200 newest are kept.
        val todas = (Ejes.lista(PlataformaAndroid.leer(ruta)) + pasadas())
            .distinctBy { it.id }
            .sortedByDescending { it.fechaMs }
            .take(200)
        plataforma.guardar(vehiculo.carpeta("pasadas"), "pasadas.json", Ejes.guardar(todas))
        PlataformaAndroid.borrar(ruta)
        revisionPasadas++
    }

    /** Borra lo que se guardó en memoria para la cuenta y recarga los módulos guardados en este teléfono. */
    fun olvidarModulosCuenta() {
        clavesEnMemoria.clear()
        pinPorGuardar.clear()
        correoSinConfirmar = false
        reenvioSinCorreo = false
        vigiaCorreo?.cancel()
        emparejeIntentado.clear()
        emparejeCuenta = null
        modulosCuenta = activacionModulo.modulosGuardados()
        regaloPremium = activacionModulo.regalo()
        regaloPedido = false
        // The bump notifies observers that activation data was reloaded, even when the reloaded
        // values are equal.
        revisionActivacion = revisionActivacion + 1
    }

    fun pinGuardado(equipo: Equipo): String? =
        plataforma.secretos.leer("pin.${equipo.id}")

    /** Lee las pasadas guardadas; un archivo ilegible se aparta antes de seguir. */
    fun pasadas(): List<Pasada> {
        val carpetaCompartida = carpeta("pasadas")
        val archivo = plataforma.listar(carpetaCompartida)
            .firstOrNull { it.nombre == "pasadas.json" }
        val contenido = archivo?.let { PlataformaAndroid.leer(it.ruta) }
        // Only non-blank content that fails to parse is set aside. Empty or missing files are not
        // moved.
        if (!contenido.isNullOrBlank() && Ejes.leerONulo(contenido) == null) {
            apartarArchivoRoto(carpetaCompartida, "pasadas.json", contenido)
        }
        return Ejes.lista(contenido)
    }

    /** Pausa o reanuda la reconexión y lo recuerda en las preferencias. */
    fun pausarReconexion(pausada: Boolean) {
        // An unchanged value skips rewriting the preference.
        if (reconexionPausada == pausada) {
            return
        }
        reconexionPausada = pausada
        plataforma.guardarPreferencia("conexion.pausada", if (pausada) "si" else "no")
    }

    fun pedirPermisoNotificaciones() {
        // The request is made only when permission is known to be denied, and only once. The
        // preference keeps that across restarts.
        if (notificacionesPermitidas != false || notificacionesPedidas) {
            return
        }
        notificacionesPedidas = true
        plataforma.guardarPreferencia("avisos.permiso", "pedido")
        alcance.launch { plataforma.solicitarPermisoNotificaciones() }
    }

    fun permisoPremium(funcion: FuncionPremium): PermisoAfinar {
        val estado = cuenta.estado.value
        // Reconfirma la cuenta si pasaron más de 12 horas desde la última verificación.
        if (cuenta.disponible && estado is EstadoCuenta.Activa && reloj() - estado.verificadaMs > 43_200_000L) {
            // 43,200,000 ms is 12 hours. The refresh runs in the background, and this call still
            // answers from the current state.
            alcance.launch { cuenta.actualizar() }
        }
        val donde = dondeAfina
        val guardado = acceso.guardado
        // Demo mode, or an account that is not enforced, skips every clock and membership check.
        val permiso: PermisoAfinar = if (donde != DondeAfina.DEMOSTRACION && acceso.exigir()) {
            val ahora = acceso.reloj()
            var ultimoVisto = guardado.leer("acceso.visto")?.toLongOrNull() ?: 0L
            val ultimaCuentaVerificada = (acceso.cuenta.estado.value as? EstadoCuenta.Activa)?.verificadaMs ?: 0L
            val emitido = acceso.cuenta.permiso?.emitidoMs
            // Un permiso emitido de nuevo reinicia la última hora vista.
            if (emitido != null && emitido > 0L) {
                val desde = guardado.leer("acceso.visto.desde")
                // The ".desde" key records which issuance already reset the mark, so each new
                // emitidoMs resets it once, even if that moves it backwards.
                if (desde?.toLongOrNull() != emitido) {
                    ultimoVisto = emitido
                    guardado.escribir("acceso.visto", emitido.toString())
                    guardado.escribir("acceso.visto.desde", emitido.toString())
                }
            }
            // Si la hora del teléfono retrocedió más de 10 minutos, no se confía en ella.
            if (ahora + 600_000L < maxOf(ultimoVisto, ultimaCuentaVerificada)) {
                // Worked example: last seen 1,000,000,000 and now 999,300,000 gives 999,900,000,
                // which is below the mark, so access is refused. The motive text is compared
                // literally further down, so both copies must stay identical or the refresh never
                // fires.
                PermisoAfinar.No(
                    "La hora del teléfono no coincide con la última vez que se confirmó tu membresía. Revisa la hora y conéctate a internet un momento.",
                    false,
                )
            } else {
                // The mark only ever moves forward here, so a clock set back later is still caught
                // against the highest time seen.
                if (ahora > ultimoVisto) {
                    guardado.escribir("acceso.visto", ahora.toString())
                }
                when (val cuentaDirecta = acceso.cuenta.estado.value) {
                    EstadoCuenta.SinSesion -> PermisoAfinar.No(Ejes.sinSesion(funcion), true)
                    is EstadoCuenta.Cerrada -> {
                        val membresia = cuentaDirecta.membresia
                        // A closed session still allows use while its stored membership is active
                        // and validaHastaMs has not passed.
                        if (membresia == null || !membresia.activa || ahora > cuentaDirecta.validaHastaMs) {
                            PermisoAfinar.No(cuentaDirecta.motivo, true)
                        } else {
                            PermisoAfinar.Si
                        }
                    }
                    is EstadoCuenta.Bloqueada -> PermisoAfinar.No(cuentaDirecta.motivo, false)
                    is EstadoCuenta.Activa -> {
                        val membresia = cuentaDirecta.membresia
                        when {
                            membresia.pruebaTerminada -> PermisoAfinar.No("Tu prueba de ST Premium terminó.", false)
                            !membresia.activa -> PermisoAfinar.No(
                                "Tu cuenta no tiene ST Premium activo. ${funcion.texto} es parte de ST Premium.",
                                false,
                            )
                            ahora > cuentaDirecta.validaHastaMs -> {
                                // A null accesoHastaMs counts as open-ended, so only an expired
                                // validation window is reported, not an expired membership.
                                val motivo = if ((membresia.accesoHastaMs ?: Long.MAX_VALUE) >= ahora) {
                                    "Hace más de ${cuentaDirecta.diasSinSenal} días que no se confirma tu membresía. Conéctate a internet un momento para seguir usando ST Premium."
                                } else if (!membresia.prueba) {
                                    "Tu ST Premium venció. ${funcion.texto} es parte de ST Premium."
                                } else {
                                    "Tu prueba de ST Premium terminó."
                                }
                                PermisoAfinar.No(motivo, false)
                            }
                            else -> PermisoAfinar.Si
                        }
                    }
                }
            }
        } else {
            PermisoAfinar.Si
        }
        // Con la hora desfasada se pide reconfirmar la cuenta, como mucho una vez por minuto.
        if (permiso is PermisoAfinar.No &&
            permiso.motivo == "La hora del teléfono no coincide con la última vez que se confirmó tu membresía. Revisa la hora y conéctate a internet un momento." &&
            cuenta.disponible && reloj() - permisoPorReloj > 60_000L
        ) {
            // The stamp is taken before launching, so repeated checks within the same minute do
            // not queue more refreshes.
            permisoPorReloj = reloj()
            alcance.launch { cuenta.actualizar() }
        }
        if (funcion == FuncionPremium.AFINAR) {
            // This runs after every other check, including demo mode or when the account is not
            // enforced, so a blocked module refuses tuning even when permiso is Si.
            motivoModuloBloqueado()?.let { return PermisoAfinar.No(it, false) }
        }
        if (permiso is PermisoAfinar.Si && funcion == FuncionPremium.AFINAR && dondeAfina == DondeAfina.ECU) {
            val serie = serieModulo
            val motivo = if (serie != null && activacionModulo.exigir()) {
                val sinActivar = activacionModulo.estado(serie) as? EstadoActivacion.SinActivar
                // Only an unactivated module with zero days left blocks tuning. With no policy,
                // graciaDias defaults to 0 and the text asks for activation before tuning.
                if (sinActivar != null && sinActivar.diasRestantes == 0) {
                    val graciaDias = activacionModulo.cuenta.permiso?.politicaModulo?.graciaDias ?: 0
                    val plazo = when (graciaDias) {
                        0 -> "hay que activarlo antes de afinar"
                        1 -> "pasó el día que se puede usar sin activar"
                        else -> "pasaron los $graciaDias días que se puede usar sin activar"
                    }
                    val ultimoIntento = sinActivar.ultimo?.let { " Último intento: $it" } ?: ""
                    "El módulo MINI BT $serie no está activado: $plazo. Se activa solo al conectarlo con internet y tu sesión iniciada; monitorear sigue libre.$ultimoIntento"
                } else {
                    null
                }
            } else {
                null
            }
            if (motivo != null) {
                return PermisoAfinar.No(motivo, false)
            }
        }
        return permiso
    }

    fun pestana(destino: Destino) {
        // While leaving is blocked, the user is warned and the stack stays untouched.
        motivoNoSalir?.let {
            avisar(it, NivelAviso.ADVERTENCIA)
            return
        }
        // Pops back down to Inicio without removing the base entry, so switching tabs replaces the
        // current tab instead of stacking tabs.
        while (pila.size > 1 && pila.last() != Destino.Inicio) {
            pila.removeAt(pila.lastIndex)
        }
        if (destino != Destino.Inicio) {
            pila.add(destino)
        }
    }
}
