package com.quadenix.stuner.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.emoji2.text.MetadataRepo
import androidx.tracing.Trace
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.ModeloEcu
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.CanalCalculado
import com.quadenix.stuner.ini.CanalEscalar
import com.quadenix.stuner.modulo.InfoDelModulo
import com.quadenix.stuner.registros.Columna
import com.quadenix.stuner.registros.Grabacion
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.registros.RegistroErrores
import com.quadenix.stuner.unidades.Unidades
import com.quadenix.stuner.vehiculos.Vehiculo
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class EstadoApp(
    val plataforma: PlataformaAndroid,
    val alcance: CoroutineScope,
    val registro: RegistroErrores,
) {
    var cacheFiltros: Pair<String, Map<String, String>>? = null
    var rutaGrabacion: String? = null
    var trabajoGrabar: Job? = null

    var unidades by mutableStateOf<Unidades?>(null)
    var revisionIni by mutableIntStateOf(0)

    val sesion = SesionEcu(plataforma, alcance)

    var modeloEcu by mutableStateOf<ModeloEcu?>(null)
    var vigilarAtras by mutableStateOf(false)

    var grabacion by mutableStateOf<Grabacion?>(null)
    var grabando by mutableStateOf(false)

    // Último respaldo de la sesión. Se guarda en preferencias para
    // advertir entre sesiones si la ECU cambió sin respaldar.
    var ultimoRespaldo by mutableStateOf(plataforma.preferencia("ultimoRespaldo"))

    val infoModulos = mutableStateMapOf<String, InfoDelModulo>()
    var salidaBloqueada by mutableStateOf<String?>(null)

    val garaje = MetadataRepo(plataforma, alcance)

    var revisionGaraje by mutableIntStateOf(0)
    var tablero by mutableStateOf<ConfigTablero?>(null)
    var reconexionPausada by mutableStateOf(false)
    var reconexion by mutableStateOf<EstadoReconexion?>(null)
    var afinabaAntesDelTablero by mutableStateOf<String?>(null)
    var ocultos by mutableStateOf<Set<String>>(emptySet())
    var revisionFiltros by mutableIntStateOf(0)

    val guardaAutomaticos: Boolean
        get() {
            // Without an equipo there is no autosave, and simulated or file sources never
            // autosave.
            val tipo = equipo?.tipo ?: return false
            return tipo != TipoEquipo.SIMULADA && tipo != TipoEquipo.ARCHIVO && !soloDatos && sesion.conectada
        }

    val misMapasConEcu: Boolean
        get() = sesion.conectada && !soloDatos && equipo?.tipo != TipoEquipo.ARCHIVO

    /**
     * salidaBloqueada takes priority over the loading message.
     */
    val motivoNoSalir: String?
        get() = salidaBloqueada
            ?: if (sesion.cargando.value != null) "Espera a que termine la carga" else null

    val nombreEcu: String
        get() {
            val e = equipo ?: return "Sin conexión"
            return apodo(e) ?: e.nombre ?: "Sin conexión"
        }

    val reconectaSola: Boolean
        get() {
            if (conectarSola && !reconexionPausada) {
                val id = equipo?.id
                // Automatic reconnection applies only when the current equipo is the last used
                // module.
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
     * vehiculoDeLaEcu is null whenever the ECU is unassigned, even if a vehicle is active.
     */
    val vehiculoDeLaEcu: Vehiculo? get() = if (ecuSinAsignar != null) null else vehiculoActivo

    val vuelveAAfinacion: Boolean
        get() = enAfinacion ||
            (afinabaAntesDelTablero != null && afinabaAntesDelTablero == equipo?.id)

    fun guardarFiltros(filtros: Map<String, String>) {
        val vehiculo = vehiculoActivo
        val clave = "filtros." + (if (vehiculo != null) vehiculo.id else "general")
        val texto = filtros.entries.joinToString(";") { "${it.key}=${it.value}" }
        plataforma.guardarPreferencia(clave, texto)
        // Clearing the cache and bumping the revision makes readers reload the filters saved under
        // this vehicle's key, or "general".
        cacheFiltros = null
        revisionFiltros++
    }

    internal fun guardarInfoModulo(equipo: Equipo, texto: String): InfoDelModulo? {
        val id = equipo.id
        val modulo = Ejes.leerInfoModulo(texto)
        // Module info without fw is neither cached nor persisted, and the caller gets null.
        if (modulo.fw == null) return null
        infoModulos[id] = modulo
        plataforma.guardarPreferencia("modulo.info.$id", texto)
        return modulo
    }

    fun guardarPin(equipo: Equipo, pin: String) {
        plataforma.secretos.escribir("pin." + equipo.id, pin)
    }

    fun guardarRespaldo(nota: String): String? {
        // With no memory loaded, nothing is written and ultimoRespaldo is unchanged.
        val contenido = sesion.memoria?.let { msqDe(it, nota) } ?: return null
        val nombre = vehiculoDeLaEcu?.nombre ?: equipo?.nombre ?: "ECU"
        // For example, "Mi Auto 2" becomes "Mi_Auto_2" in the file name.
        val limpio = Regex("[^A-Za-z0-9_-]").replace(nombre, "_")
        val archivo = "${limpio}_${plataforma.fechaArchivo()}.msq"
        val ruta = plataforma.guardar(carpeta("respaldos"), archivo, contenido)
        ultimoRespaldo = plataforma.fechaLegible()
        plataforma.guardarPreferencia("ultimoRespaldo", ultimoRespaldo!!)
        return ruta
    }

    fun guardarVehiculo(v: Vehiculo) {
        @Suppress("UNCHECKED_CAST")
        val vehiculos = garaje.mRootNode as ArrayList<Vehiculo>
        // An existing vehicle is replaced in place, keeping its position, and a new one is
        // appended. The revision bump makes vehiculoActivo observers recompute.
        val i = vehiculos.indexOfFirst { it.id == v.id }
        if (i >= 0) {
            vehiculos[i] = v
        } else {
            vehiculos.add(v)
        }
        garaje.`guardar$1`()
        revisionGaraje++
    }

    /** Devuelve un mensaje de error si el archivo elegido no es un tablero. */
    suspend fun importarTablero(): String? {
        // A cancelled picker returns null, meaning no error. Unreadable JSON and JSON that is not
        // a dashboard both return the message.
        val elegido = plataforma.elegirArchivo() ?: return null
        val json = Ejes.leerONulo(String(elegido.bytes, Charsets.UTF_8))
        if (json != null) {
            val tablero = Trace.deJson(json)
            if (tablero != null) {
                cambiarTablero(tablero)
                return null
            }
        }
        return "«${elegido.nombre}» no es un dashboard de STuner."
    }

    fun infoModulo(equipo: Equipo): InfoDelModulo? {
        val id = equipo.id
        // Memory is checked before preferences. A value read from preferences is not put into
        // infoModulos.
        infoModulos[id]?.let { return it }
        val texto = plataforma.preferencia("modulo.info.$id") ?: return null
        val modulo = Ejes.leerInfoModulo(texto)
        return if (modulo.fw != null) modulo else null
    }

    fun iniciarGrabacion() {
        val definicion = sesion.definicion ?: return
        val memoria = sesion.memoria ?: return
        val ecu = ContextoEcu(definicion, memoria) { null }
        val canales = definicion.canales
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
                // For example, "%.1f" gives 1 decimal and "%d" gives 0. A format with neither form
                // gets 2.
                Columna(decimales, entrada.canal, entrada.titulo, unidades)
            }
        // La primera columna del registro siempre es el tiempo.
        val conTiempo = if (columnas.firstOrNull()?.canal != "time") {
            listOf(Columna(3, "time", "Time", "s")) + columnas
        } else {
            columnas
        }
        // distinctBy keeps the first entry per channel, so a later "time" column is dropped and
        // the inserted time column stays first.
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
        // State changes only after the file exists. On failure, grabando and grabacion keep their
        // previous values.
        this.grabacion = grabacion
        rutaGrabacion = ruta
        grabando = true
        // The previous loop is cancelled so only one loop writes rows. It would otherwise keep
        // appending to its own file.
        trabajoGrabar?.cancel()
        // Appends one row about every 100 ms until cancelled. The first row comes after the first
        // delay, below the header written by guardar.
        trabajoGrabar = alcance.launch {
            while (isActive) {
                delay(100)
                plataforma.anexar(ruta, grabacion.filaMsl(sesion))
            }
        }
    }
}
