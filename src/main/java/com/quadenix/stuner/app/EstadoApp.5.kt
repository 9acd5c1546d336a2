package com.quadenix.stuner.app

import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.tracing.Trace
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.pantallas.NOMBRE_FIRMWARE
import com.quadenix.stuner.app.pantallas.firmaVisible
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.cuenta.Cuenta
import com.quadenix.stuner.cuenta.DondeAfina
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.ModeloEcu
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.FiltroAnalisis
import com.quadenix.stuner.medidor.MedidorDesempeno
import com.quadenix.stuner.medidor.Prueba
import com.quadenix.stuner.modulo.ActivacionModulo
import com.quadenix.stuner.modulo.EmparejeCuenta
import com.quadenix.stuner.modulo.EstadoRegistro
import com.quadenix.stuner.modulo.ModuloDeCuenta
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.registros.RegistroErrores
import com.quadenix.stuner.simulador.GpsSimulado
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class EstadoApp(
    val alcance: CoroutineScope,
    val plataforma: PlataformaAndroid,
    val sitioApi: String?,
    val versionApp: String,
    val registro: RegistroErrores,
    val cuenta: Cuenta,
    val activacionModulo: ActivacionModulo,
) {
    /** Filtros a mano ya leídos de las preferencias, con la clave de la que salieron. */
    var cacheFiltros: Pair<String, Map<String, Double>>? = null
    var gpsDemo: GpsSimulado? = null
    var trabajoMedidor: Job? = null

    val sesion = SesionEcu()

    val pila: SnapshotStateList<Destino> = mutableStateListOf(Destino.Tablero)

    var enAfinacion by mutableStateOf(false)
    var equipo by mutableStateOf<Equipo?>(null)
    var ecuElegida by mutableStateOf<ModeloEcu?>(null)
    var avisos by mutableStateOf<List<AvisoApp>>(emptyList())
    var avisosSonido by mutableStateOf(true)
    var aLaVista by mutableStateOf(true)
    var avisosNotificaciones by mutableStateOf(true)
    var confirmacion by mutableStateOf<Confirmacion?>(null)
    var grabando by mutableStateOf(false)
    var modulosCuenta by mutableStateOf<List<ModuloDeCuenta>>(emptyList())
    var emparejeCuenta by mutableStateOf<EmparejeEnCurso?>(null)

    /** Claves de módulo por id de equipo, solo en memoria. */
    val clavesEnMemoria = LinkedHashMap<String, String>()

    /** Series de módulos ya intentadas al emparejar por la cuenta. */
    val emparejeIntentado = LinkedHashSet<String>()

    var ecuSinVehiculo by mutableStateOf(false)
    var ajustesAnimacion by mutableStateOf(AjustesAnimacion(activas = true, seguirTelefono = true))
    var medidor by mutableStateOf<MedidorDesempeno?>(null)
    var revisionMedidor by mutableIntStateOf(0)
    var pruebaGps by mutableStateOf(Prueba.entries.first())
    var conectarSola by mutableStateOf(false)
    var revisionFiltros by mutableIntStateOf(0)

    fun emparejarPorCuenta(equipos: List<Equipo>): Boolean {
        if (sitioApi == null) return false
        val estadoSesion = sesion.estado.value
        if (estadoSesion is EstadoSesion.Conectando || estadoSesion is EstadoSesion.Leyendo ||
            estadoSesion is EstadoSesion.Conectada || reconexion != null
        ) return false
        val vistos = equipos.filter { it.tipo == TipoEquipo.BLE }
            .map { EmparejeCuenta.Visto(it.id, it.nombre, it.emparejado) }
        // El primer módulo de la cuenta, aún no intentado, cuyo MINI BT sin emparejar está al alcance.
        var elegido: Pair<ModuloDeCuenta, EmparejeCuenta.Visto>? = null
        for (modulo in modulosCuenta) {
            if (modulo.serie in emparejeIntentado) continue
            val visto = vistos.firstOrNull {
                it.nombre == "Torqueria-" + modulo.serie.takeLast(4) && !it.emparejado
            } ?: continue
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
        val equipoCuenta = equipo.copy(serie = serie)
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

    fun emparejeDe(serie: String?): EmparejeEnCurso? {
        val curso = emparejeCuenta
        if (curso != null && serie != null && curso.serie == serie) {
            return curso
        }
        return null
    }

    fun empezarMedidor() {
        trabajoMedidor?.cancel()
        val desempeno = MedidorDesempeno(pruebaGps)
        medidor = desempeno
        revisionMedidor++
        // En la demostración el GPS también es simulado.
        val gps = if (equipo?.tipo == TipoEquipo.SIMULADA) {
            gpsDemo ?: GpsSimulado { sesion.velocidadSimulada() }.also { gpsDemo = it }
        } else {
            null
        }
        trabajoMedidor = alcance.launch {
            val fuente = gps?.posiciones ?: plataforma.posiciones()
            fuente.collect { posicion ->
                desempeno.agregar(posicion)
                revisionMedidor++
            }
        }
    }

    fun enviarReporte(trace: Trace) {
        val versionSistema = plataforma.versionSistema
        val nombreArchivo = "reporte_" + PlataformaAndroid.fechaArchivo() + ".txt"
        val conectada = sesion.estado.value as? EstadoSesion.Conectada
        val estadisticas = sesion.intercambio?.estadisticas
        val enlace = if (estadisticas != null) {
            "" + sesion.ritmo.value.toInt() + " lecturas/s \u00b7 " +
                estadisticas.peticiones + " peticiones \u00b7 " + estadisticas.reintentos + " reintentos \u00b7 " +
                estadisticas.sinRespuesta + " sin respuesta \u00b7 " + estadisticas.tramasDanadas + " da\u00f1adas"
        } else {
            null
        }
        val fecha = plataforma.fechaLegible()
        val ecu = conectada?.firma?.let { firmaVisible(it) }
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
        val contenido = RegistroErrores.limpiar(
            builder.append("\nRegistro de errores:\n")
                .append(if (errores.isBlank()) "(vac\u00edo)\n" else errores).toString()
        )
        plataforma.enviar(
            plataforma.guardar("diagnostico", nombreArchivo, contenido), "text/plain",
            "Reporte de STuner " + versionApp + " (" + versionSistema + "). Va el archivo con el registro de errores.",
            trace
        )
    }

    fun fijar(nombre: String, indice: Int, valor: Double, quemar: Boolean, alTerminar: (Boolean) -> Unit) {
        val constante = sesion.definicion?.constante(nombre)
        // Solo lo que vive en la ECU pide permiso para cambiarse.
        if ((constante == null || constante.enEcu) && !puedeCambiar(nombre in constantesDeCalibracion())) {
            return
        }
        val conexion = sesion.conexion
        alcance.launch {
            val listo = sesion.escribir(nombre, indice, valor, quemar, conexion)
            alTerminar(listo)
        }
    }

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

    fun filtroDelIni(nombre: String, wue: Boolean): FiltroAnalisis? {
        val definicion = sesion.definicion
        val analisis = if (definicion != null) {
            if (wue) definicion.analisisWue else definicion.analisisVe
        } else {
            null
        }
        return analisis?.filtros?.firstOrNull { it.nombre == nombre }
    }

    fun filtrosAMano(): Map<String, Double> {
        // Leído para que se recalcule al cambiar los filtros.
        revisionFiltros.hashCode()
        val clave = "filtros." + (vehiculoActivo?.id ?: "general")
        cacheFiltros?.let { (guardada, filtros) ->
            if (guardada == clave) return filtros
        }
        val texto = plataforma.preferencia(clave) ?: ""
        val filtros = texto.split(*charArrayOf()).mapNotNull { linea ->
            val partes = linea.split(*charArrayOf(), limit = 2)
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
            if (!ajustesAnimacion.activas) return false
            if (ajustesAnimacion.seguirTelefono) {
                val activasEnTelefono = runCatching {
                    Settings.Global.getFloat(
                        plataforma.actividad.contentResolver, "animator_duration_scale", 1.0f
                    ) != 0.0f
                }.getOrDefault(true)
                if (!activasEnTelefono) return false
            }
            return true
        }

    /** En el tablero no se muestran los avisos discretos ni los marcados sin tablero. */
    val avisosEnPantalla: List<AvisoApp>
        get() {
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
            val equipo = equipo
            if (equipo != null && ecuSinVehiculo && sesion.conectada) {
                val tipo = equipo.tipo
                if (tipo != TipoEquipo.SIMULADA && tipo != TipoEquipo.ARCHIVO) {
                    return equipo
                }
            }
            return null
        }
}
