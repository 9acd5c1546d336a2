package com.quadenix.stuner.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.emoji2.text.EmojiProcessor
import androidx.emoji2.text.MetadataRepo
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.avisos.Cartero
import com.quadenix.stuner.avisos.ColaAvisos
import com.quadenix.stuner.avisos.Timbre
import com.quadenix.stuner.cuenta.AccesoAfinacion
import com.quadenix.stuner.cuenta.Cuenta
import com.quadenix.stuner.datos.httpDelSistema
import com.quadenix.stuner.ecu.MemoriaPrevia
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.modulo.ActivacionModulo
import com.quadenix.stuner.registros.ColaErrores
import com.quadenix.stuner.registros.RegistroErrores
import com.quadenix.stuner.simulador.EcuSimulada
import com.quadenix.stuner.simulador.GpsSimulado
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

// Estado de toda la app: ajustes, sesión con la ECU, avisos, cuenta, firmware, mapas y grabación.
class EstadoApp(val plataforma: PlataformaAndroid) {

    /**
     * This list is shared by every EstadoApp instance.
     */
    companion object {
        /** Los .ini que vienen incluidos en la app. */
        val INI_INCLUIDOS = listOf("speeduino-202501.7.ini")
    }

    /**
     * The plain vars from here to the first delegated property are not snapshot state. Changing
     * one never causes recomposition on its own.
     */
    var actualizarAlConectar: String? = null
    var afinabaAlCaer: String? = null
    var bloqueoAvisado: Pair<Any?, Any?>? = null
    var cacheCalibracion: Pair<Any?, Any?>? = null
    var cacheFiltros: Pair<Any?, Any?>? = null
    var cacheTestigos: Pair<Any?, Any?>? = null
    var carpetaArchivo: String? = null
    var copiaDelArchivo = false
    var eleccionNueva = false

    /** Sube con cada cambio de conexión; las respuestas de una generación vieja se ignoran. */
    var generacionConexion = 0
    var gpsDemo: GpsSimulado? = null
    var grabandoPorPasada = false
    var previa: MemoriaPrevia? = null
    var regaloPedido = false
    var rutaGrabacion: String? = null
    var serieModulo: String? = null
    var simulada: EcuSimulada? = null

    /** Mensaje de la última conexión perdida. */
    var textoConexionPerdida: String? = null
    /**
     * Each Job is kept so its work can be cancelled later. A finished Job left in the var still
     * reads as non-null.
     */
    var trabajoAutoVe: Job? = null
    var trabajoAutoWue: Job? = null
    var trabajoGrabar: Job? = null
    var trabajoMedidor: Job? = null
    var trabajoReconexion: Job? = null

    /** Vigía de la conexión. */
    var vigia: Job? = null
    var vigiaCorreo: Job? = null

    val sitioApi: String
    val compilacion: Int
    val enlacesDePago: Boolean
    val ayudaContextual: Boolean
    val avisosNuevos: Boolean
    val descarga = httpDelSistema()
    /**
     * Each property delegated with `by mutableStateOf` is Compose snapshot state. Reading it
     * during composition subscribes that scope, and a write that changes the value recomposes it.
     */
    var anchoTablet by mutableStateOf(false)
    val reloj: () -> Long
    val versionApp: String
    val alcance: CoroutineScope
    val conEnvioErrores: Boolean
    val colaErrores: ColaErrores
    val nuevosErrores: MutableStateFlow<*>
    var enviarErrores by mutableStateOf(false)
    val registro: RegistroErrores
    var unidades by mutableStateOf<String?>(null)
    val biblioteca: BibliotecaIni
    /**
     * mutableIntStateOf keeps the Int unboxed. Writing the same number again counts as no change,
     * so a counter like this has to be incremented, not reassigned, before readers recompose.
     */
    var revisionIni by mutableIntStateOf(0)
    val sesion: SesionEcu
    /**
     * SnapshotStateList notifies its readers on every add or remove. The LinkedHashMap and
     * LinkedHashSet fields here never do.
     */
    val pila: SnapshotStateList<String>
    var sol by mutableStateOf(false)
    var enAfinacion by mutableStateOf(false)
    var equipo by mutableStateOf<String?>(null)
    var modeloEcu by mutableStateOf<String?>(null)
    var ecuElegida by mutableStateOf<String?>(null)
    var mensaje by mutableStateOf<String?>(null)
    val colaAvisos: ColaAvisos
    val vigiaMotor: SharedFlow<*>
    var avisos by mutableStateOf(true)
    /**
     * This set is read-only and compared by equality. Assign a new set, for example the old one
     * plus a key, so readers see the change.
     */
    var avisosCerrados by mutableStateOf(emptySet<String>())
    var avisosSonido by mutableStateOf(true)
    var avisosVibracion by mutableStateOf(true)
    var avisoCorteRpm by mutableStateOf(true)
    val timbre: Timbre
    var probandoTimbre by mutableStateOf(false)
    var aLaVista by mutableStateOf(false)
    var avisosNotificaciones by mutableStateOf(true)
    var vigilarAtras by mutableStateOf(false)
    var notificacionesPermitidas by mutableStateOf(false)
    var notificacionesPedidas by mutableStateOf(false)
    val cartero: Cartero
    var hoja by mutableStateOf<String?>(null)
    var confirmacion by mutableStateOf<String?>(null)
    var ayudaAbierta by mutableStateOf(false)
    var ayudaPantalla by mutableStateOf<String?>(null)
    var globoAyudaVisto by mutableStateOf(false)
    var anclaGlobo by mutableStateOf<String?>(null)
    var grabacion by mutableStateOf<String?>(null)
    var grabando by mutableStateOf(false)
    var ultimoRespaldo by mutableStateOf<Long?>(null)
    val idInstalacion: String
    val llavesPermiso: Map<String, String>
    val cuenta: Cuenta
    val envioErrores: EmojiProcessor
    val acceso: AccesoAfinacion
    val activacionModulo: ActivacionModulo
    var revisionActivacion by mutableIntStateOf(0)
    var permisoPorReloj: Long
    var modulosCuenta by mutableStateOf(emptyList<String>())
    var emparejeCuenta by mutableStateOf<String?>(null)
    /**
     * This is a plain LinkedHashMap, so iteration follows insertion order and changes are
     * invisible to Compose. The same holds for the LinkedHashSet fields below.
     */
    val clavesEnMemoria: LinkedHashMap<String, String>
    val emparejeIntentado: LinkedHashSet<String>
    var correoSinConfirmar by mutableStateOf<String?>(null)
    val esperaCorreoMs: Long
    var reenvioSinCorreo by mutableStateOf(false)
    val pinPorGuardar: LinkedHashSet<String>
    var pasoAbriendo by mutableStateOf<String?>(null)
    /**
     * This counter is boxed as a Long through mutableStateOf(0L), unlike the Int counters, but it
     * is still compared by equality.
     */
    var revisionVinculos by mutableStateOf(0L)
    val enlacesAbiertos: LinkedHashSet<String>
    var regaloPremium by mutableStateOf(false)
    var avisoVersion by mutableStateOf<String?>(null)
    var avisoVersionCerrado by mutableStateOf<String?>(null)
    var manifiesto by mutableStateOf<String?>(null)
    val canalesFirmware: Set<String>
    val infoModulos: SnapshotStateMap<String, String>
    val actualizadores: LinkedHashMap<String, Any>
    val firmwareAvisado: LinkedHashSet<String>
    var salidaBloqueada by mutableStateOf(false)
    val garaje: MetadataRepo
    var revisionGaraje by mutableIntStateOf(0)
    var ecuSinVehiculo by mutableStateOf<String?>(null)
    var ajustesAnimacion by mutableStateOf(true)
    var aperturaVista by mutableStateOf(false)
    var tablero by mutableStateOf(false)
    var paginaTablero by mutableIntStateOf(0)
    val picos: SharedFlow<*>
    var medidor by mutableStateOf<String?>(null)
    var revisionMedidor by mutableIntStateOf(0)
    var pruebaGps by mutableStateOf(false)
    var grabarConPasada by mutableStateOf(false)
    var gpsExplicado by mutableStateOf(false)
    var pasadaVista by mutableStateOf<String?>(null)
    var revisionPasadas by mutableIntStateOf(0)

    /** El mapa archivado abierto, o "" si no hay. */
    var archivoAbierto by mutableStateOf("")

    /** Si se conecta sola al entrar. */
    var conectarSola by mutableStateOf(true)
    var reconexionPausada by mutableStateOf(false)
    var reconexion by mutableStateOf<String?>(null)
    val toqueReconexion: Channel<Unit>
    var demoProtocolo: Int
    var afinabaAntesDelTablero by mutableStateOf(false)
    var ocultos by mutableStateOf(emptySet<String>())
    var revisionEquipos by mutableIntStateOf(0)
    var revisionMisMapas by mutableIntStateOf(0)
    var cargandoMiMapa by mutableStateOf(false)

    /** De dónde sale la velocidad. */
    var origenVelocidad by mutableStateOf("rueda")
    var autoVe by mutableStateOf(false)
    var autoVeGrabando by mutableStateOf(false)
    var revisionAutoVe by mutableIntStateOf(0)
    var revisionFiltros by mutableIntStateOf(0)
    var autoWue by mutableStateOf(false)
    var autoWueGrabando by mutableStateOf(false)
    var revisionAutoWue by mutableIntStateOf(0)
}
