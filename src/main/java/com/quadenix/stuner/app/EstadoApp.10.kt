package com.quadenix.stuner.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quadenix.stuner.afinacion.AutoVe
import com.quadenix.stuner.afinacion.AutoWue
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.avisos.Aviso
import com.quadenix.stuner.avisos.ColaAvisos
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.MemoriaPrevia
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.vehiculos.OrigenRespaldo
import com.quadenix.stuner.vehiculos.RespaldosAuto
import com.quadenix.stuner.vehiculos.Vehiculo
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** El estado raíz de la app. */
class EstadoApp(
    private val plataforma: PlataformaAndroid,
    /** Si los fallos de fondo también se avisan al usuario, no solo se anotan. */
    private val avisosNuevos: Boolean,
    /** El alcance de las tareas que corre la capa de app. */
    private val alcance: CoroutineScope,
    /** La sesión con la ECU. */
    private val sesion: SesionEcu,
) {
    var serieModulo: String? = null
    var previa: MemoriaPrevia? = null
    var afinabaAlCaer: String? = null

    // El módulo y la conexión ya avisados como bloqueados: el aviso sale una sola vez por par.
    var bloqueoAvisado: Pair<String, Long?>? = null

    var trabajoAutoVe: Job? = null
    var trabajoAutoWue: Job? = null

    private val colaAvisos = ColaAvisos()

    var enAfinacion by mutableStateOf(false)
        private set
    var equipo by mutableStateOf<Equipo?>(null)
        private set
    var avisos by mutableStateOf(emptyList<Aviso>())
        private set
    var avisosCerrados by mutableStateOf(emptySet<String>())
        private set
    var hoja by mutableStateOf<ComposableLambdaImpl?>(null)
    var confirmacion by mutableStateOf<Confirmacion?>(null)
    var revisionActivacion by mutableIntStateOf(0)
    var emparejeCuenta by mutableStateOf<EmparejeEnCurso?>(null)
    var correoSinConfirmar by mutableStateOf(false)
    var salidaBloqueada by mutableStateOf<String?>(null)
    var revisionGaraje by mutableIntStateOf(0)
    var ecuSinVehiculo by mutableStateOf(false)
    var paginaTablero by mutableIntStateOf(0)
    var reconexion by mutableStateOf<EstadoReconexion?>(null)
    var revisionMisMapas by mutableIntStateOf(0)
    var autoVe by mutableStateOf<AutoVe?>(null)
        private set
    var autoVeGrabando by mutableStateOf(false)
        private set
    var revisionAutoVe by mutableIntStateOf(0)
        private set
    var autoWue by mutableStateOf<AutoWue?>(null)
        private set
    var autoWueGrabando by mutableStateOf(false)
        private set
    var revisionAutoWue by mutableIntStateOf(0)
        private set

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
        // Bluetooth, BLE and simulated equipment go through the secondary port. Every other type
        // does not.
        sesion.porPuertoSecundario =
            tipo == TipoEquipo.BLUETOOTH || tipo == TipoEquipo.BLE || tipo == TipoEquipo.SIMULADA
    }

    fun quitarAviso(id: String) {
        // The id is removed from both the open and the closed lists. The state is republished only
        // if either one changed.
        val estabaCerrado = colaAvisos.cerradasAhora.remove(id)
        if (colaAvisos.avisos.removeAll { it.id == id } || estabaCerrado) {
            refrescarAvisos()
        }
    }

    fun refrescarAvisos() {
        // Sorted by level first, then by time within the same level.
        avisos = colaAvisos.avisos.sortedWith(compareBy<Aviso> { it.nivel }.thenBy { it.momento })
        avisosCerrados = colaAvisos.cerradasAhora.toSet()
    }

    fun reiniciarDemostracion() {
        // Does nothing unless the current equipment is simulated.
        if (equipo?.tipo != TipoEquipo.SIMULADA) return
        alcance.launch { sesion.reiniciarDemostracion() }
    }

    fun respaldoAutomatico(origen: OrigenRespaldo): String? {
        val texto = origen.texto
        if (guardaAutomaticos) {
            try {
                val nombre = vehiculoDeLaEcu?.nombre ?: equipo?.nombre ?: "ECU"
                val carpeta = carpeta("respaldos")
                val existentes = plataforma.listar(carpeta).map { it.nombre }
                // The first ten characters of the file date serve as the day key.
                val dia = PlataformaAndroid.fechaArchivo().take(10)
                // Al conectar basta uno por día.
                if (origen == OrigenRespaldo.AL_CONECTAR && RespaldosAuto.yaHayDelDia(existentes, nombre, dia)) {
                    return null
                }
                // The burned memory is preferred over the working one. With neither, nothing is
                // saved and null is returned.
                val memoria = sesion.memoriaQuemada() ?: sesion.memoria ?: return null
                val msq = msqDe(memoria, texto)
                if (msq != null) {
                    val ruta = plataforma.guardar(
                        carpeta, RespaldosAuto.nombre(nombre, origen, PlataformaAndroid.fechaArchivo()), msq,
                    )
                    val guardados = plataforma.listar(carpeta)
                    // Pruning runs after saving, so the new backup counts toward the ones kept.
                    for (sobrante in RespaldosAuto.sobrantes(nombre, guardados.map { it.nombre })) {
                        guardados.firstOrNull { it.nombre == sobrante }?.let { PlataformaAndroid.borrar(it.ruta) }
                    }
                    return ruta
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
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
            val actual = if (tabla != null &&
                casiIguales(sesion.valores(tabla.binesX), afinacionVe.rpm) &&
                casiIguales(sesion.valores(tabla.binesY), afinacionVe.carga)
            ) veActual(tabla) else null
            // The shape check keeps the indexing below inside both grids. A mismatch falls to the
            // reset branch.
            if (actual != null && actual.size == afinacionVe.carga.size &&
                actual.all { it.size == afinacionVe.rpm.size }
            ) {
                for (i in afinacionVe.carga.indices) {
                    for (j in afinacionVe.rpm.indices) {
                        // Written negated so a NaN difference also counts as changed. A cell 0.5
                        // or more away from the ECU is taken from the ECU and its accumulated
                        // weight, sum and pending samples are dropped. For example, 80.0 against
                        // 80.4 is kept and 80.0 against 80.6 is adopted.
                        if (!(abs(actual[i][j] - afinacionVe.ve[i][j]) < 0.5)) {
                            afinacionVe.ve[i][j] = actual[i][j]
                            afinacionVe.peso[i][j] = 0.0
                            afinacionVe.suma[i][j] = 0.0
                            afinacionVe.pendientes.removeAll { it.fila == i && it.columna == j }
                        }
                    }
                }
                // The cells change in place, which Compose cannot see, so the counter is bumped to
                // make observers redraw.
                revisionAutoVe++
            } else {
                // The job is cancelled before the session is cleared, so it never keeps writing
                // into a session that is gone.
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
            if (casiIguales(temperaturas, afinacionWue.temperaturas) &&
                casiIguales(ajusteObjetivoWue(temperaturas.size), afinacionWue.ajusteObjetivo)
            ) {
                val actual = sesion.valores(curvasWue().wue)
                if (actual.size == afinacionWue.temperaturas.size) {
                    for (i in afinacionWue.temperaturas.indices) {
                        if (!(abs(actual[i] - afinacionWue.wue[i]) < 0.5)) {
                            afinacionWue.wue[i] = actual[i]
                            afinacionWue.peso[i] = 0.0
                            afinacionWue.suma[i] = 0.0
                            afinacionWue.pendientes.removeAll { it.indice == i }
                        }
                    }
                    // Returning here skips the reset. That only happens when axes, cold target and
                    // curve length all match.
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
        var motivo = motivoModuloBloqueado() ?: return
        val serie = serieModulo ?: return
        // Only checked while connected. Until then the warning stays pending and the pair is not
        // recorded.
        if (sesion.estado.value !is EstadoSesion.Conectada) return
        // The pair is keyed by module serial and connection, so a new connection with the same
        // module warns again.
        val clave = Pair(serie, sesion.conexion)
        if (bloqueoAvisado == clave) return
        bloqueoAvisado = clave
        anotar(
            Nivel.AVISO, "modulo",
            "El MINI BT $serie está en la lista de bloqueados del permiso: no se afina ni se quema con él", null,
        )
        // Tuning is switched off before the backup, which also clears the change history.
        setAfinacion(false)
        val haySinQuemar = sesion.sinQuemar.value.isNotEmpty()
        val respaldo = if (haySinQuemar) {
            // A failing backup yields null and picks the second message.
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
        // Returns null when the vehicle has no map or the map file is not listed in its folder.
        return plataforma.listar(vehiculo.carpeta("mapas")).firstOrNull { it.nombre == mapa }?.ruta
    }

    fun setAfinacion(activa: Boolean) {
        // Al salir de afinación se descarta el historial de cambios.
        if (enAfinacion && !activa) sesion.historial.clear()
        enAfinacion = activa
    }

    /**
     * Order matters. Reconnection is stopped and paused before the wait so it cannot reopen the
     * link, and pending operations finish before the previous memory is read and the session
     * disconnects.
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
        // A previous memory is not kept for file or simulated equipment.
        previa = registrar.memoriaPrevia()
            ?.takeUnless { equipo?.tipo == TipoEquipo.ARCHIVO || equipo?.tipo == TipoEquipo.SIMULADA }
        setAfinacion(false)
        registrar.desconectar()
    }

}
