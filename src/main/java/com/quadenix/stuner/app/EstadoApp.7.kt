package com.quadenix.stuner.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.cuenta.Cuenta
import com.quadenix.stuner.cuenta.Versiones
import com.quadenix.stuner.cuenta.sitioConfigurado
import com.quadenix.stuner.datos.Http
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ecu.Msq
import com.quadenix.stuner.ecu.PlanReconexion
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.protocolo.Enlace
import com.quadenix.stuner.registros.Grabacion
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.unidades.Unidades
import com.quadenix.stuner.vehiculos.MisMapas
import com.quadenix.stuner.vehiculos.RespaldosAuto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

@Stable
class EstadoApp(
    val plataforma: PlataformaAndroid,
    val llavesPermiso: Map<String, String>,
    val sitioApi: String? = sitioConfigurado(),
    val avisosNuevos: Boolean = false,
    val envioErrores: EnvioErrores? = null,
    private val reloj: () -> Long,
) {
    private var generacionConexion = 0
    private var trabajoReconexion: Job? = null

    /**
     * SupervisorJob keeps one failing watcher from cancelling the others.
     */
    val alcance: CoroutineScope =
        CoroutineScope(
            SupervisorJob() + plataforma.enviar
        )
    val biblioteca: BibliotecaIni =
        BibliotecaIni(
            reloj = reloj,
            climaGet = { ruta, _ -> ClimaDescarga.buscar(ruta) },
        )
    val sesion: SesionEcu = SesionEcu(plataforma, biblioteca, alcance)
    val cuenta: Cuenta = Cuenta(plataforma, sitioApi)

    /** pantallas abiertas, la de arriba es la última. */
    val pila: SnapshotStateList<Destino> = mutableStateListOf()

    var grabacion: Grabacion? by
        mutableStateOf(
            null
        )

    fun iniciarTareas(http: Http) {
        val receptor =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    refrescarVinculados()
                }
            }
        val filtro = IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED")
        try {
            // The application context keeps the receiver registered beyond this activity.
            val contexto = plataforma.actividad.applicationContext
            // The overload taking export flags exists only from API 33.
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
            // The saved manifest is applied first, so versions are known before any network reply.
            plataforma.preferencia("versiones.jws")?.let { guardado ->
                Versiones.leer(guardado, llavesPermiso, sitioApi)?.let { usarManifiesto(it) }
            }
            // A missing or unreadable hour becomes 0, so the elapsed time is huge and the manifest
            // is requested.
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
                // The reason is logged only when automatic connection is expected.
                if (conectarSola) {
                    anotar(Nivel.INFO, "conexion", "No conecta sola al abrir: $motivo", null)
                }
            } else {
                lanzarReconexion(PlanReconexion.Caso.AL_ABRIR, equipo)
            }
        }
        val envio = envioErrores
        if (envio != null && envio.destino != null) {
            alcance.launch { vigilarEnvioErrores(envio) }
        }
        alcance.launch { vigilarMemoria() }
    }

    fun ir(destino: Destino) {
        // While leaving is blocked, the user is warned and the stack stays as it is.
        val motivo = motivoNoSalir
        if (motivo != null) {
            avisar(motivo, NivelAviso.ADVERTENCIA)
            return
        }
        // Opening the screen already on top does not push it a second time.
        if (pila.lastOrNull() != destino) {
            pila.add(destino)
        }
    }

    fun lanzarReconexion(caso: PlanReconexion.Caso, equipo: Equipo) {
        // The previous attempt is cancelled first, so only the newest reconnection job is kept in
        // trabajoReconexion.
        trabajoReconexion?.cancel()
        val anterior = this.equipo
        // Each launch takes a fresh generation number and passes it to reconectar, together with
        // the equipo read before the new attempt begins.
        val generacion = ++generacionConexion
        val nombre = apodo(equipo) ?: equipo.nombre
        // Opening the app connects at once; every other case waits minOf(5_000, 1_000) = 1_000 ms,
        // so the state starts with its wait flag set.
        val espera = if (caso == PlanReconexion.Caso.AL_ABRIR) 0L else minOf(5_000L, 1_000L)
        reconexion = EstadoReconexion(caso, equipo.id, nombre, 1, espera > 0L)
        trabajoReconexion =
            alcance.launch {
                reconectar(caso, equipo, nombre, generacion, anterior)
            }
    }

    suspend fun leerInfoAlConectar(equipo: Equipo, enlace: Enlace) {
        // A timeout after 2 seconds or any failure gives null and logs nothing, but cancellation
        // is rethrown so stopping the scope still works.
        val texto =
            try {
                withTimeoutOrNull(2_000L) { enlace.pedirInfo() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
        if (texto != null) {
            val modulo = guardarInfoModulo(equipo, texto)
            if (modulo != null) {
                // Missing chip or hw values are left out together with their leading comma.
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

    suspend fun leerMsq(texto: String): Msq.Lectura? {
        val definicion = sesion.definicion ?: return null
        // el .msq puede venir de otra firma: se lee con su ini y se pasa de vuelta al de la sesión
        val propia = biblioteca.paraEnFondo(definicion.firma, Unidades.ajustesDeMsq(texto)) ?: definicion
        // The session pages are copied into a separate memory, so reading the .msq never changes
        // the live pages; propia must have at least as many pages as the session memory, each at
        // least as large.
        val memoria =
            sesion.memoria?.let { actual ->
                MemoriaEcu(propia).also { copia ->
                    actual.paginas.forEachIndexed { i, pagina -> pagina.copyInto(copia.paginas[i]) }
                }
            }
        val lectura =
            try {
                withContext(Dispatchers.Default) { Msq.leer(propia, texto, memoria) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                anotar(Nivel.ERROR, "respaldos", "No se pudo leer un .msq", e)
                return null
            }
        if (propia === definicion) {
            return lectura
        }
        // When another ini was used, the result is copied into pages of the session's own
        // definition before it is returned.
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
        // Marks are dropped when there is no recording or it is not currently recording.
        val actual = grabacion?.takeIf { grabando } ?: return
        // The mark stores the absolute row number: rows already written out plus rows still
        // buffered, e.g. 500 earlier and 20 in _filas gives 520.
        actual.marcas.add(Pair(actual.anteriores + actual._filas.size, texto))
    }

    /** mapas guardados del vehículo de la ECU o, si no hay, del módulo conectado. */
    fun misMapas(): MisMapas? {
        val vehiculo = vehiculoDeLaEcu
        if (vehiculo != null) {
            return MisMapas.en(this, vehiculo.carpeta("mis-mapas"))
        }
        // File-type equipment has no saved maps folder.
        val equipo = equipo?.takeIf { it.tipo != TipoEquipo.ARCHIVO } ?: return null
        return MisMapas.en(this, "mis-mapas/" + RespaldosAuto.limpiar(equipo.nombre))
    }
}
