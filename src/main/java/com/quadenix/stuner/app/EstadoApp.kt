/*
 * Holds the whole runtime state of the app in one object that Compose can observe: the navigation
 * stack, the ECU session, the account and premium permission, module activation and firmware
 * offers, the vehicle garage, notices, data logging, the GPS performance meter and auto-tuning.
 * Fields declared with mutableStateOf are read by composables and redraw them when they change,
 * while plain var fields hold caches and job handles that only this class's methods touch.
 * Coroutine work runs in alcance, a supervisor scope on the main dispatcher, so one failing task
 * does not cancel the others. The constructor registers the bundled INI files and mirrors the
 * session state into estado, and iniciarTareas then starts the watchers from the activity's view
 * scope. Every connection attempt raises generacionConexion, so an attempt that has been overtaken
 * closes its own link instead of taking over the session.
 */
package com.quadenix.stuner.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.quadenix.stuner.afinacion.AutoVe
import com.quadenix.stuner.afinacion.AutoWue
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.android.elegirArchivo
import com.quadenix.stuner.android.solicitarPermisoNotificaciones
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.Cartero
import com.quadenix.stuner.avisos.ColaAvisos
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.avisos.Timbre
import com.quadenix.stuner.avisos.VigiaMotor
import com.quadenix.stuner.cuenta.AccesoAfinacion
import com.quadenix.stuner.cuenta.AlmacenCifrado
import com.quadenix.stuner.cuenta.LlavesPermiso
import com.quadenix.stuner.cuenta.AvisoVersion
import com.quadenix.stuner.cuenta.Cuenta
import com.quadenix.stuner.cuenta.DondeAfina
import com.quadenix.stuner.cuenta.EstadoCuenta
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.Manifiesto
import com.quadenix.stuner.cuenta.PermisoAfinar
import com.quadenix.stuner.cuenta.Versiones
import com.quadenix.stuner.cuenta.sitioConfigurado
import com.quadenix.stuner.datos.FalloClaro
import com.quadenix.stuner.datos.Json
import com.quadenix.stuner.datos.Http
import com.quadenix.stuner.datos.httpDelSistema
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.PreferenciaVelocidad
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ecu.MemoriaPrevia
import com.quadenix.stuner.ecu.ModeloEcu
import com.quadenix.stuner.ecu.Procesador
import com.quadenix.stuner.ecu.Msq
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.ecu.PlanReconexion
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.AnalisisIni
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.ini.CanalCalculado
import com.quadenix.stuner.ini.CanalEscalar
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Expresion
import com.quadenix.stuner.ini.ElementoDialogo
import com.quadenix.stuner.ini.FuenteIni
import com.quadenix.stuner.ini.OrigenIni
import com.quadenix.stuner.ini.FiltroAnalisis
import com.quadenix.stuner.ini.Tabla3D
import com.quadenix.stuner.app.pantallas.registrarInisGuardados
import com.quadenix.stuner.mapas.MapaBase
import com.quadenix.stuner.medidor.MedidorDesempeno
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.medidor.Prueba
import com.quadenix.stuner.modulo.ActivacionModulo
import com.quadenix.stuner.modulo.EmparejeCuenta
import com.quadenix.stuner.modulo.EsperaActivacion
import com.quadenix.stuner.modulo.EstadoActivacion
import com.quadenix.stuner.modulo.EstadoRegistro
import com.quadenix.stuner.modulo.InfoDelModulo
import com.quadenix.stuner.modulo.ModuloConocido
import com.quadenix.stuner.modulo.ModuloDeCuenta
import com.quadenix.stuner.modulo.OfertaFirmware
import com.quadenix.stuner.modulo.ResultadoModulosCuenta
import com.quadenix.stuner.protocolo.Enlace
import com.quadenix.stuner.registros.ColaErrores
import com.quadenix.stuner.registros.Columna
import com.quadenix.stuner.registros.Grabacion
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.registros.RegistroErrores
import com.quadenix.stuner.simulador.EcuSimulada
import com.quadenix.stuner.simulador.EnlaceSimulado
import com.quadenix.stuner.simulador.GpsSimulado
import com.quadenix.stuner.tablero.ColorTestigo
import com.quadenix.stuner.tablero.GrupoTestigo
import com.quadenix.stuner.tablero.ListaTestigos
import com.quadenix.stuner.tablero.Testigo
import com.quadenix.stuner.tablero.Testigos
import com.quadenix.stuner.unidades.Mezcla
import com.quadenix.stuner.unidades.Temperatura
import com.quadenix.stuner.unidades.Presion
import com.quadenix.stuner.unidades.PresionMap
import com.quadenix.stuner.unidades.Velocidad
import com.quadenix.stuner.unidades.Vacio
import com.quadenix.stuner.registros.EnvioErrores
import com.quadenix.stuner.vehiculos.Garaje
import com.quadenix.stuner.unidades.Unidades
import com.quadenix.stuner.vehiculos.MisMapas
import com.quadenix.stuner.vehiculos.OrigenRespaldo
import com.quadenix.stuner.vehiculos.RespaldosAuto
import com.quadenix.stuner.vehiculos.Vehiculo
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref

/**
 * Estado de la app: la sesión con la ECU, la navegación, el garaje y la activación de módulos.
 * Estado vivo de la app.
 * Estado de la aplicación: navegación, cuenta, permisos de ST Premium, pasadas
 * guardadas y autoafinación.
 * El estado raíz de la app.
 * Estado de runtime de la app. Los campos reactivos (`by mutableStateOf`) se
 * leen dentro de @Composable y redibujan al cambiar.
 *
 * Lo que la compilación no trae (sitio, versión, interruptores de funciones) sale de los ajustes
 * del teléfono ([PlataformaAndroid.ajuste]) y de los datos del paquete; [alcanceVista] es el de la
 * actividad, donde arrancan las tareas una vez creada la vista.
 */
// Estado de toda la app: ajustes, sesión con la ECU, avisos, cuenta, firmware, mapas y grabación.
@Stable
class EstadoApp(val plataforma: PlataformaAndroid, alcanceVista: CoroutineScope) {

    /**
     * Helpers that depend only on their arguments; the class and its screens share them without
     * needing an instance.
     */
    companion object {
        /** Los .ini que vienen incluidos en la app. */
        val INI_INCLUIDOS = listOf("speeduino-202501.7.ini")

        /** Compara dos arreglos elemento a elemento con una tolerancia de 0.001. */
        fun casiIguales(a: DoubleArray, b: DoubleArray): Boolean =
                a.size == b.size && a.indices.all { abs(a[it] - b[it]) < 0.001 }

        /** Junta las constantes de calibración que mira un diálogo y sus páneles. */
        private fun juntarConstantesDeCalibracion(
            yaVistos: HashSet<String>,
            ini: DefinicionIni,
            acumulado: HashSet<String>,
            dialogo: String,
        ) {
            // HashSet.add returns false for a dialog already visited, so a panel shared by several
            // dialogs is walked only once. Panels that refer back to each other also stop here
            // instead of recursing forever.
            if (!yaVistos.add(dialogo)) return
            // A dialog missing from the definition contributes nothing. A field without a constant
            // is skipped, a slider adds its constant, and a selector adds every constant that any
            // of its options assigns. A panel recurses into the dialog of the same name, sharing
            // both sets.
            for (elemento in ini.dialogos[dialogo]?.elementos.orEmpty()) when (elemento) {
                is ElementoDialogo.Campo -> elemento.constante?.let(acumulado::add)
                is ElementoDialogo.Deslizador -> acumulado.add(elemento.constante)
                is ElementoDialogo.Selector -> elemento.opciones.forEach { acumulado += it.asignaciones.keys }
                is ElementoDialogo.Panel -> juntarConstantesDeCalibracion(yaVistos, ini, acumulado, elemento.nombre)
                else -> Unit
            }
        }

        /** ¿El destino es una pantalla de configuración? */
        fun deConfiguracion(destino: Destino): Boolean = when (destino) {
            is Destino.Tabla, is Destino.Curva, is Destino.Dialogo, is Destino.MenuIni,
            is Destino.Categoria, Destino.TodoIni, Destino.Salidas, is Destino.Dientes, Destino.Tps,
                -> true
            else -> false
        }

        /** ¿El diálogo, o alguno de sus páneles, tiene un botón de modo de prueba? */
        fun dialogoDePrueba(ini: DefinicionIni, dialogo: String, yaVistos: HashSet<String>): Boolean {
            // The visited set is shared across the recursion, so a dialog reached a second time
            // answers false and cycles between panels end. Each new question needs a fresh, empty
            // set from the caller.
            if (!yaVistos.add(dialogo)) return false
            val def = ini.dialogos[dialogo] ?: return false
            // any stops at the first match. A match is a button whose command starts with cmdtest
            // or equals cmdEnableTestMode, or a nested panel that contains such a button.
            return def.elementos.any { elemento ->
                when (elemento) {
                    is ElementoDialogo.Boton -> elemento.comando.startsWith("cmdtest") ||
                            elemento.comando == "cmdEnableTestMode"
                    is ElementoDialogo.Panel -> dialogoDePrueba(ini, elemento.nombre, yaVistos)
                    else -> false
                }
            }
        }
    }

    /** Enciende o apaga los avisos del sistema. */
    fun cambiarNotificaciones(
        activas: Boolean = avisosNotificaciones,
        persistente: Boolean = vigilarAtras,
    ) {
        val app = this
        val holgura = persistente
        val plataforma = app.plataforma
        // The flag is computed before the fields are overwritten, so the permission request below
        // fires only when at least one switch goes from off to on. Turning switches off, or saving
        // the same values again, never asks. Thanks to the defaults, a caller can change just one
        // of the two switches.
        val activandoAlguna = (activas && !app.avisosNotificaciones) ||
                (holgura && !app.vigilarAtras)
        app.avisosNotificaciones = activas
        app.vigilarAtras = holgura
        // Preferences store si or no. The fields are initialised by comparing against no, so a
        // preference that was never saved counts as on.
        plataforma.guardarPreferencia("avisos.notificaciones", if (activas) "si" else "no")
        plataforma.guardarPreferencia("avisos.vigilar", if (holgura) "si" else "no")
        // pedirPermisoNotificaciones returns early unless the permission is known to be denied and
        // has not yet been requested.
        if (activandoAlguna) app.pedirPermisoNotificaciones()
    }

    /**
     * Stores the two feedback switches for notices, pushes them into timbre, and persists each one
     * as si or no. The vibration that timbre receives is also gated by whether the phone has a
     * vibrator. avisosVibracion and the saved preference still keep the user's choice, even on a
     * phone that cannot vibrate.
     */
    fun cambiarTimbre(
        sonido: Boolean = avisosSonido,
        vibracion: Boolean = avisosVibracion,
    ) {
        val app = this
        val plataforma = app.plataforma
        app.avisosSonido = sonido
        app.avisosVibracion = vibracion
        app.timbre.apply {
            this.sonido = sonido
            this.vibracion = vibracion && plataforma.tieneVibracion
        }
        plataforma.guardarPreferencia("avisos.sonido", if (sonido) "si" else "no")
        plataforma.guardarPreferencia("avisos.vibracion", if (vibracion) "si" else "no")
    }

    /** Dice si se pueden cambiar valores; si no, avisa el motivo. */
    fun puedeCambiar(
        estricto: Boolean,
        aviso: String = "Pasa a modo Afinación para cambiar valores",
    ): Boolean {
        val app = this
        // A null reason means the change is allowed. estricto is passed as ignorarPremium, so a
        // strict change, such as one to a calibration constant, skips the premium check. The
        // version check is never skipped from here.
        val motivo = app.motivoNoCambiar(estricto, aviso, false) ?: return true
        // A strict change shows its reason as a warning and any other change as information. A
        // blank reason falls back to aviso.
        app.avisarNoCambiar(motivo, aviso, estricto)
        return false
    }

    /** Pide confirmación antes de una acción. */
    fun confirmar(
        titulo: String,
        mensaje: String,
        textoConfirmar: String,
        destructiva: Boolean = false,
        textoCancelar: String = "Cancelar",
        onCancelar: (() -> Unit)? = null,
        onConfirmar: () -> Unit,
    ) {
        // Only one confirmation is held at a time. A later call replaces one that is still
        // pending, and the callbacks run only from whatever UI shows this state.
        confirmacion =
            Confirmacion(titulo, mensaje, textoConfirmar, destructiva, onConfirmar, textoCancelar, onCancelar)
    }

    /**
      * Marca el correo como sin confirmar y vigila su confirmación. Si llega una
      * serie, su emparejamiento pasa a la fase de verificar.
      */
    fun pedirConfirmarCorreo(serie: String? = null) {
        val app = this
        // Set before any watcher starts, so screens show the pending state at once, even when a
        // watcher is already running.
        app.correoSinConfirmar = true
        // Only one watcher runs at a time, so repeated calls do not restart its timer. After
        // 30 minutes esperarCorreo stops polling.
        if (app.vigiaCorreo?.isActive != true) {
            app.vigiaCorreo = app.alcance.launch {
                app.esperarCorreo()
            }
        }
        // Un emparejamiento que se conecta o se activa con otra serie no se interrumpe.
        if (serie != null) {
            val curso = app.emparejeCuenta
            // Example: while serial A is CONECTANDO, a call with serial B leaves A's pairing
            // alone. A call with A, or any call while the current pairing is only verifying or is
            // blocked, switches the record to VERIFICAR for the given serial.
            if (curso == null ||
                    !((curso.fase == FaseEmpareje.CONECTANDO || curso.fase == FaseEmpareje.ACTIVANDO) &&
                            curso.serie != serie)
            ) {
                // The previous message text is kept only when the same serial was already in
                // VERIFICAR. The device is copied from whatever pairing was there, even one that
                // belonged to another serial.
                app.emparejeCuenta = EmparejeEnCurso(
                    serie,
                    FaseEmpareje.VERIFICAR,
                    curso?.takeIf { it.fase == FaseEmpareje.VERIFICAR && it.serie == serie }?.texto,
                    equipo = curso?.equipo,
                )
            }
        }
    }

    /** Avisa por qué no se puede cambiar: [motivo] como advertencia si el cambio era [estricto]. */
    fun avisarNoCambiar(motivo: String, aviso: String, estricto: Boolean) {
        avisar(motivo.ifBlank { aviso }, if (estricto) NivelAviso.ADVERTENCIA else NivelAviso.INFORMACION)
    }

    /** Corta la reconexión en curso; devuelve su tarea para esperarla. */
    fun detenerReconexion(): Job? {
        // The job is returned instead of joined, so callers that must wait for it, such as
        // abrirSinEcu and soltarParaActualizarModulo, can join it from a coroutine. Other callers
        // simply drop it.
        val trabajo = trabajoReconexion
        trabajo?.cancel()
        trabajoReconexion = null
        // Clearing reconexion removes the reconnection state from screens immediately, before the
        // cancelled job has actually finished.
        reconexion = null
        return trabajo
    }

    /** Termina la grabación: pasa al archivo lo que quedaba y suelta la ruta. */
    fun detenerGrabacion() {
        // The collector is cancelled first so it cannot append rows while the remaining buffered
        // rows are flushed.
        trabajoGrabar?.cancel()
        trabajoGrabar = null
        val actual = grabacion
        val ruta = rutaGrabacion
        // The final flush happens only while grabando is still true. If an earlier write failed,
        // volcar has already cleared grabando and nothing more is written. true marks this as the
        // last write of the recording.
        if (grabando && actual != null && ruta != null) volcar(actual, ruta, true)
        grabando = false
        rutaGrabacion = null
    }

    /** Los vínculos Bluetooth cambiaron: las pantallas que los listan se releen. */
    fun refrescarVinculados() {
        // Screens that list paired devices read revisionVinculos, so raising it makes them reload.
        // iniciarTareas calls this from its Bluetooth bond-state receiver.
        revisionVinculos += 1
    }

    /** Guarda [c] como el tablero en uso. */
    fun cambiarTablero(c: ConfigTablero) {
        // The state changes first so the dashboard redraws at once. The JSON written here is what
        // the initializer of tablero reads on the next start.
        tablero = c
        plataforma.guardarPreferencia("tablero", c.aJson().escribir())
    }

    /** Comparte el registro de errores como archivo de texto. */
    fun compartirRegistro() {
        // The log is saved as errores.log in the diagnostico folder, and the path guardar returns
        // is shared as plain text. The subject line carries the app version.
        plataforma.enviar(
            plataforma.guardar("diagnostico", "errores.log", registro.texto()), "text/plain",
            "Registro de errores de STuner " + versionApp,
        )
    }

    /** Manda la cola de errores mientras el envío esté encendido (ver [VigilanciaEnvioErrores]). */
    internal suspend fun vigilarEnvioErrores(envio: EnvioErrores) = VigilanciaEnvioErrores(this, envio).invoke(alcance)

    /** La definición .ini de la sesión, si hay una. */
    val definicion: DefinicionIni? get() = sesion.definicion

    /** Corre [bloque] en el alcance de la app, sin esperarlo. */
    fun dispararEnSesion(bloque: suspend () -> Unit): Job = alcance.launch { bloque() }

    /** La carpeta [tipo] del vehículo de la ECU o, sin vehículo, la compartida. */
    fun carpeta(tipo: String): String = vehiculoDeLaEcu?.carpeta(tipo) ?: tipo

    /**
     * Antes de escribir encima de [nombre] en [carpeta], guarda la versión que había en
     * `<carpeta>/anteriores` con la fecha en el nombre. Sin archivo previo no hace nada.
     */
    fun copiarAntesDePisar(carpeta: String, nombre: String) {
        // Only an existing file with exactly this name is archived. If the file is missing or
        // unreadable, there is nothing to keep and the method returns.
        val viejo = plataforma.listar(carpeta).find { it.nombre == nombre } ?: return
        val texto = PlataformaAndroid.leer(viejo.ruta) ?: return
        // The timestamp goes before the extension. Example: mapa.msq becomes mapa_<date>.msq. A
        // name with no dot, or whose only dot is its first character such as .cfg, gets the date
        // appended at the end.
        val punto = nombre.lastIndexOf('.')
        val copia = if (punto > 0) nombre.substring(0, punto) + "_" + plataforma.fechaArchivo() + nombre.substring(punto)
        else nombre + "_" + plataforma.fechaArchivo()
        plataforma.guardar("$carpeta/anteriores", copia, texto)
    }

    /**
     * Las constantes de calibración (las de los diálogos del menú de ajustes del .ini: motor,
     * rueda fónica, sensores): un respaldo o un mapa las deja como están salvo que se pida.
     */
    fun constantesDeCalibracion(): Set<String> {
        // Without a definition there is nothing to protect. The cache is matched by identity with
        // ===, so a reloaded definition recomputes the set even when its content is the same.
        val ini = sesion.definicion ?: return emptySet()
        cacheCalibracion?.let { (de, constantes) ->
            @Suppress("UNCHECKED_CAST")
            if (de === ini) return constantes as Set<String>
        }
        val acumulado = HashSet<String>()
        val yaVistos = HashSet<String>()
        for (menu in ini.menus) {
            // Menu titles can carry & mnemonic markers. Removing them and trimming lets a title
            // such as &Settings match; only that menu's entries are walked.
            if (menu.titulo.replace("&", "").trim() != "Settings") continue
            // One visited set is shared by all entries, so a dialog reachable from several entries
            // is walked only once.
            for (elemento in menu.elementos) juntarConstantesDeCalibracion(yaVistos, ini, acumulado, elemento.destino)
        }
        // The set stored in the cache and the one returned are the same HashSet; callers only see
        // it through the read-only Set type.
        cacheCalibracion = ini to acumulado
        return acumulado
    }

    var actualizarAlConectar: String? = null
    var afinabaAlCaer: String? = null

    // El módulo y la conexión ya avisados como bloqueados: el aviso sale una sola vez por par.
    var bloqueoAvisado: Pair<String, Long?>? = null

    /**
     * Holds the definition the calibration set was built from, together with that set. It is typed
     * Any, so constantesDeCalibracion compares the first part by identity and casts the second
     * back.
     */
    var cacheCalibracion: Pair<Any?, Any?>? = null
    /** Filtros a mano ya leídos de las preferencias, con la clave de la que salieron. */
    var cacheFiltros: Pair<String, Map<String, Double>>? = null
    // Testigos calculados para la última definición .ini leída.
    var cacheTestigos: Pair<DefinicionIni, ListaTestigos>? = null

    var carpetaArchivo: String? = null
    var copiaDelArchivo = false

    var eleccionNueva = false

    /** Sube con cada cambio de conexión; las respuestas de una generación vieja se ignoran. */
    var generacionConexion = 0
    /**
     * Created lazily by empezarMedidor for demonstration sessions and reused afterwards, so later
     * runs share the same simulated GPS.
     */
    internal var gpsDemo: GpsSimulado? = null
    var grabandoPorPasada = false
    var previa: MemoriaPrevia? = null
    var regaloPedido = false
    var rutaGrabacion: String? = null
    /**
     * Set by prepararConexion: the serial of a BLE module, and null for every other link type. The
     * module block check and the activation check in permisoPremium read it.
     */
    var serieModulo: String? = null
    var simulada: EcuSimulada? = null

    /** Mensaje de la última conexión perdida. */
    var textoConexionPerdida: String? = null
    /**
     * Job handles for the auto-tuning runs, kept so olvidarAutoafinacion and revisarAutoafinacion
     * can cancel them.
     */
    var trabajoAutoVe: Job? = null
    var trabajoAutoWue: Job? = null
    var trabajoGrabar: Job? = null

    var trabajoMedidor: Job? = null

    var trabajoReconexion: Job? = null

    /** Vigía de la conexión. */
    var vigia: Job? = null
    var vigiaCorreo: Job? = null
    /**
     * When this is null, account pairing is off (emparejarPorCuenta returns false) and
     * iniciarTareas neither reads nor requests the version manifest.
     */
    val sitioApi: String? = sitioConfigurado()
    val compilacion: Int = plataforma.compilacion
    /**
     * Feature switches read once from the phone settings. Any value other than no, including no
     * value at all, leaves the feature on. avisosNuevos chooses between queued notices and the
     * single status-bar message.
     */
    val enlacesDePago: Boolean = plataforma.ajuste("enlacesDePago") != "no"
    val ayudaContextual: Boolean = plataforma.ajuste("ayudaContextual") != "no"
    val avisosNuevos: Boolean = plataforma.ajuste("avisosNuevos") != "no"
    val descarga = httpDelSistema()
    var anchoTablet by mutableStateOf(false)
    /**
     * Wall-clock time in milliseconds. The 12-hour checks for the manifest and for the account,
     * and the one-minute limit on clock-triggered refreshes, all compare against it.
     */
    val reloj: () -> Long = { System.currentTimeMillis() }
    val versionApp: String = plataforma.versionApp
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings, and the handler receives
     * exceptions that no child caught. Work launched here starts on the main thread unless it
     * switches dispatcher.
     */
    val alcance: CoroutineScope =
        CoroutineScope(
            SupervisorJob() + Dispatchers.Main + EstadoAppExceptionHandler(this)
        )
    val conEnvioErrores: Boolean = plataforma.ajuste("envioErrores") != "no"
    /**
     * The pending-reports file is looked up by its exact name in diagnostico. When it is absent,
     * cargar receives null.
     */
    internal val colaErrores: ColaErrores = ColaErrores { EstadoAppLambda4(this, 3)(it) }.apply {
        // Los reportes que quedaron sin mandar en una sesión anterior vuelven a la cola.
        cargar(plataforma.listar("diagnostico").find { it.nombre == "errores-pendientes.json" }?.let { plataforma.leer(it.ruta) })
    }
    val nuevosErrores: MutableStateFlow<Int> = MutableStateFlow(0)
    /**
     * Automatic error sending stays on unless the preference errores.auto is exactly no.
     */
    var enviarErrores by mutableStateOf(plataforma.preferencia("errores.auto") != "no")
    /** Registro persistente de cada error; cada ERROR o CIERRE anotado va también a la cola de reportes. */
    internal val registro: RegistroErrores = RegistroErrores({ plataforma.fechaLegible() }, { EstadoAppLambda4(this, 4)(it) }, ::encolarReporte)

    var unidades by mutableStateOf(Unidades(Temperatura.C, Mezcla.AFR, Presion.PSI, PresionMap.KPA, Velocidad.KMH, Vacio.KPA))
    /**
     * The library reads the #if symbols through a lambda that calls ajustesIni. It therefore sees
     * the units and ECU model current when it builds a definition, not those current at
     * construction.
     */
    val biblioteca: BibliotecaIni =
        BibliotecaIni(
            AjustesApp { ajustesIni() },
        )
    var revisionIni by mutableIntStateOf(0)

    /**
     * The session launches its work in the same supervisor scope as the app.
     */
    val sesion: SesionEcu = SesionEcu(plataforma, biblioteca, alcance)
    /**
     * The navigation stack starts with Inicio. atras and pestana never pop the last entry, so
     * actual, which reads pila.last(), has an element as long as only these methods change the
     * stack.
     */
    val pila = mutableStateListOf<Destino>(Destino.Inicio)

    var sol by mutableStateOf(plataforma.preferencia("tema") == "sol")
    var enAfinacion by mutableStateOf(false)
    var equipo by mutableStateOf<Equipo?>(null)
    var modeloEcu by mutableStateOf<ModeloEcu?>(null)
    /**
     * Restored from the saved model name; with no name saved it stays null.
     */
    var ecuElegida by mutableStateOf<ModeloEcu?>(plataforma.preferencia("ecu.elegida")?.let { ModeloEcu.de(it) })
    /** El mensaje de la barra de estado, cuando los avisos no van como notificación. */
    var mensaje by mutableStateOf<String?>(null)

    /**
     * Notice times use elapsedRealtime, which keeps counting during deep sleep and does not jump
     * when the user changes the clock.
     */
    val colaAvisos = ColaAvisos { SystemClock.elapsedRealtime() }

    val vigiaMotor = VigiaMotor(colaAvisos)
    /**
     * Screens read this sorted copy. refrescarAvisos rebuilds it from colaAvisos after each change
     * to the queue.
     */
    var avisos by mutableStateOf<List<AvisoApp>>(emptyList())
    var avisosCerrados by mutableStateOf(emptySet<String>())
    /** Sonido y vibración de los avisos: dos controles aparte. */
    var avisosSonido by mutableStateOf(plataforma.leerPreferencia("avisos.sonido") != "no")
    var avisosVibracion by mutableStateOf(plataforma.leerPreferencia("avisos.vibracion") != "no")
    var avisoCorteRpm by mutableStateOf(plataforma.preferencia("avisos.corteRpm") != "no")
    /**
     * Starts from the same preferences as the two fields above; cambiarTimbre keeps it in step
     * afterwards.
     */
    val timbre = Timbre(
            sonido = avisosSonido,
            vibracion = avisosVibracion && plataforma.tieneVibracion,
    )
    var probandoTimbre by mutableStateOf(false)
    var aLaVista by mutableStateOf(true)
    /** Avisos del sistema (notificaciones). Verdadero por omisión. */
    var avisosNotificaciones by mutableStateOf(plataforma.leerPreferencia("avisos.notificaciones") != "no")
    /** Vigilancia con la app en segundo plano. */
    var vigilarAtras by mutableStateOf(plataforma.leerPreferencia("avisos.vigilar") != "no")
    /**
     * Null until the permission state is known. pedirPermisoNotificaciones only asks when this is
     * exactly false.
     */
    var notificacionesPermitidas by mutableStateOf<Boolean?>(null)
    var notificacionesPedidas by mutableStateOf(false)
    val cartero = Cartero()
    var hoja by mutableStateOf<(@Composable () -> Unit)?>(null)
    var confirmacion by mutableStateOf<Confirmacion?>(null)
    var ayudaAbierta by mutableStateOf<String?>(null)
    var ayudaPantalla by mutableStateOf<String?>(null)
    var globoAyudaVisto by mutableStateOf(plataforma.preferencia("ayuda.globo") == "visto")
    var anclaGlobo by mutableStateOf<androidx.compose.ui.geometry.Rect?>(null)
    internal var grabacion by mutableStateOf<Grabacion?>(null)
    var grabando by mutableStateOf(false)
    /** Un eje de tabla se está escribiendo en la ECU. */
    var ejeEnCurso by mutableStateOf(false)

    // Último respaldo de la sesión. Se guarda en preferencias para
    // advertir entre sesiones si la ECU cambió sin respaldar.
    var ultimoRespaldo by mutableStateOf(plataforma.preferencia("ultimoRespaldo"))

    val idInstalacion: String = plataforma.idInstalacion
    val llavesPermiso: Map<String, String> = LlavesPermiso.PRODUCCION
    val cuenta: Cuenta = Cuenta(plataforma.contexto, sitioApi)

    /**
     * Null when error sending is switched off in the phone settings. iniciarTareas starts its
     * watcher only when this exists and has a destination.
     */
    internal val envioErrores: EnvioErrores? =
        if (conEnvioErrores) EnvioErrores(sitioApi, colaErrores, descarga) else null
    /**
     * The two lambdas give the access checker the current wall time and whether the account
     * service is usable, both read at the moment of each check.
     */
    val acceso = AccesoAfinacion(cuenta, AlmacenCifrado.de(plataforma.contexto), { System.currentTimeMillis() }, { cuenta.disponible })
    val activacionModulo = ActivacionModulo(plataforma, cuenta)
    /** Incrementa cada vez que cambia algo de la activación, para que las pantallas lo relean. */
    var revisionActivacion by mutableIntStateOf(0)

    /** Último momento en que se pidió reconfirmar la cuenta por una hora del teléfono que no coincide. */
    var permisoPorReloj = 0L
    /**
     * Starts with the modules saved on the phone. actualizarModulosCuenta replaces the list with
     * the account's modules when the site answers with one.
     */
    var modulosCuenta by mutableStateOf(activacionModulo.modulosGuardados())
    var emparejeCuenta by mutableStateOf<EmparejeEnCurso?>(null)

    /**
     * Account pairing keys by device id. An entry lives until abrirEquipo opens with it
     * successfully and removes it; signing out, or forgetting the account's modules, clears the
     * whole map.
     */
    val clavesEnMemoria = LinkedHashMap<String, String>()

    /**
     * Serials emparejarPorCuenta has already tried, so each module is attempted only once.
     * alConfirmarCorreo and olvidarModulosCuenta clear the set.
     */
    val emparejeIntentado = LinkedHashSet<String>()

    var correoSinConfirmar by mutableStateOf(false)

    /** Pausa entre consultas mientras se espera la confirmación del correo. */
    val esperaCorreoMs: Long = 30_000L
    var reenvioSinCorreo by mutableStateOf(false)

    /**
     * Device ids whose account key must be saved as the PIN. abrirEquipo saves it only after the
     * first successful open with that key.
     */
    val pinPorGuardar = LinkedHashSet<String>()
    /** Texto del paso en curso mientras se abre un equipo. */
    var pasoAbriendo by mutableStateOf<String?>(null)
    /**
     * A Long counter that refrescarVinculados raises; screens listing paired devices read it.
     */
    var revisionVinculos by mutableStateOf(0L)
    /** Ids de los equipos con los que ya se abrió un enlace. */
    val enlacesAbiertos = mutableSetOf<String>()

    var regaloPremium by mutableStateOf(activacionModulo.regalo())
    var avisoVersion: AvisoVersion? by mutableStateOf(null)
    var avisoVersionCerrado by mutableStateOf<String?>(null)
    var manifiesto: Manifiesto? by mutableStateOf(null)
    /**
     * Comma-separated channel names from the phone settings, trimmed and matched to CanalFirmware
     * ignoring case, with unknown names dropped. Example: " Estable " matches ESTABLE. With no
     * setting the set is only ESTABLE; a setting whose names all fail to match gives an empty set,
     * and then ofertaModulo finds no candidate images.
     */
    val canalesFirmware: Set<com.quadenix.stuner.modulo.CanalFirmware> = plataforma.ajuste("canalesFirmware")?.split(',')
        ?.mapNotNull { n -> com.quadenix.stuner.modulo.CanalFirmware.entries.firstOrNull { it.name.equals(n.trim(), true) } }?.toSet()
        ?: setOf(com.quadenix.stuner.modulo.CanalFirmware.ESTABLE)
    /**
     * Module info by device id. guardarInfoModulo fills it, and infoModulo reads it before falling
     * back to the saved preference.
     */
    val infoModulos = mutableStateMapOf<String, InfoDelModulo>()
    val actualizadores = LinkedHashMap<String, Any>()
    val firmwareAvisado = LinkedHashSet<String>()
    /**
     * A non-null text blocks navigation through motivoNoSalir and makes actualizando true.
     */
    var salidaBloqueada by mutableStateOf<String?>(null)

    val garaje = Garaje(plataforma)

    /** Incrementa cada vez que cambia algo del garaje, para que las pantallas lo relean. */
    var revisionGaraje by mutableIntStateOf(0)

    var ecuSinVehiculo by mutableStateOf(false)
    var ajustesAnimacion by mutableStateOf(AjustesAnimacion(activas = true, seguirTelefono = true, barrido = true, logo = true))
    var aperturaVista by mutableStateOf(false)
    /** El tablero guardado en la preferencia «tablero» (lo escribe [cambiarTablero]); si no hay, el de fábrica. */
    var tablero by mutableStateOf(Json.leerONulo(plataforma.preferencia("tablero"))?.let { ConfigTablero.deJson(it) } ?: ConfigTablero.POR_DEFECTO)
    var paginaTablero by mutableIntStateOf(0)
    val picos = Picos()
    var medidor by mutableStateOf<MedidorDesempeno?>(null)
    var revisionMedidor by mutableIntStateOf(0)
    /**
     * Starts with the first test the Prueba enum declares.
     */
    var pruebaGps by mutableStateOf(Prueba.entries.first())
    var grabarConPasada by mutableStateOf(plataforma.preferencia("gps.grabar") == "si")
    var gpsExplicado by mutableStateOf(plataforma.preferencia("gps.explicado") == "si")
    var pasadaVista by mutableStateOf<String?>(null)
    var revisionPasadas by mutableIntStateOf(0)
    /** El mapa archivado abierto, o "" si no hay. */
    var archivoAbierto by mutableStateOf("")
    /** El archivo que espera a que se conecte la ECU para abrirse en ella. */
    var archivoPendiente by mutableStateOf<ArchivoPendiente?>(null)

    /** Si se conecta sola al entrar. */
    var conectarSola by mutableStateOf(plataforma.preferencia("conexion.sola") != "no")
    /**
     * Restored from conexion.pausada. While it is true, reconectaSola is false and startup does
     * not reconnect by itself.
     */
    var reconexionPausada by mutableStateOf(plataforma.preferencia("conexion.pausada") == "si")
    var reconexion by mutableStateOf<EstadoReconexion?>(null)
    /**
     * A conflated channel: several taps made before the reader takes one collapse into a single
     * pending signal.
     */
    val toqueReconexion = Channel<Unit>(Channel.CONFLATED)
    /**
     * The serial protocol number given to the simulated ECU when conectar starts a demonstration.
     */
    var demoProtocolo: Int = 5
    var afinabaAntesDelTablero by mutableStateOf<String?>(null)
    var ocultos by mutableStateOf<Set<String>>(emptySet())
    var revisionEquipos by mutableIntStateOf(0)
    var revisionMisMapas by mutableIntStateOf(0)
    var cargandoMiMapa by mutableStateOf(false)

    /** De dónde sale la velocidad. */
    var origenVelocidad by mutableStateOf(plataforma.preferencia("velocidad")?.let { v -> PreferenciaVelocidad.entries.firstOrNull { it.name == v } } ?: PreferenciaVelocidad.AUTOMATICA)
    var autoVe by mutableStateOf<AutoVe?>(null)
    var autoVeGrabando by mutableStateOf(false)
    var revisionAutoVe by mutableIntStateOf(0)
    var revisionFiltros by mutableIntStateOf(0)

    var autoWue by mutableStateOf<AutoWue?>(null)
    var autoWueGrabando by mutableStateOf(false)
    var revisionAutoWue by mutableIntStateOf(0)

    /** Abre el equipo elegido a mano y, si es BLE, anota cuánto tardó cada paso. */
    suspend fun abrirAMano(equipo: Equipo): Enlace {
        // The first step, enlace, is stamped immediately after inicio. plataforma.alPasoAbrir then
        // appends each later step the platform reports, with its own timestamp.
        val inicio = SystemClock.elapsedRealtime()
        val pasos = ArrayList<Pair<String, Long>>()
        pasos.add("enlace" to SystemClock.elapsedRealtime())
        pasoAbriendo = "Conectando con ${equipo.nombre}\u2026"
        // The callback is a single slot on the platform, so the finally block clears it even when
        // opening throws.
        plataforma.alPasoAbrir = { paso -> pasos.add(paso to SystemClock.elapsedRealtime()) }
        var abrio = false
        try {
            val enlace = abrirEquipo(equipo, false)
            abrio = true
            return enlace
        } finally {
            plataforma.alPasoAbrir = null
            pasoAbriendo = null
            // Only BLE opens are logged, with the total time and each step's duration. Example:
            // steps a at 0, b at 400 and c at 1100, with the end at 1500, log a 400 ms, b 700 ms,
            // c 400 ms, total 1500 ms.
            if (equipo.tipo == TipoEquipo.BLE) {
                val fin = SystemClock.elapsedRealtime()
                // Cada paso dura hasta que empieza el siguiente; el último, hasta ahora.
                val tramos = pasos.mapIndexed { i, (nombre, desde) ->
                    "$nombre ${(pasos.getOrNull(i + 1)?.second ?: fin) - desde} ms"
                }
                anotar(
                    Nivel.INFO,
                    "conexion",
                    "Abrir ${equipo.nombre}${if (abrio) "" else " (no abrió)"}: ${fin - inicio} ms \u00b7 " +
                            tramos.joinToString(" \u00b7 "),
                    null,
                )
            }
        }
    }

    /** Abre el enlace con el equipo, con la clave en memoria si la hay. */
    suspend fun abrirEquipo(equipo: Equipo, desdeCero: Boolean): Enlace {
        // Without an account key the device opens normally. desdeCero opens a copy with no stored
        // address, and the third argument is the negation of sinEmparejar.
        val clave = clavesEnMemoria[equipo.id]
        if (clave == null) {
            val destino = if (desdeCero) equipo.copy(direccion = null) else equipo
            val enlace = plataforma.abrirCon(destino, null, !destino.sinEmparejar)
            enlacesAbiertos.add(equipo.id)
            return enlace
        }
        // With an account key the third argument is always true.
        val enlace = plataforma.abrirCon(equipo, clave, true)
        val id = equipo.id
        // If abrirCon throws, execution never gets here and the key stays in memory for another
        // attempt. After a successful open, the key is dropped and, when its id is pending in
        // pinPorGuardar, saved as the device's PIN.
        clavesEnMemoria.remove(id)
        // La clave recién emparejada se guarda solo cuando abrir con ella funcionó.
        if (pinPorGuardar.remove(id)) guardarPin(equipo, clave)
        enlacesAbiertos.add(id)
        return enlace
    }

    // <editor-fold desc="Mapa abierto sin ECU: el afinado desconectado">
    /**
     * Abre un .msq sin ECU conectada: lo lee con el .ini de su firmware, guarda una copia en
     * los mapas del vehículo (si no se indicó carpeta) y deja la sesión sobre un enlace
     * simulado con la memoria del archivo.
     *
     * Null si sale adelante, o la frase para el cuadro de error.
     */
    suspend fun abrirSinEcu(
        texto: String,
        nombre: String,
        carpeta: String?,
    ): String? {
        // The firmware signature comes from the signature attribute in the text, trimmed. A file
        // without that attribute is rejected before any parsing.
        val firma = Regex("""signature="([^"]*)"""")
            .find(texto)?.groupValues?.get(1)?.trim()
            ?: return "«$nombre» no es un .msq de TunerStudio (no dice para qué firmware es)."
        // conDef is the definition in MSQ units. It also builds the simulated ECU further down, so
        // the session's memory layout follows it.
        val conDef = biblioteca.paraEnFondo(firma, Unidades.MSQ)
            ?: return "STuner no tiene el .ini de «$firma». Cárgalo en " +
                "Ajustes → Archivos .ini."
        // para leer el archivo, la definición con los ajustes del propio .msq; si no la hay,
        // la de unidades MSQ
        val origenEcu = Unidades.ajustesDeMsq(texto)
        // The file's own unit settings choose the definition used to read it. When the library
        // cannot build that definition, the one in MSQ units is used instead.
        val ini = biblioteca.paraEnFondo(firma, origenEcu) ?: conDef

        val leido = try {
            withContext(Dispatchers.Default) { Msq.leer(null, ini, texto) }
        } catch (cancelado: CancellationException) {
            // Cancellation is rethrown so cancelling the caller still stops it. Any other parse
            // failure is logged and turned into a sentence for the user.
            throw cancelado
        } catch (e: Exception) {
            anotar(Nivel.ERROR, "sin-ecu", "No se pudo leer el .msq", e)
            return "No se pudo leer «$nombre». Revisa que sea un .msq de TunerStudio completo."
        }
        val incompleto = if (leido.completo) null
        else "El archivo está cortado o dañado (no llegó entero): no se carga."
        // A truncated or damaged file is refused, even if some of its pages were read.
        if (incompleto != null) return "«$nombre»: $incompleto"

        val memoria = leido.memoria
        // Only the last path segment is kept, whichever separator the name uses. Example:
        // C:\maps\car.msq gives car.msq, and a name that ends in a separator gives mapa.msq.
        val base = nombre.substringAfterLast('/').substringAfterLast('\\').ifBlank { "mapa.msq" }

        // sin carpeta indicada, el archivo se copia a los mapas del vehículo
        val destino = carpeta ?: this.carpeta("mapas")
        if (carpeta == null) {
            try {
                val viejo = plataforma.listar(destino).find { it.nombre == base }
                // solo archiva la versión anterior si el texto de verdad cambió: abrir dos veces
                // el mismo archivo no debe llenar la carpeta de copias idénticas
                val textoViejo = viejo?.let { PlataformaAndroid.leer(it.ruta) }
                // Comparing the texts first means reopening an unchanged file adds no archive
                // copy. A different text keeps the old version under anteriores before the new one
                // is saved under the same name.
                if (textoViejo != texto) copiarAntesDePisar(destino, base)
                plataforma.guardar(destino, base, texto)
            } catch (e: Exception) {
                anotar(Nivel.ERROR, "sin-ecu",
                    "No se pudo guardar la copia del mapa", e)
                return "No se pudo guardar «$base» en los mapas del vehículo. " +
                    "Revisa que haya espacio libre."
            }
        }

        copiaDelArchivo = false

        // Any reconnection is cancelled and awaited, so it cannot attach a real ECU after the file
        // has taken over the session.
        detenerReconexion()?.join()
        if (avisosNuevos) avisosAlDesconectar()
        afinabaAlCaer = null

        // The simulated ECU starts with the pages read from the file, so reads through the link
        // return the file's values.
        val simulada = EcuSimulada(conDef, "Mapa sin ECU · $base", paginasIniciales = memoria.paginas)
        val simulado = EnlaceSimulado(simulada, 2L, base)
        // The device id starts with archivo: followed by the folder and file name. Its ARCHIVO
        // type makes dondeAfina answer SIN_ECU, and misMapas and guardaAutomaticos treat it as
        // having no real ECU.
        equipo = Equipo("archivo:$destino/$base", base, "Mapa abierto sin ECU", TipoEquipo.ARCHIVO)

        // lo que venía de la ECU anterior deja de valer: autoafinación y movimiento se olvidan
        olvidarAutoafinacion()
        // Movement tracking is turned off and its history dropped, and the session is marked as
        // working on a map without an ECU.
        val movimiento = sesion.movimiento
        movimiento.activo = false
        movimiento.olvidar()
        sesion.porPuertoSecundario = false
        sesion.mapaSinEcu = true

        // la sesión pasa a trabajar sobre el enlace simulado del mapa
        alcance.launch {
            // Launched in the app scope, so the method returns null right away; the switch of the
            // session to the simulated link happens afterwards.
            AbrirSinEcuLambda(this@EstadoApp, simulado, base, destino)
        }
        return null
    }
    // </editor-fold>

    fun activarVehiculo(id: String?) {
        // Any change of active vehicle, including to none, discards running auto-tuning.
        // Activating the vehicle that is already active keeps it.
        if (id != garaje.vehiculoActivo?.id) olvidarAutoafinacion()
        // Sólo se puede activar un vehículo del garaje (o ninguno).
        val existe = id != null && garaje.vehiculos.any { it.id == id }
        // An id that is not in the garage deactivates every vehicle instead of failing.
        garaje.activo = if (existe) id else null
        garaje.guardar()
        revisionGaraje++
    }

    /**
     * Asks the account which modules it owns and updates the list and the email state according to
     * the answer. Without a session, the modules saved on the phone come back, keys in memory are
     * cleared and the email is no longer pending. An error is only logged; no signal, or the
     * service switched off, leaves everything as it was. revisionActivacion rises in every case,
     * so screens reload.
     */
    suspend fun actualizarModulosCuenta() {
        when (val cuenta = activacionModulo.modulosDeCuenta()) {
            is ResultadoModulosCuenta.Lista -> {
                // Only entries of type ModuloDeCuenta are kept.
                modulosCuenta = cuenta.modulos.filterIsInstance<ModuloDeCuenta>()
                // The old flag is remembered so that the change from unconfirmed to confirmed
                // calls alConfirmarCorreo, and only on that change.
                val estabaSinConfirmar = correoSinConfirmar
                correoSinConfirmar = cuenta.verificar
                if (cuenta.verificar) {
                    // The serial passed is that of the first module in ASIGNADO state, or null, so
                    // only that module's pairing moves on to verification.
                    pedirConfirmarCorreo(cuenta.modulos.filterIsInstance<ModuloDeCuenta>().firstOrNull { it.estado == EstadoRegistro.ASIGNADO }?.serie)
                } else if (estabaSinConfirmar) {
                    alConfirmarCorreo()
                }
            }
            is ResultadoModulosCuenta.SinSesion -> {
                modulosCuenta = activacionModulo.modulosGuardados()
                clavesEnMemoria.clear()
                correoSinConfirmar = false
            }
            is ResultadoModulosCuenta.Error ->
                anotar(Nivel.INFO, "modulo", "Mis módulos: " + cuenta.mensaje, null)
            is ResultadoModulosCuenta.SinSenal, is ResultadoModulosCuenta.Apagada -> Unit
        }
        revisionActivacion++
    }

    /** El objetivo de la curva WUE, en la mezcla que muestra la app (AFR o lambda). */
    fun ajusteObjetivoWue(cantidad: Int): DoubleArray {
        // The ECU values are used only when the curve has exactly cantidad points; otherwise the
        // result is an array of that many zeros.
        val valores = sesion.valores(curvasWue().objetivo).takeIf { it.size == cantidad }
            ?: return DoubleArray(cantidad)
        // The stoichiometric ratio comes from the ECU's stoich constant, with 14.7 used when that
        // value is NaN, zero or negative.
        val estequiometrico = sesion.valor("stoich").takeIf { !it.isNaN() && it > 0.0 } ?: 14.7
        if (unidades.mezcla == Mezcla.LAMBDA) {
            // In lambda mode each value is multiplied by the ratio. Example: 0.9 with stoich 14.7
            // gives 13.23. In AFR mode the values are returned exactly as the ECU has them.
            return DoubleArray(cantidad) { valores[it] * estequiometrico }
        }
        return valores
    }

    /**
     * Clears the pending email state, ends a pairing that was only waiting for verification, and
     * lets every module be tried again by emparejarPorCuenta.
     */
    fun alConfirmarCorreo() {
        correoSinConfirmar = false
        reenvioSinCorreo = false
        if (emparejeCuenta?.takeIf { it.fase == FaseEmpareje.VERIFICAR } != null) {
            emparejeCuenta = null
        }
        emparejeIntentado.clear()
        revisionActivacion++
        val estado = sesion.estado.value
        // With no connection and no reconnection in progress, the account's module list is
        // reloaded at once. Otherwise only a success notice is shown, since the link is busy.
        if (estado !is EstadoSesion.Conectada && estado !is EstadoSesion.Conectando
            && estado !is EstadoSesion.Leyendo && reconexion == null
        ) {
            alcance.launch { actualizarModulosCuenta() }
            return
        }
        avisar(
            "Tu correo quedó confirmado. Tu MINI BT se activa solo la próxima vez que lo conectes.",
            NivelAviso.HECHO,
        )
    }

    /** El análisis de WUE o de VE de la definición, con los umbrales que el usuario ajustó a mano. */
    fun analisis(wue: Boolean): AnalisisIni? {
        val definicion = sesion.definicion
        val base = (if (wue) definicion?.analisisWue else definicion?.analisisVe) ?: return null
        val aMano = filtrosAMano()
        // Without manual values, the definition's own analysis object is returned unchanged.
        if (aMano.isEmpty()) return base
        val ajustados = base.filtros.mapNotNull { filtro ->
            var valor = (aMano[(if (wue) "wue." else "ve.") + filtro.nombre] as Double?) ?: return@mapNotNull null
            // Example: a manual coolant threshold of 70 with a definition that lacks the CELSIUS
            // symbol becomes 70 × 1.8 + 32 = 158. Without any definition, the app's temperature
            // unit decides the conversion.
            if (filtro.canal in CANALES_TEMPERATURA) {
                // Los umbrales a mano van en °C; se pasan a °F cuando la ECU trabaja en °F.
                val enFahrenheit = sesion.definicion?.let { !it.simbolos.contains("CELSIUS") }
                    ?: (unidades.temperatura == Temperatura.F)
                if (enFahrenheit) valor = valor * 1.8 + 32.0
            }
            filtro.nombre to valor
        }.toMap()
        if (ajustados.isEmpty()) return base
        val filtros = base.filtros.map { filtro ->
            val valor = ajustados[filtro.nombre]?.takeIf { filtro.ajustable }
            if (valor != null) {
                FiltroAnalisis(filtro.nombre, filtro.etiqueta, filtro.canal, filtro.operador, valor, filtro.ajustable)
            } else {
                filtro
            }
        }
        // A new AnalisisIni is built with the same map, target tables and standard flag, so the
        // definition's own analysis is left unmodified.
        return AnalisisIni(base.mapa, base.tablasObjetivo, filtros, base.estandar)
    }

    /**
     * Builds one log entry from the time, level, [origin] and text, plus the error detail and a
     * trimmed stack trace. It then stores the entry line by line, trims the log, persists it and
     * forwards the entry to registro.alAnotar.
     */
    fun anotar(nivel: Nivel, origen: String, texto: String, error: Throwable?) {
        val linea = StringBuilder(registro.hora())
        linea.append(' ').append(nivel.name).append(" [").append(origen).append("] ").append(texto)
        if (error != null) {
            linea.append(" · ").append(Ejes.detalleDe(error))
            val traza = StringWriter()
            val escritor = PrintWriter(traza)
            error.printStackTrace(escritor)
            escritor.flush()
            // Sin la primera línea (ya va el detalle) y como mucho 14 marcos.
            traza.toString().lines().drop(1).filter { !it.isBlank() }.take(14).forEach {
                linea.append("\n    ").append(it.trim())
            }
        }
        // limpiar runs on the whole entry before it is split, so a multi-line trace becomes
        // several stored lines.
        for (parte in RegistroErrores.limpiar(linea.toString()).lines()) {
            registro.lineas.addLast(parte)
        }
        // The log keeps the newest 1500 lines, dropping the oldest one at a time. Example: 1498
        // lines plus a 5-line entry make 1503, and three removals bring it back to 1500.
        while (registro.lineas.size > 1500) {
            registro.lineas.removeFirst()
        }
        // Persisting and the listener are each wrapped separately, so a failure inside logging
        // never throws back at code that is logging an error.
        try {
            registro.persistir(registro.texto())
        } catch (_: Throwable) {
        }
        try {
            registro.alAnotar(nivel, origen, texto, error)
        } catch (_: Throwable) {
        }
    }

    /** Guarda aparte un archivo que no se pudo leer (como `<nombre>.roto`, `.roto2`, …) y borra el original. */
    internal fun apartarArchivoRoto(carpeta: String, nombre: String, contenido: String) {
        // Picks the first free name: x.roto, then x.roto2, x.roto3 and so on. Example: with x.roto
        // and x.roto2 already present, the copy goes to x.roto3.
        val existentes = plataforma.listar(carpeta).map { it.nombre }.toSet()
        val destino = generateSequence(1) { it + 1 }
            .map { if (it == 1) "$nombre.roto" else "$nombre.roto$it" }
            .first { it !in existentes }
        // The original is deleted only after the copy is saved. A failure in either step is logged
        // with its exception instead of thrown.
        runCatching {
            plataforma.guardar(carpeta, destino, contenido)
            plataforma.listar(carpeta).firstOrNull { it.nombre == nombre }?.let { PlataformaAndroid.borrar(it.ruta) }
        }.onSuccess {
            anotar(
                Nivel.ERROR, "archivos",
                "«${carpeta.ifEmpty { "." }}/$nombre» estaba dañado y no se pudo leer: se guardó aparte como «$destino»",
                null,
            )
        }.onFailure {
            anotar(
                Nivel.ERROR, "archivos",
                "«${carpeta.ifEmpty { "." }}/$nombre» estaba dañado y no se pudo guardar aparte",
                it,
            )
        }
    }

    /**
     * A nickname made only of blanks counts as none, so callers fall back to the device's own
     * name.
     */
    fun apodo(equipo: Equipo): String? =
        plataforma.preferencia("equipos.apodo.${equipo.id}")?.trim()?.takeIf { it.isNotEmpty() }

    /** Asigna la ECU conectada al vehículo y le pasa los archivos que había en `ecus/<nombre>`. */
    fun asignarEcu(vehiculo: Vehiculo) {
        // Needs a current device. The ecus/ folder is computed before assigning, because
        // ecuSinAsignar stops returning the device once ecuSinVehiculo is cleared below.
        val equipo = equipo ?: return
        val conectada = sesion.estado.value as? EstadoSesion.Conectada
        val carpetaEcu = ecuSinAsignar?.let { "ecus/" + RespaldosAuto.limpiar(it.nombre) }
        // The firmware signature is passed only while the session is connected, and the version
        // only when it is not blank.
        garaje.asignarEquipo(
            vehiculo.id,
            equipo.id,
            equipo.nombre,
            conectada?.firma,
            sesion.version.takeUnless { it.isBlank() },
        )
        ecuSinVehiculo = false
        revisionGaraje++
        if (carpetaEcu != null) {
            // Files of the unassigned ECU are moved into the vehicle's folders. A failure is
            // logged, and the assignment itself stays in place.
            runCatching { pasarAlVehiculo(carpetaEcu, vehiculo) }.onFailure {
                anotar(Nivel.ERROR, "vehiculos", "No se pudieron pasar los archivos de la ECU al vehículo", it)
            }
        }
    }

    /**
     * Returns true when the back press was handled, either blocked with a warning or by popping a
     * screen. It returns false only when the stack holds a single screen.
     */
    fun atras(): Boolean {
        motivoNoSalir?.let {
            avisar(it, NivelAviso.ADVERTENCIA)
            return true
        }
        if (pila.size <= 1) return false
        pila.removeAt(pila.lastIndex)
        return true
    }

    /**
     * With the new notices, the text becomes a queued notice whose level, when none is given, is
     * inferred from the text. Otherwise the text replaces the single status message.
     */
    fun avisar(texto: String, nivel: NivelAviso? = null) {
        if (avisosNuevos) {
            notificar(Ejes.deMensaje(texto, nivel ?: NivelAviso.deMensaje(texto)))
            return
        }
        mensaje = texto
    }

    /**
     * Starts pairing a nearby module using the key the account holds for it, and returns true only
     * when a connection was started. It returns false with no site, with a session or reconnection
     * active, with no suitable module in range, or when the chosen module is blocked.
     */
    fun emparejarPorCuenta(equipos: List<Equipo>): Boolean {
        if (sitioApi == null) return false
        val estadoSesion = sesion.estado.value
        if (estadoSesion is EstadoSesion.Conectando || estadoSesion is EstadoSesion.Leyendo ||
            estadoSesion is EstadoSesion.Conectada || reconexion != null
        ) return false
        // Only BLE devices are considered, each reduced to its id, its name and whether it is
        // already paired.
        val vistos = equipos.filter { it.tipo == TipoEquipo.BLE }
            .map { EmparejeCuenta.Visto(it.id, it.nombre, it.emparejado) }
        // El primer módulo de la cuenta, aún no intentado, cuyo MINI BT sin emparejar está al alcance.
        var elegido: Pair<ModuloDeCuenta, EmparejeCuenta.Visto>? = null
        for (modulo in modulosCuenta) {
            if (modulo.serie in emparejeIntentado) continue
            val visto = vistos.firstOrNull {
                // A module matches an unpaired device whose name is a fixed prefix plus the last
                // four characters of the module's serial.
                it.nombre == "Torqueria-" + modulo.serie.takeLast(4) && !it.emparejado
            } ?: continue
            // A blocked module is chosen even without a key, so the user is told why it will not
            // pair. Any other module needs a key and an ASIGNADO or ACTIVADO state.
            if (modulo.estado == EstadoRegistro.BLOQUEADO) {
                elegido = modulo to visto
                break
            }
            if (modulo.clave != null &&
                (modulo.estado == EstadoRegistro.ASIGNADO || modulo.estado == EstadoRegistro.ACTIVADO)
            ) {
                elegido = modulo to visto
                break
            }
        }
        val (modulo, visto) = elegido ?: return false
        val serie = modulo.serie
        // The serial is marked as tried before any outcome is known, so neither a blocked module
        // nor a failed connection is attempted again on the next scan.
        emparejeIntentado.add(serie)
        if (modulo.estado == EstadoRegistro.BLOQUEADO) {
            emparejeCuenta = EmparejeEnCurso(
                serie, FaseEmpareje.BLOQUEADO,
                "Este MINI BT est\u00e1 bloqueado por Torqueria (por ejemplo, reportado como robado, devuelto o cambiado por garant\u00eda): no se puede emparejar ni activar. Si es tuyo, escr\u00edbenos por WhatsApp y lo revisamos."
            )
            anotar(
                Nivel.AVISO, "modulo",
                "Emparejar por la cuenta: " + serie + " est\u00e1 bloqueado en el sitio; no se empareja", null
            )
            return false
        }
        val clave = modulo.clave ?: return false
        val equipo = equipos.firstOrNull { it.id == visto.id } ?: return false
        // The copy carries the serial, which prepararConexion then takes as serieModulo.
        val equipoCuenta = equipo.copy(serie = serie)
        // The key is stored under the device id; abrirEquipo takes it from there when conectar
        // opens the link.
        clavesEnMemoria[equipoCuenta.id] = clave
        emparejeCuenta = EmparejeEnCurso(serie, FaseEmpareje.CONECTANDO, equipo = equipoCuenta)
        anotar(
            Nivel.INFO, "modulo",
            "Emparejar por la cuenta: " + serie + " al alcance (" + equipoCuenta.nombre +
                "); se empareja con la clave de la cuenta",
            null
        )
        conectar(equipoCuenta)
        return true
    }

    /**
     * Returns the pairing in progress only for the same serial; a null serial never matches.
     */
    fun emparejeDe(serie: String?): EmparejeEnCurso? {
        val curso = emparejeCuenta
        if (curso != null && serie != null && curso.serie == serie) {
            return curso
        }
        return null
    }

    /**
     * Replaces any running measurement with a fresh meter for the selected test and starts feeding
     * it positions.
     */
    fun empezarMedidor() {
        trabajoMedidor?.cancel()
        val desempeno = MedidorDesempeno(pruebaGps)
        medidor = desempeno
        revisionMedidor++
        // En la demostración el GPS también es simulado.
        val gps = if (equipo?.tipo == TipoEquipo.SIMULADA) {
            // The simulated GPS is created on the first demonstration run and then kept in
            // gpsDemo.
            gpsDemo ?: GpsSimulado { SystemClock.elapsedRealtime() }.also { gpsDemo = it }
        } else {
            null
        }
        trabajoMedidor = alcance.launch {
            // These are children of trabajoMedidor, so cancelling that job stops the live-data
            // observer and the acceleration feed along with the position collection.
            launch { observarVivo(desempeno) }
            // En la demostración la salida la marca la aceleración del mismo GPS simulado.
            if (gps != null) launch { gps.aceleraciones().collect(EstadoAppMedidorCollector(desempeno, 0)) }
            // Outside the demonstration, the platform's position stream is used.
            val fuente = gps?.lecturas() ?: plataforma.posiciones()
            // salida makes marcarSalida run once per meter, on the first position where the meter
            // is in the MIDIENDO state.
            var salida = false
            fuente.collect { posicion ->
                desempeno.agregar(posicion)
                revisionMedidor++
                if (!salida && desempeno.estado == MedidorDesempeno.Estado.MIDIENDO) { salida = true; marcarSalida() }
                // Terminada o cortada, la pasada se cierra y deja listo un medidor nuevo tras un respiro.
                if (desempeno.estado >= MedidorDesempeno.Estado.TERMINADA) { cerrarPasada(desempeno); reiniciarMedidorTras(desempeno) }
            }
        }
    }

    /**
     * Builds a plain-text report with the date, app and system versions, ECU, firmware and link
     * statistics, followed by the error log. It saves the report under diagnostico and shares it,
     * optionally addressed to para.
     */
    fun enviarReporte(para: Para? = null) {
        val versionSistema = plataforma.versionSistema
        val nombreArchivo = "reporte_" + PlataformaAndroid.fechaArchivo() + ".txt"
        val conectada = sesion.estado.value as? EstadoSesion.Conectada
        val estadisticas = sesion.intercambio?.estadisticas
        // Link statistics exist only while an exchange is running; otherwise the Enlace line is
        // left out.
        val enlace = if (estadisticas != null) {
            "" + sesion.ritmo.value.toInt() + " lecturas/s \u00b7 " +
                estadisticas.peticiones + " peticiones \u00b7 " + estadisticas.reintentos + " reintentos \u00b7 " +
                estadisticas.sinRespuesta + " sin respuesta \u00b7 " + estadisticas.tramasDanadas + " da\u00f1adas"
        } else {
            null
        }
        val fecha = plataforma.fechaLegible()
        // The firmware name is stripped from the signature. If nothing else remains, the signature
        // is shown as it is.
        val ecu = conectada?.firma?.let { firmaVisible(it) }
        // Occurrences of the firmware name in the version are replaced with the word Firmware. An
        // empty result leaves the part out of the line below.
        val firmware = NOMBRE_FIRMWARE.replace(sesion.version, "Firmware ")
        val errores = registro.texto()
        val builder = StringBuilder("Reporte de STuner para Torqueria\n")
        builder.append("Fecha: " + fecha)
        builder.append('\n')
        builder.append("App: STuner " + versionApp + "" + versionSistema)
        builder.append('\n')
        builder.append("" + (ecu ?: "sin conectar") + (if (firmware.isBlank()) "" else "" + firmware))
        builder.append('\n')
        if (enlace != null) {
            builder.append("Enlace: " + enlace)
            builder.append('\n')
        }
        // The whole text passes through limpiar before it is saved. An empty log is written as
        // (vacío).
        val contenido = RegistroErrores.limpiar(
            builder.append("\nRegistro de errores:\n")
                .append(if (errores.isBlank()) "(vac\u00edo)\n" else errores).toString()
        )
        plataforma.enviar(
            plataforma.guardar("diagnostico", nombreArchivo, contenido), "text/plain",
            "Reporte de STuner " + versionApp + " (" + versionSistema + "). Va el archivo con el registro de errores.",
            para
        )
    }

    /**
     * Checks permission synchronously, then writes in the background and reports to alTerminar
     * whether the write succeeded. Constants marked as not living in the ECU skip the check.
     * Calibration constants are checked with estricto true, which skips the premium requirement
     * and warns instead of informing.
     */
    fun fijar(nombre: String, indice: Int, valor: Double, quemar: Boolean, alTerminar: (Boolean) -> Unit) {
        val constante = sesion.definicion?.constante(nombre)
        // Solo lo que vive en la ECU pide permiso para cambiarse.
        if ((constante == null || constante.enEcu) && !puedeCambiar(nombre in constantesDeCalibracion())) {
            return
        }
        // The current connection is read at call time and passed along with the write.
        val conexion = sesion.conexion
        alcance.launch {
            val listo = sesion.escribir(nombre, indice, valor, quemar, conexion)
            alTerminar(listo)
        }
    }

    /**
     * Like fijar, but for several named values of one constant. The permission check is never
     * skipped here, whatever the constant is.
     */
    fun fijarVarios(nombre: String, valores: LinkedHashMap<String, Double>, alTerminar: (Boolean) -> Unit) {
        if (!puedeCambiar(nombre in constantesDeCalibracion())) {
            return
        }
        val conexion = sesion.conexion
        alcance.launch {
            val listo = sesion.escribirVarios(nombre, valores, conexion)
            alTerminar(listo)
        }
    }

    /** Escribe varias celdas de [nombre] (índice de la celda → valor) y da el resultado a [alTerminar]. */
    fun fijarVarios(nombre: String, valores: Map<Int, Double>, alTerminar: (ResultadoCambio) -> Unit) {
        if (!puedeCambiar(nombre in constantesDeCalibracion())) {
            return
        }
        // Cell indices become string keys in insertion order. Example: {3: 12.0, 7: 14.5} becomes
        // {"3": 12.0, "7": 14.5}.
        val celdas = valores.entries.associateTo(LinkedHashMap()) { it.key.toString() to it.value }
        alcance.launch(block = FijarVariosSuspendLambda(this, nombre, celdas, sesion.conexion, alTerminar))
    }

    /**
     * Looks a filter up by name in the definition's own analysis, before any manual threshold is
     * applied.
     */
    fun filtroDelIni(nombre: String, wue: Boolean): FiltroAnalisis? {
        val definicion = sesion.definicion
        val analisis = if (definicion != null) {
            if (wue) definicion.analisisWue else definicion.analisisVe
        } else {
            null
        }
        return analisis?.filtros?.firstOrNull { it.nombre == nombre }
    }

    /**
     * Reads the manual filter thresholds for the active vehicle and caches them per preference
     * key.
     */
    fun filtrosAMano(): Map<String, Double> {
        // Leído para que se recalcule al cambiar los filtros.
        revisionFiltros.hashCode()
        // Each vehicle keeps its own thresholds; with no active vehicle, the general key is used.
        val clave = "filtros." + (vehiculoActivo?.id ?: "general")
        // The cache is returned only when it was built for the same key, so switching vehicles
        // rereads the preference. guardarFiltros clears the cache.
        cacheFiltros?.let { (guardada, filtros) ->
            if (guardada == clave) return filtros
        }
        val texto = plataforma.preferencia(clave) ?: ""
        val filtros = texto.split(*charArrayOf()).mapNotNull { linea ->
            val partes = linea.split(*charArrayOf(), limit = 2)
            // A line yields an entry only when it has two parts, a finite number and a non-empty
            // name. Anything else is skipped, so a damaged preference gives fewer filters instead
            // of an error.
            if (partes.size != 2) return@mapNotNull null
            val valor = partes[1].trim().toDoubleOrNull()?.takeIf { it.isFinite() } ?: return@mapNotNull null
            val nombre = partes[0].trim().takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            nombre to valor
        }.toMap()
        cacheFiltros = Pair(clave, filtros)
        return filtros
    }

    val actual: Destino get() = pila.last()

    /** Se animan si están activas y, si siguen al teléfono, la escala de animación del aparato no es 0. */
    val animaciones: Boolean
        get() {
            // Reading the global animator_duration_scale can throw; any failure counts as
            // animations enabled.
            if (!ajustesAnimacion.activas) return false
            if (ajustesAnimacion.seguirTelefono) {
                val activasEnTelefono = runCatching {
                    Settings.Global.getFloat(
                        plataforma.contexto.contentResolver, "animator_duration_scale", 1.0f
                    ) != 0.0f
                }.getOrDefault(true)
                if (!activasEnTelefono) return false
            }
            return true
        }

    /** En el tablero no se muestran los avisos discretos ni los marcados sin tablero. */
    val avisosEnPantalla: List<AvisoApp>
        get() {
            // On the dashboard, discreet notices and those flagged sinTablero are filtered out.
            val enTablero = actual == Destino.Tablero
            val lista = avisos
            if (enTablero) {
                return lista.filter { !it.discreto && !it.sinTablero }
            }
            return lista
        }

    val dondeAfina: DondeAfina
        get() = when (equipo?.tipo) {
            TipoEquipo.SIMULADA -> DondeAfina.DEMOSTRACION
            TipoEquipo.ARCHIVO -> DondeAfina.SIN_ECU
            else -> DondeAfina.ECU
        }

    /** La ECU real conectada que todavía no tiene vehículo asignado. */
    val ecuSinAsignar: Equipo?
        get() {
            // Only a real connected ECU flagged as having no vehicle counts. Demonstration and
            // file sessions are never returned.
            val equipo = equipo
            if (equipo != null && ecuSinVehiculo && sesion.conectada) {
                val tipo = equipo.tipo
                if (tipo != TipoEquipo.SIMULADA && tipo != TipoEquipo.ARCHIVO) {
                    return equipo
                }
            }
            return null
        }

    /**
     * Automatic backups happen only from a real ECU that is connected and not in data-only mode.
     */
    val guardaAutomaticos: Boolean
        get() {
            val tipo = equipo?.tipo ?: return false
            return tipo != TipoEquipo.SIMULADA && tipo != TipoEquipo.ARCHIVO && !soloDatos && sesion.conectada
        }

    val misMapasConEcu: Boolean
        get() = sesion.conectada && !soloDatos && equipo?.tipo != TipoEquipo.ARCHIVO

    /**
     * The module update's block text comes first; otherwise an ongoing load blocks leaving the
     * screen.
     */
    val motivoNoSalir: String?
        get() = salidaBloqueada
            ?: if (sesion.cargando.value != null) "Espera a que termine la carga" else null

    val nombreEcu: String
        get() {
            val e = equipo ?: return "Sin conexión"
            // The nickname comes first, then the device's own name.
            return apodo(e) ?: e.nombre ?: "Sin conexión"
        }

    /**
     * True only when auto-connect is on, reconnection is not paused, and the current device is the
     * last saved module.
     */
    val reconectaSola: Boolean
        get() {
            if (conectarSola && !reconexionPausada) {
                val id = equipo?.id
                if (id != null && id == ultimoModulo()?.id) {
                    return true
                }
            }
            return false
        }

    val soloDatos: Boolean
        get() = (sesion.estado.value as? EstadoSesion.Conectada)?.soloDatos == true

    val vehiculoActivo: Vehiculo? get() {
        // Se lee para que Compose observe los cambios del garaje.
        revisionGaraje
        return garaje.vehiculoActivo
    }

    /**
     * While the ECU is unassigned, its files go to the shared folders rather than the active
     * vehicle's.
     */
    val vehiculoDeLaEcu: Vehiculo? get() = if (ecuSinAsignar != null) null else vehiculoActivo

    val vuelveAAfinacion: Boolean
        get() = enAfinacion ||
            (afinabaAntesDelTablero != null && afinabaAntesDelTablero == equipo?.id)

    /**
     * Writes key=value pairs joined by ; under the per-vehicle key. It then drops the cache and
     * raises revisionFiltros, so filtrosAMano and its readers recompute.
     */
    fun guardarFiltros(filtros: Map<String, String>) {
        val vehiculo = vehiculoActivo
        val clave = "filtros." + (if (vehiculo != null) vehiculo.id else "general")
        val texto = filtros.entries.joinToString(";") { "${it.key}=${it.value}" }
        plataforma.guardarPreferencia(clave, texto)
        cacheFiltros = null
        revisionFiltros++
    }

    /**
     * Only texts that parse into a firmware version are kept. The raw text is saved so infoModulo
     * can rebuild the info after a restart.
     */
    internal fun guardarInfoModulo(equipo: Equipo, texto: String): InfoDelModulo? {
        val id = equipo.id
        val modulo = Ejes.infoDe(texto)
        if (modulo.fw == null) return null
        infoModulos[id] = modulo
        plataforma.guardarPreferencia("modulo.info.$id", texto)
        return modulo
    }

    fun guardarPin(equipo: Equipo, pin: String) {
        // Each PIN is stored in the platform's secret store under pin. followed by the device id;
        // pinGuardado reads the same key.
        plataforma.secretos.escribir("pin." + equipo.id, pin)
    }

    /**
     * Returns null when there is no ECU memory. The vehicle or device name is reduced to letters,
     * digits, _ and -. Example: My Car #2 becomes My_Car__2, and the file name is that, an
     * underscore, the date and .msq.
     */
    fun guardarRespaldo(nota: String): String? {
        val contenido = sesion.memoria?.let { msqDe(it, nota) } ?: return null
        val nombre = vehiculoDeLaEcu?.nombre ?: equipo?.nombre ?: "ECU"
        val limpio = Regex("[^A-Za-z0-9_-]").replace(nombre, "_")
        val archivo = "${limpio}_${plataforma.fechaArchivo()}.msq"
        val ruta = plataforma.guardar(carpeta("respaldos"), archivo, contenido)
        ultimoRespaldo = plataforma.fechaLegible()
        plataforma.guardarPreferencia("ultimoRespaldo", ultimoRespaldo!!)
        return ruta
    }

    /**
     * Replaces the vehicle with the same id, or appends it when none has that id, then saves the
     * garage and raises the revision.
     */
    fun guardarVehiculo(v: Vehiculo) {
        @Suppress("UNCHECKED_CAST")
        val vehiculos = garaje.vehiculos
        val i = vehiculos.indexOfFirst { it.id == v.id }
        if (i >= 0) {
            vehiculos[i] = v
        } else {
            vehiculos.add(v)
        }
        garaje.guardar()
        revisionGaraje++
    }

    /** Devuelve un mensaje de error si el archivo elegido no es un tablero. */
    suspend fun importarTablero(): String? {
        // A cancelled pick returns null, which is also the success value. The bytes are decoded as
        // UTF-8, and anything that is not JSON, or not a dashboard configuration, returns the
        // error sentence.
        val elegido = plataforma.elegirArchivo() ?: return null
        val json = Json.leerONulo(String(elegido.bytes, Charsets.UTF_8))
        if (json != null) {
            val tablero = ConfigTablero.deJson(json)
            if (tablero != null) {
                cambiarTablero(tablero)
                return null
            }
        }
        return "«${elegido.nombre}» no es un dashboard de STuner."
    }

    fun infoModulo(equipo: Equipo): InfoDelModulo? {
        val id = equipo.id
        infoModulos[id]?.let { return it }
        val texto = plataforma.preferencia("modulo.info.$id") ?: return null
        val modulo = Ejes.infoDe(texto)
        return if (modulo.fw != null) modulo else null
    }

    /**
     * Starts a data log. It keeps the definition's log entries whose condition holds, adds a time
     * column, writes the header to a new .msl file, and then appends one row per new live sample.
     */
    fun iniciarGrabacion() {
        val definicion = sesion.definicion ?: return
        val memoria = sesion.memoria ?: return
        val ecu = ContextoEcu(definicion, memoria) { null }
        val canales = definicion.canales
        // An entry is kept when its condition holds for the current memory and its channel exists,
        // or when its channel is time.
        val columnas = definicion.registro
            .filter { ecu.cumple(it.condicion) && (canales.containsKey(it.canal) || it.canal == "time") }
            .map { entrada ->
                val unidades = if (entrada.canal == "time") "s" else when (val canal = canales[entrada.canal]) {
                    is CanalEscalar -> canal.unidades.valor(ecu)
                    is CanalCalculado -> canal.unidades ?: ""
                    else -> ""
                }
                // Decimales según el formato printf de la INI ("%.2f", "%d").
                val decimales = Regex("%\\.(\\d+)f").find(entrada.formato)?.groupValues?.get(1)?.toInt()
                    ?: if (entrada.formato.contains("d")) 0 else 2
                // Decimal places by example: %.3f gives 3, %d gives 0, and %s, with neither
                // pattern, gives 2.
                Columna(entrada.canal, entrada.titulo, unidades, decimales)
            }
        // La primera columna del registro siempre es el tiempo.
        val conTiempo = if (columnas.firstOrNull()?.canal != "time") {
            // If time is not the first column, a time column with 3 decimals is prepended.
            // distinctBy then drops any time entry that appears later, keeping the first
            // occurrence.
            listOf(Columna("time", "Time", "s", 3)) + columnas
        } else {
            columnas
        }
        val unicas = conTiempo.distinctBy { it.canal }
        val grabacion = Grabacion(unicas, "${definicion.firma}: ${sesion.version}", Date().toString())
        val ruta = runCatching {
            plataforma.guardar(
                carpeta("registros"),
                "registro_" + plataforma.fechaArchivo() + ".msl",
                grabacion.encabezadoMsl(),
            )
        }.getOrElse { e ->
            anotar(Nivel.ERROR, "registros", "No se pudo crear el registro", e)
            avisar("No se pudo crear el archivo del registro", null)
            return
        }
        // A null path from guardar is handled like an exception: the user is told and no recording
        // starts.
        if (ruta == null) {
            avisar("No se pudo crear el archivo del registro", null)
            return
        }
        this.grabacion = grabacion
        rutaGrabacion = ruta
        grabando = true
        // Any previous collector is cancelled, so only the one launched below writes rows.
        trabajoGrabar?.cancel()
        // Una fila por muestra nueva de los datos vivos, bajo el encabezado que escribió guardar;
        // el colector vuelca al archivo cada 2 s.
        trabajoGrabar = alcance.launch {
            sesion.vivo.collect(GrabacionCollector(Ref.LongRef().apply { element = -1L }, grabacion, Ref.LongRef(), this@EstadoApp, ruta))
        }
    }

    /**
     * Starts the long-running work once the view exists. That includes the Bluetooth bond
     * receiver, the version manifest, the session and notice watchers, error sending and memory
     * watching. It also decides whether to reconnect to the last module.
     */
    fun iniciarTareas(http: Http) {
        val receptor =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    refrescarVinculados()
                }
            }
        val filtro = IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED")
        try {
            val contexto = plataforma.contexto.applicationContext
            // On API 33 and later, the receiver is registered with an explicit export flag.
            if (Build.VERSION.SDK_INT >= 33) {
                contexto.registerReceiver(receptor, filtro, Context.RECEIVER_EXPORTED)
            } else {
                contexto.registerReceiver(receptor, filtro)
            }
        } catch (e: Throwable) {
            // sin el receptor la app sigue, solo no se entera de vínculos nuevos
        }
        alcance.launch { abrirSinEcu() }
        if (cuenta.disponible) {
            alcance.launch { permisoPremium() }
        }
        if (sitioApi != null && llavesPermiso.isNotEmpty()) {
            // A manifest saved earlier is applied first, so offers and version notices work before
            // any network answer. Versiones.leer returns null when it does not accept the saved
            // text.
            plataforma.preferencia("versiones.jws")?.let { guardado ->
                Versiones.leer(guardado, llavesPermiso, sitioApi)?.let { usarManifiesto(it) }
            }
            val ultimaConsulta = plataforma.preferencia("versiones.hora")?.toLongOrNull() ?: 0L
            val transcurrido = reloj() - ultimaConsulta
            // el manifiesto se vuelve a pedir pasadas 12 horas, o si la hora guardada quedó en el futuro
            if (transcurrido !in 0L until 43_200_000L) {
                alcance.launch { buscarVersiones(http, sitioApi) }
            }
        }
        alcance.launch { vigilarPicos() }
        alcance.launch { vigilarConexion() }
        alcance.launch { vigilarGrabacion() }
        alcance.launch { vigilarRespaldos() }
        alcance.launch { vigilarSalud() }
        alcance.launch { vigilarUnidades() }
        // Los vigías de la sesión de [VigilarPicosCollector], cada uno sobre su flujo.
        val conectada = sesion.estado.estaConectada().distinctUntilChanged()
        val afinando = snapshotFlow { enAfinacion }
        val mov = sesion.movimiento
        // Each watcher collects its flow with a collector told apart by a number. The numbers used
        // here are 2 to 4 and 6 to 10.
        fun vigia(id: Int, flujo: Flow<Any?>) = alcance.launch { flujo.collect(VigilarPicosCollector(this@EstadoApp, id)) }
        // Mientras está conectada, el GPS da la velocidad; las lecturas de los primeros 3 s no cuentan.
        alcance.launch {
            // collectLatest restarts on every change. A disconnect cancels the GPS collection, and
            // a new connection resets gpsDesde before collecting again.
            conectada.collectLatest {
                if (!it) return@collectLatest
                mov.gpsDesde = mov.reloj()
                // Sin permiso de ubicación el GPS no da lecturas: la velocidad queda a cargo del VSS.
                plataforma.lecturasGps().catch { }.collect(VigilarPicosCollector(this@EstadoApp, 2))
            }
        }
        vigia(3, combine(mov.enMovimiento, afinando, VigilarSesionCombinar::combinar).distinctUntilChanged())
        // drop(1) skips the value present when collection starts, so only later restarts reach the
        // watcher.
        vigia(4, sesion.reinicios.drop(1))
        vigia(6, sesion.revision)
        vigia(7, combine(conectada, sesion.reinicioPendiente, sesion.reinicioSinVerse) { c, p, s ->
            VigilarSesionCombinar.par(VigilarSesionCombinar.combinar(c, p), s)
        }.distinctUntilChanged())
        vigia(8, combine(conectada, afinando, mov.enMovimiento, mov.velocidad, mov.fuente) { c, a, m, v, f ->
            CarroEnMovimiento(this)(c, a, m, v, f)
        }.distinctUntilChanged())
        vigia(9, sesion.estado.motivoSiSoloDatos().distinctUntilChanged())
        vigia(10, conectada)
        if (avisosNuevos) {
            alcance.launch { vigilarCorteRpm() }
            alcance.launch { vigilarTemperatura() }
            alcance.launch { vigilarPresionAceite() }
            alcance.launch { vigilarVoltaje() }
            alcance.launch { vigilarMezcla() }
            alcance.launch { vigilarPicado() }
            alcance.launch { vigilarSensores() }
            alcance.launch { vigilarErroresEcu() }
        }
        // At startup, the last module is reconnected only when every condition holds. Otherwise
        // the reason is logged, but only while auto-connect is on.
        val equipo = ultimoModulo()
        if (equipo != null) {
            val condiciones = condicionesReconexion(equipo, true)
            val motivo =
                when {
                    !condiciones.encendida -> "\u00abConectar sola al abrir\u00bb est\u00e1 apagado"
                    condiciones.pausada -> "se desconect\u00f3 a mano: espera a que se conecte a mano otra vez"
                    !condiciones.equipoReal -> "no es un m\u00f3dulo (ECU simulada o mapa sin ECU)"
                    !condiciones.comprobado -> "no es el \u00faltimo m\u00f3dulo Rotavia comprobado"
                    else -> null
                }
            if (motivo != null) {
                if (conectarSola) {
                    anotar(Nivel.INFO, "conexion", "No conecta sola al abrir: $motivo", null)
                }
            } else {
                // The opening case starts with no delay; see lanzarReconexion.
                lanzarReconexion(PlanReconexion.Caso.AL_ABRIR, equipo)
            }
        }
        val envio = envioErrores
        if (envio != null && envio.destino != null) {
            alcance.launch { vigilarEnvioErrores(envio) }
        }
        alcance.launch { vigilarMemoria() }
    }

    /**
     * Pushes a screen unless leaving is blocked. Pushing the screen already on top does nothing,
     * so repeated taps do not stack duplicates.
     */
    fun ir(destino: Destino) {
        val motivo = motivoNoSalir
        if (motivo != null) {
            avisar(motivo, NivelAviso.ADVERTENCIA)
            return
        }
        if (pila.lastOrNull() != destino) {
            pila.add(destino)
        }
    }

    /**
     * Cancels any running reconnection, claims a new connection generation, publishes the state
     * and launches the loop.
     */
    fun lanzarReconexion(caso: PlanReconexion.Caso, equipo: Equipo) {
        trabajoReconexion?.cancel()
        val anterior = this.equipo
        val generacion = ++generacionConexion
        val nombre = apodo(equipo) ?: equipo.nombre
        // The opening case waits 0 ms. Every other case waits minOf(5000, 1000), which is 1000 ms,
        // and the published state records whether there is a wait.
        val espera = if (caso == PlanReconexion.Caso.AL_ABRIR) 0L else minOf(5_000L, 1_000L)
        reconexion = EstadoReconexion(caso, equipo.id, nombre, 1, espera > 0L)
        trabajoReconexion =
            alcance.launch {
                reconectar(caso, equipo, nombre, generacion, anterior)
            }
    }

    /**
     * Asks the module for its info text for at most 2 s. A timeout, or any error other than
     * cancellation, skips the step, so the wait after connecting has that bound.
     */
    suspend fun leerInfoAlConectar(equipo: Equipo, enlace: Enlace) {
        val texto =
            try {
                withTimeoutOrNull(2_000L) { enlace.leerInfoModulo() as String? }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
        if (texto != null) {
            val modulo = guardarInfoModulo(equipo, texto)
            if (modulo != null) {
                val chip = modulo.chip?.let { ", $it" } ?: ""
                val hw = modulo.hw?.let { ", hw $it" } ?: ""
                anotar(
                    Nivel.INFO,
                    "modulo",
                    "Firmware del m\u00f3dulo ${modulo.fw} (proto ${modulo.proto}$chip$hw, llave ${modulo.llave ?: "?"})",
                    null,
                )
            }
        }
    }

    /**
     * Reads a .msq into the session's memory layout. The file is parsed with a definition built
     * for the session's signature but with the file's own unit settings. Parsing starts from a
     * copy of the current memory, so values the file lacks keep the ECU's.
     */
    suspend fun leerMsq(texto: String): Msq.Lectura? {
        val definicion = sesion.definicion ?: return null
        // el .msq puede venir de otra firma: se lee con su ini y se pasa de vuelta al de la sesión
        val propia = biblioteca.paraEnFondo(definicion.firma, Unidades.ajustesDeMsq(texto)) ?: definicion
        // The copy goes page by page with copyInto, so each page of the session's memory must fit
        // in the matching page of the new one. Without session memory, the reader receives null.
        val memoria =
            sesion.memoria?.let { actual ->
                MemoriaEcu(propia).also { copia ->
                    actual.paginas.forEachIndexed { i, pagina -> pagina.copyInto(copia.paginas[i]) }
                }
            }
        val lectura =
            try {
                withContext(Dispatchers.Default) { Msq.leer(memoria, propia, texto) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                anotar(Nivel.ERROR, "respaldos", "No se pudo leer un .msq", e)
                return null
            }
        // When the library returned the session's own definition, the reading is already in its
        // layout.
        if (propia === definicion) {
            return lectura
        }
        // Otherwise the raw pages are copied into a memory of the session's definition. The bytes
        // carry over unchanged, since the file's unit settings were applied when its text values
        // were parsed.
        val enSesion = MemoriaEcu(definicion)
        lectura.memoria.paginas.forEachIndexed { i, pagina -> pagina.copyInto(enSesion.paginas[i]) }
        return Msq.Lectura(
            lectura.firma,
            enSesion,
            lectura.desconocidas,
            lectura.faltantes,
            lectura.completo,
            lectura.dimensiones,
            lectura.ilegibles,
        )
    }

    fun marcar(texto: String) {
        // Marks are added only while recording. The index counts rows already flushed plus those
        // still buffered. Example: 400 flushed and 12 buffered gives 412.
        val actual = grabacion?.takeIf { grabando } ?: return
        actual.marcas.add(Pair(actual.anteriores + actual._filas.size, texto))
    }

    /** mapas guardados del vehículo de la ECU o, si no hay, del módulo conectado. */
    fun misMapas(): MisMapas? {
        val vehiculo = vehiculoDeLaEcu
        if (vehiculo != null) {
            return MisMapas.en(plataforma, vehiculo.carpeta("mis-mapas"), ::apartarArchivoRoto)
        }
        // Without a vehicle, maps go to a folder named after the connected device; a map opened
        // without an ECU gets none.
        val equipo = equipo?.takeIf { it.tipo != TipoEquipo.ARCHIVO } ?: return null
        return MisMapas.en(plataforma, "mis-mapas/" + RespaldosAuto.limpiar(equipo.nombre), ::apartarArchivoRoto)
    }

    /**
     * Lists the modules known on this phone with their state, proof, waiting reason and pending
     * request. Modules whose saved proof belongs to another account are left out.
     */
    fun misModulos(): List<ModuloConocido> {
        val r = activacionModulo
        return r.series().mapNotNull { serie ->
            // si el comprobante guardado es de otra cuenta, este módulo no es suyo: no se lista
            val ajena = r.cuenta.permiso?.let { permiso ->
                val c = r.guardado.leer(com.quadenix.stuner.modulo.ActivacionModulo.clave(serie, "comprobante"))
                // The proof is split on dots, and its middle part is decoded and parsed as JSON;
                // the sub field names the account. If any step fails, the result is null, which
                // counts as not foreign.
                val quien = c?.split('.')?.getOrNull(1)?.let { Ejes.decodificar(it) }?.let { Json.leerONulo(it.decodeToString()) }?.get("sub")?.texto
                // Without a current permission, nothing is considered foreign.
                quien != null && quien != permiso.cuenta
            } ?: false
            if (ajena) null else {
                val estado = r.estado(serie)
                // A saved waiting value other than the three known ones maps to null.
                val espera = when (r.guardado.leer(com.quadenix.stuner.modulo.ActivacionModulo.clave(serie, "espera"))) {
                    "aprobacion" -> EsperaActivacion.APROBACION
                    "senal" -> EsperaActivacion.SENAL
                    "correo" -> EsperaActivacion.CORREO
                    else -> null
                }
                ModuloConocido(serie, estado, r.comprobante(serie), espera,
                    r.pedidoPorMandar(serie),
                    r.guardado.leer(com.quadenix.stuner.modulo.ActivacionModulo.clave(serie, "pedidoNoVale")))
            }
        }
    }

    /**
     * Only a real ECU reached through a module with a known serial can be blocked, and only when
     * the current permission lists that serial.
     */
    fun motivoModuloBloqueado(): String? {
        if (dondeAfina == DondeAfina.ECU) {
            val serie = serieModulo
            if (serie != null) {
                val permiso = cuenta.permiso
                if (permiso != null && permiso.bloqueados.contains(serie)) {
                    return "El MINI BT $serie ya no está habilitado para tu cuenta (MotorDemo lo bloqueó o pasó a otra cuenta): con él no se puede afinar ni quemar. Los datos en vivo siguen y puedes guardar un respaldo. Si es un error, escríbenos por WhatsApp."
                }
            }
        }
        return null
    }

    /**
     * Checks in order: already connected to this module, any other connection or reconnection,
     * then unburned changes. Example: connected to serial A and asked for A gives the first
     * sentence, while asked for B gives the second.
     */
    fun motivoNoAbrirEnlace(serie: String): String? {
        val estado = sesion.estado.value
        val ocupada = estado is EstadoSesion.Conectando || estado is EstadoSesion.Leyendo
                || estado is EstadoSesion.Conectada || reconexion != null
        if (ocupada && serieModulo == serie && estado is EstadoSesion.Conectada) {
            return "Ya estás conectado con el módulo $serie."
        }
        if (ocupada) {
            return "Ya hay una conexión abierta con $nombreEcu. Para conectar el módulo $serie, primero desconéctala en Conectar."
        }
        if (sesion.sinQuemar.value.isNotEmpty()) {
            return "Tienes cambios sin quemar. Quémalos o deshazlos antes de conectar el módulo $serie."
        }
        return null
    }

    /** Por qué no se puede cambiar ni quemar ahora; `fueraDeAfinacion` es el motivo cuando no se está afinando. */
    internal fun motivoNoCambiar(ignorarPremium: Boolean, fueraDeAfinacion: String, ignorarVersion: Boolean): String? {
        // Returns the first reason found, in a fixed order: pending restart, blocked module,
        // outdated app or mandatory firmware (unless ignored), not in tuning mode, then premium.
        if (sesion.reinicioPendiente.value) {
            return "Primero apaga y enciende la llave: la ECU tiene que arrancar de nuevo para tomar lo que quemaste. Hasta entonces no se puede cambiar ni quemar nada."
        }
        motivoModuloBloqueado()?.let { return it }
        if (!ignorarVersion) {
            motivoVersion()?.let { return it }
        }
        if (!enAfinacion) {
            return fueraDeAfinacion
        }
        if (!ignorarPremium) {
            (permisoPremium(FuncionPremium.AFINAR) as? PermisoAfinar.No)?.let { return it.motivo }
        }
        return null
    }

    fun motivoVersion(): String? {
        if (dondeAfina == DondeAfina.ECU) {
            val aviso = avisoVersion
            val oferta = equipo?.let { ofertaModulo(it) }
            // The outdated-app reason wins over the firmware one; a newer but optional firmware
            // never blocks.
            if (aviso is AvisoVersion.Vieja) {
                return "Esta versión de STuner ya no deja afinar ni quemar: actualízala desde motordemo.example (se instala encima, no se pierde nada). Los datos en vivo siguen."
            }
            if (oferta is OfertaFirmware.Disponible) {
                val fw = oferta.fw
                if (fw.obligatoria) {
                    return "El módulo necesita la actualización ${fw.version} para seguir afinando: instálala desde su hoja en Conectar, con el motor apagado. Los datos en vivo siguen."
                }
            }
        }
        return null
    }

    /**
     * Writes the memory as .msq text using the definition in MSQ units when the library has a
     * source for the signature. Otherwise it uses the session's definition.
     */
    fun msqDe(ecu: MemoriaEcu, nombre: String): String? {
        val definicion = sesion.definicion ?: return null
        val map = Unidades.MSQ
        // la definición con las unidades del MSQ, tomada de la biblioteca si está ahí
        var ini: DefinicionIni? = null
        val fuente = biblioteca.fuentes[definicion.firma.trim()]
        if (fuente != null) {
            val clave = Pair(fuente.firma, map)
            val leidos = biblioteca.leidos
            val guardada = leidos[clave]
            // On a cache miss, the source is read and parsed once and stored in leidos. In both
            // branches the library is told the definition is in use.
            if (guardada == null) {
                val texto = fuente.leer()
                if (texto != null) {
                    val leida = Ejes.leer(texto as String, map)
                    leidos[clave] = leida
                    ini = leida
                    biblioteca.usar(clave, leida)
                }
            } else {
                ini = guardada
                biblioteca.usar(clave, guardada)
            }
        }
        val version = sesion.version
        val fecha = Date().toString()
        return Msq.escribir(ini ?: definicion, ecu, version, fecha, nombre)
    }

    /**
     * A base map with a bundled file is returned as ISO-8859-1 text. Otherwise a sample .msq is
     * written from the memory of a fresh simulated ECU and labelled as an example.
     */
    suspend fun msqDeMapa(base: MapaBase): String? {
        val archivo = base.archivo
        if (archivo != null) {
            val bytes = plataforma.leerRecurso("mapas/$archivo") ?: return null
            return String(bytes, Charsets.ISO_8859_1)
        }
        val ini = biblioteca.paraEnFondo(base.firma, Unidades.MSQ) ?: return null
        val ecuEjemplo = EcuSimulada(ini)
        val fecha = Date().toString()
        return Msq.escribir(ini, ecuEjemplo.memoria, "Mapa de ejemplo de STuner", fecha,
            "EJEMPLO: no es un mapa de MotorDemo")
    }

    fun notificar(aviso: AvisoApp) {
        // With the new notices off, this does nothing; avisar then uses the status message
        // instead.
        if (!avisosNuevos) return
        colaAvisos.poner(aviso)
        refrescarAvisos()
    }

    /**
     * Creates, stores and returns a vehicle, making it active when none is.
     */
    fun nuevoVehiculo(nombre: String): Vehiculo {
        val fecha = plataforma.fechaLegible()
        @Suppress("UNCHECKED_CAST")
        val vehiculos = garaje.vehiculos
        // id al azar de 8 caracteres; se vuelve a sacar si ya lo tiene otro vehículo
        var id: String
        do {
            id = "V" + (1..8).map {
                "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[(garaje.azar as Random).nextInt(32)]
            }.joinToString("")
        } while (vehiculos.any { it.id == id })
        val limpio = nombre.trim()
        // A blank name becomes Vehículo N, where N is one more than the current count. Example:
        // with two vehicles stored, it is Vehículo 3.
        val nombreFinal = if (limpio.isEmpty()) "Vehículo ${vehiculos.size + 1}" else limpio
        val vehiculo = Vehiculo(id, nombreFinal, "", "", null, null, null, null, null, null, fecha)
        vehiculos.add(vehiculo)
        if (garaje.activo == null) {
            garaje.activo = id
        }
        garaje.guardar()
        revisionGaraje += 1
        return vehiculo
    }

    /**
     * Decides which firmware update to offer a BLE module, using the manifest and the module's
     * saved info. It returns null when any of them is missing or when there is nothing newer.
     */
    fun ofertaModulo(equipo: Equipo): OfertaFirmware? {
        if (equipo.tipo != TipoEquipo.BLE) return null
        val manifiesto = manifiesto ?: return null
        val modulo = infoModulo(equipo) ?: return null
        val modulos = manifiesto.modulos
        val proto = modulo.proto
        val canales = canalesFirmware
        val fw = modulo.fw?.takeIf { Versiones.numeros(it) != null } ?: return null
        val llave = modulo.llave ?: return null
        val hw = modulo.hw
        val chip = modulo.chip
        // With a chip reported, the first manifest module with that chip is used whose hardware
        // list is empty or contains the module's hw, or any with that chip when hw is unknown.
        // Without a chip, the mini_bt entry is used.
        val hardware = if (chip != null) {
            modulos.values.filterNotNull().firstOrNull { it.chip == chip && (hw == null || it.hw.isEmpty() || it.hw.contains(hw)) }
        } else {
            modulos["mini_bt"]
        }
        if (hardware == null) return null
        // Candidates are images in an allowed channel, built for the module's factory key, and
        // newer than its firmware.
        val nuevas = hardware.imagenes.filter {
            canales.contains(it.canal) && it.llaveFabrica == llave && Versiones.comparar(fw, it.version) < 0
        }
        if (nuevas.isEmpty()) return null
        // solo se puede por Bluetooth con protocolo 2 o más y desde la versión mínima de la imagen
        val porBluetooth = nuevas.filter { proto >= 2 && Versiones.comparar(fw, it.desdeMinima) >= 0 }
        // Example: firmware 1.2 on protocol 2, with images 1.3 (minimum 1.0) and 1.5 (minimum
        // 1.4). Only 1.3 qualifies over Bluetooth, so 1.3 is offered.
        val mejor = porBluetooth.maxWithOrNull { a, b -> Versiones.comparar(a.version, b.version) }
        if (mejor != null) {
            return OfertaFirmware.Disponible(mejor, fw)
        }
        // When none qualifies, the newest candidate is reported as a workshop update with a
        // sentence explaining why.
        val ultima = nuevas.maxWith { a, b -> Versiones.comparar(a.version, b.version) }
        val motivo = if (proto < 2) {
            "El firmware $fw de este módulo no se actualiza por Bluetooth: la ${ultima.version} se instala en el taller, por USB."
        } else {
            "Del firmware $fw no se puede pasar a la ${ultima.version} por Bluetooth (hace falta la ${ultima.desdeMinima} o más nueva): se instala en el taller, por USB."
        }
        return OfertaFirmware.AlTaller(ultima.version, fw, motivo)
    }

    /** Detiene y descarta las autoafinaciones de VE y WUE en curso. */
    fun olvidarAutoafinacion() {
        // Each side is cleared only if it exists. Its job is cancelled, its recording flag
        // dropped, and its revision raised before the session is set to null.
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
        // Moves files of each type from <idVehiculo>/<type> into the vehicle's folder. A file
        // whose name already exists there, or that cannot be read, stays in the source folder.
        listOf("respaldos", "registros", "mapas").forEach { tipo ->
            val destino = vehiculo.carpeta(tipo)
            val existentes = plataforma.listar(destino).map { it.nombre }.toSet()
            plataforma.listar("$idVehiculo/$tipo").forEach { archivo ->
                if (archivo.nombre in existentes) return@forEach
                val contenido = PlataformaAndroid.leerBytes(archivo.ruta) ?: return@forEach
                plataforma.guardarBytes(destino, archivo.nombre, contenido)
                PlataformaAndroid.borrar(archivo.ruta)
            }
        }
        val bitacoraPropia = "$idVehiculo/pasadas"
        // Runs from the source file are merged with those pasadas() reads. Duplicates by id are
        // dropped, keeping the first, and the list is sorted newest first and capped at 200. The
        // source file is then deleted.
        val modeloJson = plataforma.listar(bitacoraPropia).firstOrNull { it.nombre == "pasadas.json" } ?: return
        val ruta = modeloJson.ruta
        val todas = (Ejes.lista(PlataformaAndroid.leer(ruta)) + pasadas())
            .distinctBy { it.id }
            .sortedByDescending { it.unixMs }
            .take(200)
        plataforma.guardar(vehiculo.carpeta("pasadas"), "pasadas.json", Ejes.guardar(todas))
        PlataformaAndroid.borrar(ruta)
        revisionPasadas++
    }

    /** Borra lo que se guardó en memoria para la cuenta y recarga los módulos guardados en este teléfono. */
    fun olvidarModulosCuenta() {
        // Clears keys, pending PINs, email state, attempts and pairing, cancels the email watcher,
        // and reloads modules and gift from the phone.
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
        revisionActivacion = revisionActivacion + 1
    }

    fun pinGuardado(equipo: Equipo): String? =
        plataforma.secretos.leer("pin.${equipo.id}")

    /** Lee las pasadas guardadas; un archivo ilegible se aparta antes de seguir. */
    fun pasadas(): List<Pasada> {
        // A non-blank file that is not valid JSON is set aside, but its content is still passed to
        // Ejes.lista.
        val carpetaCompartida = carpeta("pasadas")
        val archivo = plataforma.listar(carpetaCompartida)
            .firstOrNull { it.nombre == "pasadas.json" }
        val contenido = archivo?.let { PlataformaAndroid.leer(it.ruta) }
        if (!contenido.isNullOrBlank() && Json.leerONulo(contenido) == null) {
            apartarArchivoRoto(carpetaCompartida, "pasadas.json", contenido)
        }
        return Ejes.lista(contenido)
    }

    /** Pausa o reanuda la reconexión y lo recuerda en las preferencias. */
    fun pausarReconexion(pausada: Boolean) {
        if (reconexionPausada == pausada) {
            return
        }
        reconexionPausada = pausada
        plataforma.guardarPreferencia("conexion.pausada", if (pausada) "si" else "no")
    }

    fun pedirPermisoNotificaciones() {
        // Asks only when the permission is known to be denied and has not been requested yet. The
        // preference records that a request was made.
        if (notificacionesPermitidas != false || notificacionesPedidas) {
            return
        }
        notificacionesPedidas = true
        plataforma.guardarPreferencia("avisos.permiso", "pedido")
        alcance.launch { plataforma.solicitarPermisoNotificaciones() }
    }

    /**
     * Decides whether a premium function may be used. Outside the demonstration, and when access
     * is enforced, it applies the account checks with a guard against the phone clock going back.
     * Tuning on a real ECU also needs the module not to be blocked or expired without activation.
     */
    fun permisoPremium(funcion: FuncionPremium): PermisoAfinar {
        val estado = cuenta.estado.value
        // Reconfirma la cuenta si pasaron más de 12 horas desde la última verificación.
        if (cuenta.disponible && estado is EstadoCuenta.Activa && reloj() - estado.verificadaMs > 43_200_000L) {
            alcance.launch { cuenta.actualizar() }
        }
        val donde = dondeAfina
        val guardado = acceso.guardado
        val permiso: PermisoAfinar = if (donde != DondeAfina.DEMOSTRACION && acceso.exigir()) {
            val ahora = acceso.reloj()
            // ultimoVisto is the latest wall time this check has seen. It is kept in the access
            // store, so the clock guard survives restarts.
            var ultimoVisto = guardado.leer("acceso.visto")?.toLongOrNull() ?: 0L
            val ultimaCuentaVerificada = (acceso.cuenta.estado.value as? EstadoCuenta.Activa)?.verificadaMs ?: 0L
            val emitido = acceso.cuenta.permiso?.emitidoMs
            // Un permiso emitido de nuevo reinicia la última hora vista.
            if (emitido != null && emitido > 0L) {
                val desde = guardado.leer("acceso.visto.desde")
                if (desde?.toLongOrNull() != emitido) {
                    ultimoVisto = emitido
                    guardado.escribir("acceso.visto", emitido.toString())
                    guardado.escribir("acceso.visto.desde", emitido.toString())
                }
            }
            // Si la hora del teléfono retrocedió más de 10 minutos, no se confía en ella.
            if (ahora + 600_000L < maxOf(ultimoVisto, ultimaCuentaVerificada)) {
                PermisoAfinar.No(
                    "La hora del teléfono no coincide con la última vez que se confirmó tu membresía. Revisa la hora y conéctate a internet un momento.",
                    false,
                )
            } else {
                // The stored time only moves forward; an earlier clock never lowers it.
                if (ahora > ultimoVisto) {
                    guardado.escribir("acceso.visto", ahora.toString())
                }
                when (val cuentaDirecta = acceso.cuenta.estado.value) {
                    EstadoCuenta.SinSesion -> PermisoAfinar.No(Ejes.sinSesion(funcion), true)
                    is EstadoCuenta.Cerrada -> {
                        val membresia = cuentaDirecta.membresia
                        // A closed account still allows use while its membership is active and
                        // inside its validity window.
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
                                // Past the validity window, if paid access still reaches now, or
                                // has no end, the reason is the missing confirmation. Otherwise it
                                // is an expired membership or an ended trial.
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
            permisoPorReloj = reloj()
            alcance.launch { cuenta.actualizar() }
        }
        if (funcion == FuncionPremium.AFINAR) {
            // For tuning, a blocked module overrides even a permission the account granted.
            motivoModuloBloqueado()?.let { return PermisoAfinar.No(it, false) }
        }
        if (permiso is PermisoAfinar.Si && funcion == FuncionPremium.AFINAR && dondeAfina == DondeAfina.ECU) {
            val serie = serieModulo
            // On a real ECU, a module still unactivated with 0 days left denies tuning. The
            // sentence depends on the grace days, 0, 1 or more, with 0 used when the permission
            // has no module policy.
            val motivo = if (serie != null && activacionModulo.exigir()) {
                val sinActivar = activacionModulo.estado(serie) as? EstadoActivacion.SinActivar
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

    /**
     * Switches tab: pops back to Inicio, or down to a single screen, then pushes the tab unless it
     * is Inicio. Example: [Inicio, A, B] with tab C gives [Inicio, C].
     */
    fun pestana(destino: Destino) {
        motivoNoSalir?.let {
            avisar(it, NivelAviso.ADVERTENCIA)
            return
        }
        while (pila.size > 1 && pila.last() != Destino.Inicio) {
            pila.removeAt(pila.lastIndex)
        }
        if (destino != Destino.Inicio) {
            pila.add(destino)
        }
    }

    /**
     * Resets per-connection state before any link opens. It sets the device, leaves map mode,
     * drops auto-tuning, and configures movement and the secondary-port flag by link type.
     */
    fun prepararConexion(equipo: Equipo) {
        this.equipo = equipo
        sesion.mapaSinEcu = false
        olvidarAutoafinacion()
        val movimiento = sesion.movimiento
        // La ECU simulada no se mueve: no hay movimiento que seguir.
        val activo = equipo.tipo != TipoEquipo.SIMULADA
        movimiento.activo = activo
        if (!activo) movimiento.olvidar()
        movimiento.copiloto = false
        val tipo = equipo.tipo
        // Bluetooth, BLE and the demonstration go through the secondary port; every other type
        // does not.
        sesion.porPuertoSecundario =
            tipo == TipoEquipo.BLUETOOTH || tipo == TipoEquipo.BLE || tipo == TipoEquipo.SIMULADA
        // La serie del MINI BT con que se conecta (la del equipo o la guardada para él), como la
        // lee Conectar: la miran el bloqueo y la activación del módulo.
        serieModulo = if (tipo != TipoEquipo.BLE) null
            else equipo.serie ?: activacionModulo.guardado.leer("modulo.activacion.equipo.${equipo.id}")
    }

    fun quitarAviso(id: String) {
        // Removes the notice and its closed mark, and refreshes only if either of them was
        // present.
        val estabaCerrado = colaAvisos.cerradasAhora.remove(id)
        if (colaAvisos.avisos.removeAll { it.llave == id } || estabaCerrado) {
            refrescarAvisos()
        }
    }

    fun refrescarAvisos() {
        // Sorted by level first, then by age (the id) within the same level: a repainted notice
        // keeps its id and its place in the deck.
        avisos = colaAvisos.avisos.sortedWith(compareBy<AvisoApp> { it.nivel }.thenBy { it.id })
        // Closed marks are copied into an immutable set, so later changes to the queue do not
        // alter what screens hold.
        avisosCerrados = colaAvisos.cerradasAhora.toSet()
    }

    fun reiniciarDemostracion() {
        // Only a demonstration session can be restarted; for any other device this does nothing.
        if (equipo?.tipo != TipoEquipo.SIMULADA) return
        alcance.launch { sesion.reiniciarDemostracion() }
    }

    /**
     * Saves an automatic backup when guardaAutomaticos allows it, and returns its path or null.
     */
    fun respaldoAutomatico(origen: OrigenRespaldo): String? {
        val texto = origen.texto
        if (guardaAutomaticos) {
            try {
                val nombre = vehiculoDeLaEcu?.nombre ?: equipo?.nombre ?: "ECU"
                val carpeta = carpeta("respaldos")
                val existentes = plataforma.listar(carpeta).map { it.nombre }
                // The first ten characters of the file timestamp identify the day for the
                // once-a-day check on connect.
                val dia = PlataformaAndroid.fechaArchivo().take(10)
                // Al conectar basta uno por día.
                if (origen == OrigenRespaldo.AL_CONECTAR && RespaldosAuto.yaHayDelDia(existentes, nombre, dia)) {
                    return null
                }
                // The burned memory comes first, so an automatic backup does not capture unburned
                // edits; the live memory is used when there is none.
                val memoria = sesion.memoriaQuemada() ?: sesion.memoria ?: return null
                val msq = msqDe(memoria, texto)
                if (msq != null) {
                    val ruta = plataforma.guardar(
                        carpeta, RespaldosAuto.nombre(nombre, origen, PlataformaAndroid.fechaArchivo()), msq,
                    )
                    val guardados = plataforma.listar(carpeta)
                    // After saving, RespaldosAuto decides which older automatic backups of this
                    // name to delete.
                    for (sobrante in RespaldosAuto.sobrantes(nombre, guardados.map { it.nombre })) {
                        guardados.firstOrNull { it.nombre == sobrante }?.let { PlataformaAndroid.borrar(it.ruta) }
                    }
                    return ruta
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Failures are logged, and a notice appears only with the new notices on. It names
                // the backup by the text after its middle dot.
                anotar(Nivel.AVISO, "respaldos", "No se pudo guardar el respaldo automático", e)
                if (avisosNuevos) {
                    avisar(
                        "No se pudo guardar el respaldo automático: el de " + texto.substringAfter("· ", texto),
                        NivelAviso.ADVERTENCIA,
                    )
                }
            }
        }
        return null
    }

    /** Reconcilia la autoafinación con las tablas de la ECU: con los mismos ejes adopta las celdas
     *  cambiadas desde fuera; si no, la descarta y empieza de cero. */
    fun revisarAutoafinacion() {
        val afinacionVe = autoVe
        if (afinacionVe != null) {
            val tabla = tablaVe()
            // Both axes are compared with casiIguales. A table no longer found, or any axis
            // difference, discards the VE session.
            val actual = if (tabla != null &&
                casiIguales(sesion.valores(tabla.binesX), afinacionVe.rpm) &&
                casiIguales(sesion.valores(tabla.binesY), afinacionVe.carga)
            ) veActual(tabla) else null
            if (actual != null && actual.size == afinacionVe.carga.size &&
                actual.all { it.size == afinacionVe.rpm.size }
            ) {
                for (i in afinacionVe.carga.indices) {
                    for (j in afinacionVe.rpm.indices) {
                        // Example: a cell the tuner holds at 80.0 that now reads 80.3 is kept. One
                        // that now reads 82.0 is adopted, its weight and sum are reset, and
                        // pending corrections for that cell are dropped.
                        if (!(abs(actual[i][j] - afinacionVe.ve[i][j]) < 0.5)) {
                            afinacionVe.ve[i][j] = actual[i][j]
                            afinacionVe.peso[i][j] = 0.0
                            afinacionVe.suma[i][j] = 0.0
                            afinacionVe.pendientes.removeAll { it[0].toInt() == i && it[1].toInt() == j }
                        }
                    }
                }
                revisionAutoVe++
            } else {
                trabajoAutoVe?.cancel()
                trabajoAutoVe = null
                autoVeGrabando = false
                revisionAutoVe++
                autoVe = null
                avisar(
                    "La autoafinación empezó de cero: la tabla cambió de ejes o de unidades, o cambió el objetivo en frío.",
                    NivelAviso.INFORMACION,
                )
            }
        }
        val afinacionWue = autoWue
        if (afinacionWue != null) {
            val temperaturas = temperaturasWue()
            // For WUE, both the temperature axis in °C and the target in display units must still
            // match before cells are reconciled.
            if (casiIguales(temperaturas, afinacionWue.temperaturas) &&
                casiIguales(ajusteObjetivoWue(temperaturas.size), afinacionWue.ajusteObjetivo)
            ) {
                val actual = sesion.valores(curvasWue().clave)
                if (actual.size == afinacionWue.temperaturas.size) {
                    for (i in afinacionWue.temperaturas.indices) {
                        if (!(abs(actual[i] - afinacionWue.wue[i]) < 0.5)) {
                            afinacionWue.wue[i] = actual[i]
                            afinacionWue.peso[i] = 0.0
                            afinacionWue.suma[i] = 0.0
                            afinacionWue.pendientes.removeAll { it[0].toInt() == i }
                        }
                    }
                    revisionAutoWue++
                    return
                }
            }
            trabajoAutoWue?.cancel()
            trabajoAutoWue = null
            autoWueGrabando = false
            revisionAutoWue++
            autoWue = null
            avisar(
                "La autoafinación empezó de cero: la tabla cambió de ejes o de unidades, o cambió el objetivo en frío.",
                NivelAviso.INFORMACION,
            )
        }
    }

    fun revisarModuloBloqueado() {
        // Acts once per pair of serial and connection: it leaves tuning mode, backs up unburned
        // changes if there are any, and warns the user.
        var motivo = motivoModuloBloqueado() ?: return
        val serie = serieModulo ?: return
        if (sesion.estado.value !is EstadoSesion.Conectada) return
        val clave = Pair(serie, sesion.conexion)
        if (bloqueoAvisado == clave) return
        bloqueoAvisado = clave
        anotar(
            Nivel.AVISO, "modulo",
            "El MINI BT $serie está en la lista de bloqueados del permiso: no se afina ni se quema con él", null,
        )
        setAfinacion(false)
        val haySinQuemar = sesion.sinQuemar.value.isNotEmpty()
        // A backup that throws leaves respaldo null, which selects the sentence asking the user to
        // save a backup.
        val respaldo = if (haySinQuemar) {
            runCatching { guardarRespaldo("Cambios sin quemar al bloquearse el MINI BT $serie") }.getOrNull()
        } else null
        if (haySinQuemar) {
            motivo += if (respaldo != null) {
                " Tus cambios sin quemar quedaron guardados en un respaldo (Respaldos); en la ECU se pierden al apagar la llave."
            } else {
                " Tienes cambios sin quemar: guarda un respaldo antes de apagar la llave, o se pierden."
            }
        }
        avisar(motivo, NivelAviso.ADVERTENCIA)
    }

    fun rutaMapa(vehiculo: Vehiculo): String? {
        val mapa = vehiculo.mapa ?: return null
        return plataforma.listar(vehiculo.carpeta("mapas")).firstOrNull { it.nombre == mapa }?.ruta
    }

    fun setAfinacion(activa: Boolean) {
        // Al salir de afinación se descarta el historial de cambios.
        if (enAfinacion && !activa) sesion.historial.clear()
        enAfinacion = activa
    }

    /**
     * Frees the link for a module update. It stops auto-tuning, cancels and pauses reconnection,
     * waits for that job and for pending session operations, ends the recording, keeps the
     * previous memory and disconnects. Reconnection is paused before the join so it cannot reopen
     * the link meanwhile.
     */
    internal suspend fun soltarParaActualizarModulo() {
        val registrar = sesion
        olvidarAutoafinacion()
        val trabajo = detenerReconexion()
        pausarReconexion(true)
        afinabaAlCaer = null
        trabajo?.join()
        registrar.esperarOperaciones()
        detenerGrabacion()
        // The previous memory is kept only for a real ECU; conectar passes it to the next session.
        previa = registrar.memoriaPrevia()
            ?.takeUnless { equipo?.tipo == TipoEquipo.ARCHIVO || equipo?.tipo == TipoEquipo.SIMULADA }
        setAfinacion(false)
        registrar.desconectar()
    }

    // La tabla VE: la primera del análisis VE del .ini o, si no hay, la que guarda "veTable".
    fun tablaVe(): Tabla3D? {
        val definicion = sesion.definicion ?: return null
        val tablas = definicion.tablas
        definicion.analisisVe?.mapa?.firstOrNull()?.let { nombre ->
            tablas[nombre]?.let { return it }
        }
        return tablas.values.firstOrNull { it.valores == "veTable" }
    }

    // Los ejes de la curva WUE siempre en °C.
    fun temperaturasWue(): DoubleArray {
        // Example: 212 °F becomes (212 − 32) / 1.8 = 100 °C.
        val valores = sesion.valores(curvasWue().canal)
        if (unidades.temperatura == Temperatura.F) {
            return DoubleArray(valores.size) { (valores[it] - 32.0) / 1.8 }
        }
        return valores
    }

    /**
     * Builds the list of warning lights from the definition's indicators, cached by the
     * definition's identity.
     */
    fun testigos(): ListaTestigos? {
        val definicion = sesion.definicion ?: return null
        cacheTestigos?.let { (cacheada, lista) -> if (cacheada === definicion) return lista }
        val conocidos = Testigos.CONOCIDOS
        // (posición en CONOCIDOS, testigo): se ordenan como el catálogo.
        val reconocidos = ArrayList<Pair<Int, Testigo>>()
        val otros = ArrayList<Testigo>()
        var descartados = 0
        for (indicador in definicion.indicadores) {
            val condicion = indicador.condicion
            val fuente = condicion.fuente
            val variables = condicion.variables
            // An indicator that uses any variable in NO_APLICAN is skipped and counted as
            // discarded.
            if (variables.any { it in Testigos.NO_APLICAN }) {
                descartados++
                continue
            }
            // The first catalogue entry whose variable the condition uses decides the match.
            val indice = conocidos.indexOfFirst { it.variable in variables }
            if (indice < 0) {
                // An unknown indicator gets an id from its condition with whitespace removed, and
                // its color from the third color entry. red gives red, yellow or orange give
                // amber, and anything else gives green.
                val id = "ini:" + fuente.filterNot { it.isWhitespace() }
                val nombre = indicador.encendido.ifBlank { fuente.trim() }
                val color = when (indicador.colores.getOrNull(2)?.trim()?.lowercase(Locale.ROOT)) {
                    "red" -> ColorTestigo.ROJO
                    "yellow", "orange" -> ColorTestigo.AMBAR
                    else -> ColorTestigo.VERDE
                }
                otros.add(Testigo(id, nombre, GrupoTestigo.OTROS, color, indicador, null))
            } else {
                val conocido = conocidos[indice]
                // Un conocido aparece una sola vez aunque varios indicadores lo activen.
                if (reconocidos.any { it.second.id == conocido.id }) continue
                val activa = conocido.activa?.let { Expresion.de(it) }
                val testigo = Testigo(conocido.id, conocido.nombre, conocido.grupo, conocido.color, indicador, activa)
                reconocidos.add(indice to testigo)
            }
        }
        val testigos = ListaTestigos(descartados, reconocidos.sortedBy { it.first }.map { it.second } + otros)
        cacheTestigos = definicion to testigos
        return testigos
    }

    // El último módulo emparejado, guardado como líneas: dirección, nombre, tipo y dispositivo.
    fun ultimoModulo(): Equipo? {
        val datos = plataforma.preferencia("conexion.ultimo")?.split('\n') ?: return null
        // Fewer than four lines, any blank line, or an unknown type gives null.
        if (datos.size < 4) return null
        if (datos.any { it.isBlank() }) return null
        val tipo = TipoEquipo.entries.firstOrNull { it.name == datos[2] } ?: return null
        return Equipo(
            datos[0],
            datos[1],
            "Emparejado · ${datos[0]}",
            tipo,
            true,
            datos[3],
        )
    }

    // ── Acciones ──────────────────────────────────────────────────────────
    fun usarManifiesto(m: Manifiesto) {
        // Stores the manifest, derives the app version notice, and rechecks the module firmware
        // when connected.
        manifiesto = m
        avisoVersion = if (enlacesDePago) {
            val app = m.app
            if (app != null) {
                val apkUrl = app.apkUrl ?: "https://descargas.example/app.apk"
                val minima = app.minima
                when {
                    // A non-numeric app version gets no notice. Below the minimum it is Vieja,
                    // which blocks tuning through motivoVersion; below the latest it is Nueva.
                    Versiones.numeros(versionApp) == null -> null
                    minima != null && Versiones.comparar(versionApp, minima) < 0 ->
                        AvisoVersion.Vieja(app.version, apkUrl, app.notasEs)
                    Versiones.comparar(versionApp, app.version) < 0 ->
                        AvisoVersion.Nueva(app.version, apkUrl, app.notasEs)
                    else -> null
                }
            } else null
        } else null
        val equipo = equipo
        if (equipo != null && sesion.conectada) avisarFirmwareModulo(equipo)
    }

    // Los valores VE de la ECU como filas (eje Y) de columnas (eje X); lo que falte vale 0.
    fun veActual(tabla: Tabla3D): Array<DoubleArray> {
        val valores = sesion.valores(tabla.valores)
        val columnas = sesion.valores(tabla.binesX).size
        val filas = sesion.valores(tabla.binesY).size
        // Values are row-major. Example: with 16 columns, row 2 column 5 reads index 2 × 16 + 5 =
        // 37; an index past the end gives 0.
        return Array(filas) { fila ->
            DoubleArray(columnas) { columna -> valores.getOrElse(fila * columnas + columna) { 0.0 } }
        }
    }

    // Crea un vehículo nuevo con el .msq del mapa base guardado en su carpeta y lo activa.
    suspend fun vehiculoConMapa(base: MapaBase, nombre: String): Vehiculo? {
        // Returns null when the base map's text cannot be produced, before any vehicle is created.
        val msq = msqDeMapa(base) ?: return null
        val vehiculo = nuevoVehiculo(nombre)
        // The file is ejemplo.msq for the sample map, the bundled file name when there is one, or
        // the map id plus .msq.
        val archivo = if (base.ejemplo) "ejemplo.msq" else base.archivo ?: (base.id + ".msq")
        plataforma.guardar(vehiculo.carpeta("mapas"), archivo, msq)
        val conMapa = vehiculo.copy(
            notas = if (base.ejemplo) "Empezó con el mapa de EJEMPLO de la app (no es de TallerDemo)."
            else "Mapa base: " + base.titulo,
            mapa = archivo,
        )
        guardarVehiculo(conMapa)
        activarVehiculo(vehiculo.id)
        return conMapa
    }

    // Pasa la grabación al archivo; si falla, detiene la grabación y avisa.
    internal fun volcar(grabacion: Grabacion, ruta: String, final: Boolean): Boolean {
        // Success returns true at once. On failure, recording stops, the path is released and a
        // warning is shown; rows written so far stay in the file.
        val error = runCatching {
            grabacion.pasarAlArchivo(final) { texto -> plataforma.anexar(ruta, texto) }
        }.exceptionOrNull() ?: return true
        anotar(
            Nivel.ERROR, "registros",
            "No se pudo escribir el registro (¿teléfono sin espacio?): se detuvo la grabación", error,
        )
        grabando = false
        rutaGrabacion = null
        avisar(
            "No hay espacio para seguir grabando: se detuvo el registro. Lo grabado hasta ahora quedó guardado.",
            NivelAviso.ADVERTENCIA,
        )
        return false
    }

    fun volverAAfinacion(equipo: Equipo, reconectar: Boolean) {
        // Needs a live sample; without one it does nothing.
        val vivo: DatosVivos = sesion.vivo.value ?: return
        alcance.launch {
            comprobarConexion(equipo, vivo, reconectar)
        }
    }

    /** El estado de la sesión, como estado de Compose (lo lee MainActivity). */
    val estado = mutableStateOf<EstadoSesion>(sesion.estado.value)

    /** Si se está actualizando el módulo (la salida queda bloqueada mientras tanto). */
    val actualizando: Boolean get() = salidaBloqueada != null

    /** La app pasa a la vista o sale de ella (onStart / onStop de la actividad). */
    fun cambiarALaVista(visible: Boolean) {
        aLaVista = visible
    }

    /**
     * Conecta con [equipo]. La demostración (TipoEquipo.SIMULADA) crea la ECU simulada con el
     * primer INI incluido y el protocolo [demoProtocolo]; los demás abren su enlace con la
     * plataforma. Una conexión más nueva deja sin efecto a esta.
     */
    fun conectar(equipo: Equipo) {
        // Cancels reconnection, unpauses it, claims a new generation and resets per-connection
        // state before opening the link.
        trabajoReconexion?.cancel()
        pausarReconexion(false)
        val generacion = ++generacionConexion
        prepararConexion(equipo)
        alcance.launch {
            val enlace = try {
                if (equipo.tipo == TipoEquipo.SIMULADA) {
                    // The demonstration needs the first bundled INI; a missing asset becomes a
                    // clear failure that the catch below reports.
                    val texto = plataforma.leerIni(INI_INCLUIDOS.first())
                        ?: throw FalloClaro("La app no trae el INI de la demostración.", null)
                    val ecu = EcuSimulada(Ejes.leer(texto, ajustesIni()), protocoloSerial = demoProtocolo)
                    simulada = ecu
                    EnlaceSimulado(ecu, 1L, equipo.nombre)
                } else {
                    abrirAMano(equipo)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                anotar(Nivel.ERROR, "conexion", "No se pudo abrir ${equipo.nombre}", e)
                avisar(e.message ?: "No se pudo conectar con ${equipo.nombre}", NivelAviso.ADVERTENCIA)
                return@launch
            }
            // If another connection started in the meantime, this link is closed without touching
            // the session.
            if (generacion != generacionConexion) {
                enlace.cerrar()
                return@launch
            }
            // Module info is read only for BLE links that the session accepted.
            if (sesion.conectar(enlace, 0L, previa, equipo.id) && equipo.tipo == TipoEquipo.BLE) {
                leerInfoAlConectar(equipo, enlace)
            }
        }
    }

    /** Los símbolos de `#if` del INI que valen ahora (unidades elegidas, procesador). */
    @Suppress("UNCHECKED_CAST")
    fun ajustesIni(): Map<String, Boolean> {
        // Ajustes del INI según las unidades elegidas y el procesador de la ECU
        val unidades = unidades
        // Example: Celsius and lambda chosen with psi pressure give CELSIUS true, LAMBDA true and
        // pressure_bar false, plus the processor's symbols. The processor falls back to MEGA2560
        // when the device name yields no model.
        val ajustes = DefinicionIni.AJUSTES_CR + mapOf(
            "CELSIUS" to (unidades.temperatura == Temperatura.C),
            "LAMBDA" to (unidades.mezcla == Mezcla.LAMBDA),
            "pressure_bar" to (unidades.presion == Presion.BAR),
        )
        val procesador = ModeloEcu.de(equipo?.nombre)?.procesador ?: Procesador.MEGA2560
        return ajustes + procesador.ajustesIni
    }

    /** Corta la reconexión en curso y cierra la sesión con la ECU. */
    suspend fun desconectar() {
        // Unlike detenerReconexion, this does not return the job and does not wait for it before
        // closing the session.
        trabajoReconexion?.cancel()
        reconexion = null
        sesion.desconectar()
    }

    init {
        // Los INI incluidos quedan en la biblioteca desde el arranque.
        for (nombre in INI_INCLUIDOS) {
            // Each bundled INI is parsed once with no symbols, only to learn its signature. A
            // missing asset is skipped.
            val texto = plataforma.leerIni(nombre) ?: continue
            val firma = Ejes.leer(texto, emptyMap()).firma
            biblioteca.agregar(FuenteIni(firma, OrigenIni.INCLUIDO, nombre, EstadoAppLambda7(this, nombre, 0)))
        }
        registrarInisGuardados()
        // Mirrors the session's flow into a Compose state for the activity.
        alcance.launch { sesion.estado.collect { estado.value = it } }
        // Las tareas arrancan una vez creada la vista de la actividad.
        alcanceVista.launch { iniciarTareas(descarga) }
    }
}

/** Los canales de temperatura del .ini: sus umbrales a mano van en °C. */
val CANALES_TEMPERATURA = setOf("coolant", "iat")

// Copias de pantallas/Comun.kt mientras Comun no entra en la compilación.
private val NOMBRE_FIRMWARE = Regex("speed[ _-]?duino", RegexOption.IGNORE_CASE)

/**
 * Removes the firmware name from a signature; if nothing is left, the full signature is returned.
 */
private fun firmaVisible(firmware: String): String =
    firmware.replace(NOMBRE_FIRMWARE, "").ifBlank { firmware }

/** Los picos del tablero por canal: el mínimo y el máximo vistos desde que se vigilan. */
class Picos {
    /**
     * Minimum and maximum values by channel name, kept as Compose maps so dashboard readers redraw
     * when a peak changes.
     */
    val minimos = mutableStateMapOf<String, Double>()
    val maximos = mutableStateMapOf<String, Double>()
}
