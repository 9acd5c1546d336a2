package com.quadenix.stuner.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.emoji2.text.MetadataRepo
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.pantallas.CANALES_TEMPERATURA
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.AnalisisIni
import com.quadenix.stuner.ini.FiltroAnalisis
import com.quadenix.stuner.modulo.ActivacionModulo
import com.quadenix.stuner.modulo.EstadoRegistro
import com.quadenix.stuner.modulo.ModuloDeCuenta
import com.quadenix.stuner.modulo.ResultadoModulosCuenta
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.registros.RegistroErrores
import com.quadenix.stuner.unidades.Mezcla
import com.quadenix.stuner.unidades.Temperatura
import com.quadenix.stuner.vehiculos.RespaldosAuto
import com.quadenix.stuner.vehiculos.Vehiculo
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Estado de la app: la sesión con la ECU, la navegación, el garaje y la activación de módulos.
 */
internal class EstadoApp(
    val plataforma: PlataformaAndroid,
    /** Si los avisos van como notificación de la app o como mensaje en la barra de estado. */
    val avisosNuevos: Boolean,
) {
    /** Scope propio de la app, independiente de la pantalla. */
    val alcance = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Registro persistente de cada error. */
    val registro: RegistroErrores = RegistroErrores(plataforma)

    /** La única sesión con la ECU, viva por toda la app. */
    val sesion = SesionEcu(plataforma)

    val pila = mutableStateListOf<Pantalla>(Pantalla.Equipos)

    /** El mensaje de la barra de estado, cuando los avisos no van como notificación. */
    var mensaje by mutableStateOf<String?>(null)

    val activacionModulo = ActivacionModulo(plataforma)

    /** Incrementa cada vez que cambia algo de la activación, para que las pantallas lo relean. */
    var revisionActivacion by mutableIntStateOf(0)

    var modulosCuenta by mutableStateOf<List<ModuloDeCuenta>>(emptyList())

    val clavesEnMemoria = LinkedHashMap<String, String>()

    val emparejeIntentado = LinkedHashSet<String>()

    var correoSinConfirmar by mutableStateOf(false)

    var reenvioSinCorreo by mutableStateOf(false)

    /** Los vehículos del equipo y cuál está activo. */
    val garaje = MetadataRepo(plataforma)

    /** Incrementa cada vez que cambia algo del garaje, para que las pantallas lo relean. */
    var revisionGaraje by mutableIntStateOf(0)

    fun activarVehiculo(id: String?) {
        // Changing to a different vehicle, or to none, clears the auto-tune; reactivating the same
        // id keeps it.
        if (id != garaje.vehiculoActivo?.id) olvidarAutoafinacion()
        // Sólo se puede activar un vehículo del garaje (o ninguno).
        val existe = id != null && (garaje.mRootNode as java.util.ArrayList<Vehiculo>).any { it.id == id }
        garaje.mTypeface = if (existe) id else null
        garaje.`guardar$1`()
        revisionGaraje++
    }

    suspend fun actualizarModulosCuenta() {
        when (val cuenta = activacionModulo.modulosDeCuenta()) {
            is ResultadoModulosCuenta.Lista -> {
                modulosCuenta = cuenta.modulos
                // The old value is kept so that a change from unconfirmed to confirmed runs
                // alConfirmarCorreo.
                val estabaSinConfirmar = correoSinConfirmar
                correoSinConfirmar = cuenta.verificar
                if (cuenta.verificar) {
                    // Passes the serial of the first ASIGNADO module, or null if there is none.
                    pedirConfirmarCorreo(cuenta.modulos.firstOrNull { it.estado == EstadoRegistro.ASIGNADO }?.serie)
                } else if (estabaSinConfirmar) {
                    alConfirmarCorreo()
                }
            }
            ResultadoModulosCuenta.SinSesion -> {
                // Without a session, saved modules are shown and keys held in memory are dropped.
                modulosCuenta = activacionModulo.modulosGuardados()
                clavesEnMemoria.clear()
                correoSinConfirmar = false
            }
            is ResultadoModulosCuenta.Error ->
                anotar(Nivel.INFO, "modulo", "Mis módulos: " + cuenta.mensaje, null)
            // No signal or switched off leaves the state as it was, but the revision below still
            // increments.
            ResultadoModulosCuenta.SinSenal, ResultadoModulosCuenta.Apagada -> Unit
        }
        revisionActivacion++
    }

    /** El objetivo de la curva WUE, en la mezcla que muestra la app (AFR o lambda). */
    fun ajusteObjetivoWue(cantidad: Int): DoubleArray {
        // If the curve does not have exactly `cantidad` values, zeros of that length are returned,
        // so callers always get the size they asked for.
        val valores = sesion.valores(curvasWue().mRootNode as String).takeIf { it.size == cantidad }
            ?: return DoubleArray(cantidad)
        // A missing, NaN or non-positive "stoich" falls back to 14.7.
        val estequiometrico = sesion.valor("stoich").takeIf { !it.isNaN() && it > 0.0 } ?: 14.7
        // In LAMBDA mode each value is multiplied by the stoichiometric ratio, e.g. 1.0 × 14.7 =
        // 14.7.
        if (unidades.mezcla == Mezcla.LAMBDA) {
            return DoubleArray(cantidad) { valores[it] * estequiometrico }
        }
        return valores
    }

    fun alConfirmarCorreo() {
        correoSinConfirmar = false
        reenvioSinCorreo = false
        // The pairing is cleared only while it is in the VERIFICAR phase.
        if (emparejeCuenta?.takeIf { it.fase == FaseEmpareje.VERIFICAR } != null) {
            emparejeCuenta = null
        }
        emparejeIntentado.clear()
        revisionActivacion++
        val estado = sesion.estado.value
        // With no ECU connected, connecting or reading, and no reconnection, the module list is
        // refreshed instead of showing the notice.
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
        if (aMano.isEmpty()) return base
        val ajustados = base.filtros.mapNotNull { filtro ->
            var valor = (aMano[(if (wue) "wue." else "ve.") + filtro.nombre] as Double?) ?: return@mapNotNull null
            if (filtro.canal in CANALES_TEMPERATURA) {
                // Los umbrales a mano van en °C; se pasan a °F cuando la ECU trabaja en °F.
                val enFahrenheit = sesion.definicion?.let { !it.simbolos.contains("CELSIUS") }
                    ?: (unidades.temperatura == Temperatura.F)
                // Example: 80 °C becomes 80 × 1.8 + 32 = 176 °F. With no definition loaded, the
                // user's temperature unit decides.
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
        return AnalisisIni(base.mapa, base.tablasObjetivo, filtros, base.estandar)
    }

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
        for (parte in RegistroErrores.limpiar(linea.toString()).lines()) {
            registro.lineas.addLast(parte)
        }
        // The log keeps at most 1500 lines, dropping the oldest first.
        while (registro.lineas.size > 1500) {
            registro.lineas.removeFirst()
        }
        // Persisting and the listener may fail without the error reaching the caller of anotar.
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
        val existentes = plataforma.listar(carpeta).map { it.nombre }.toSet()
        // Takes the first free name: if ".roto" and ".roto2" exist, it picks ".roto3".
        val destino = generateSequence(1) { it + 1 }
            .map { if (it == 1) "$nombre.roto" else "$nombre.roto$it" }
            .first { it !in existentes }
        runCatching {
            plataforma.guardar(carpeta, destino, contenido)
            // The original is deleted only after the copy is saved; if saving throws, the original
            // stays.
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

    fun apodo(equipo: Equipo): String? =
        plataforma.preferencia("equipos.apodo.${equipo.id}")?.trim()?.takeIf { it.isNotEmpty() }

    /** Asigna la ECU conectada al vehículo y le pasa los archivos que había en `ecus/<nombre>`. */
    fun asignarEcu(vehiculo: Vehiculo) {
        val equipo = equipo ?: return
        val conectada = sesion.estado.value as? EstadoSesion.Conectada
        val carpetaEcu = ecuSinAsignar?.let { "ecus/" + RespaldosAuto.limpiar(it.nombre) }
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
            // A failure while moving the files is logged; the assignment itself stands.
            runCatching { pasarAlVehiculo(carpetaEcu, vehiculo) }.onFailure {
                anotar(Nivel.ERROR, "vehiculos", "No se pudieron pasar los archivos de la ECU al vehículo", it)
            }
        }
    }

    fun atras(): Boolean {
        // While there is a reason not to leave, back is consumed and the stack stays as it is.
        motivoNoSalir?.let {
            avisar(it, NivelAviso.ADVERTENCIA)
            return true
        }
        // The last screen is never popped; false lets the caller handle back itself.
        if (pila.size <= 1) return false
        pila.removeAt(pila.lastIndex)
        return true
    }

    fun avisar(texto: String, nivel: NivelAviso? = null) {
        if (avisosNuevos) {
            // Without an explicit level, one is derived from the text.
            notificar(Ejes.deMensaje(texto, nivel ?: NivelAviso.deMensaje(texto)))
            return
        }
        mensaje = texto
    }
}
