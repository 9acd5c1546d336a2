package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.modulo.CargaDeFirmware
import com.quadenix.stuner.modulo.ComprobacionModulo
import com.quadenix.stuner.modulo.ConexionModulo
import com.quadenix.stuner.modulo.FaseCarga
import com.quadenix.stuner.modulo.FirmwareModulo
import com.quadenix.stuner.modulo.FirmwarePublicado
import com.quadenix.stuner.modulo.ResultadoCarga
import com.quadenix.stuner.protocolo.Enlace
import com.quadenix.stuner.registros.Nivel

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * El ciclo de descarga, comprobación y mandada del firmware del módulo
 * sobre [CargaDeFirmware], ligado al estado de la pantalla.
 */
class ActualizadorModulo(
    private val app: EstadoApp,
    private val equipo: Equipo,
    val fw: FirmwarePublicado,
) {
    private val carga = CargaDeFirmware(fw) { url, tope -> app.bajarFirmware(url, tope) }

    var fase by mutableStateOf(carga.fase)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var corriendo by mutableStateOf(false)
        private set
    var cancelarPedido by mutableStateOf(false)
    var paso by mutableStateOf("")
    var hecho by mutableIntStateOf(0)
    var total by mutableIntStateOf(0)
    var resultado by mutableStateOf<ResultadoCarga?>(null)
        private set

    /** Progreso de la mandada, de 0 a 1. */
    val progreso: Float get() = hecho.toFloat() / total

    /** Empieza la corrida en el alcance de la app, si no hay otra corriendo. */
    fun empezar() {
        if (corriendo) return
        corriendo = true
        cancelarPedido = false
        resultado = null
        hecho = 0
        total = 0
        // The exit stays blocked until the finally block clears it, including on failure,
        // exception or cancellation.
        app.salidaBloqueada = "Se está actualizando el módulo: no salgas de esta pantalla ni apagues la llave hasta que termine."
        app.alcance.launch {
            try {
                resultado = correr()
            } finally {
                // The finally block runs even if correr() throws, so a run never stays marked as
                // in progress.
                corriendo = false
                app.salidaBloqueada = null
            }
        }
    }

    fun cancelar() {
        // This is only a flag. carga.mandar polls it through the cancelar lambda.
        cancelarPedido = true
    }

    /** Baja, comprueba (tamaño + SHA + firma) y deja lista; no hace nada
     *  si ya está lista o corriendo. */
    suspend fun preparar() {
        // A prepared image is not downloaded again, and nothing is downloaded during a run. Only
        // the phase is synced.
        if (corriendo || carga.lista != null) {
            fase = carga.fase
            return
        }
        bajar()
        if (error != null) anotar("no quedó lista: ${error}") else anotar("bajada y comprobada (tamaño, SHA-256 y firma)")
    }

    /** Baja y comprueba la imagen; la fase y el error siguen a [carga]. */
    private suspend fun bajar() {
        fase = FaseCarga.BAJANDO
        error = carga.preparar()
        fase = carga.fase
    }

    /**
     * Corrida completa: deja lista la imagen, revisa el motor, suelta la ECU,
     * abre el módulo, lee su versión y le manda la imagen.
     */
    suspend fun correr(): ResultadoCarga {
        if (carga.lista == null) {
            // preparar() returns at once while corriendo is set, so the run downloads by itself.
            bajar()
            if (carga.lista == null) {
                return ResultadoCarga.Fallo(error ?: "No se pudo bajar la actualización.")
            }
        }
        val sesion = app.sesion
        // The rpm check applies only when the session is connected and its equipment is this one.
        val ecuViva = sesion.estado.value is EstadoSesion.Conectada && app.equipo?.id == equipo.id
        // Con la ECU de este equipo conectada, se revisan las rpm antes de seguir.
        val rpm = if (ecuViva) {
            // NaN stands in for a missing rpm value, and motivoMotor receives it as is.
            sesion.vivo.value?.valorOrDefault(Double.NaN, "rpm")
        } else null
        // A non-null reason aborts before the ECU is released.
        FirmwareModulo.motivoMotor(ecuViva, rpm)?.let { return ResultadoCarga.Fallo(it) }

        paso = "Soltando la ECU…"
        anotar("empieza: suelta la ECU")
        app.soltarParaActualizarModulo()
        delay(1500)

        paso = "Conectando con el módulo…"
        val primerEnlace = abrir()
            ?: return ResultadoCarga.Fallo("No se pudo conectar con el módulo. Revisa que esté cerca, con la llave en ON, y vuelve a intentar: no se mandó nada.")
        val infoMedida = try {
            primerEnlace.leerInfoModulo() as String?
        } catch (ce: CancellationException) {
            throw ce
        } catch (_: Exception) {
            null
        }
        if (infoMedida == null) {
            // Nothing has been sent yet, so the link is closed before giving up.
            runCatching { primerEnlace.cerrar() }
            return ResultadoCarga.Fallo("No se pudo leer la versión del módulo: no se mandó nada.")
        }

        val info = Ejes.infoDe(infoMedida)
        paso = "Mandando la ${fw.version}…"
        fase = FaseCarga.MANDANDO
        // Reconnections go through abrir(), so every new link must pass the same original-module
        // check. Each one is wrapped by conexion() so its version reads are saved.
        val r: suspend () -> ConexionModulo? = { abrir()?.let { conexion(it) } }
        val res = carga.mandar(
            conexion = conexion(primerEnlace),
            infoMedida = info,
            reconexion = r,
            paso = { p -> paso = p },
            progreso = { h, t -> hecho = h; total = t },
            cancelar = { cancelarPedido },
        )
        // El enlace solo se cierra si la carga quedó lista o falló.
        if (carga.fase == FaseCarga.LISTA || res is ResultadoCarga.Fallo) runCatching { primerEnlace.cerrar() }
        anotar("terminó: $res")
        return res
    }

    /** Conexión al módulo sobre [e]; cada lectura de la versión se guarda en la app. */
    private fun conexion(e: Enlace): ConexionModulo = object : ConexionModulo {
        override val enlace: Enlace = e
        override suspend fun info(): String? {
            // Null readings are not stored in the app.
            val ht = e.leerInfoModulo() as String? ?: return null
            app.guardarInfoModulo(equipo, ht)
            return ht
        }
    }

    /** Abre un enlace con el equipo; null si falla o si el módulo no es el original esperado. */
    private suspend fun abrir(): Enlace? {
        val enlace = try {
            app.plataforma.abrirCon(equipo, null, !equipo.sinEmparejar)
        } catch (ce: CancellationException) {
            // Cancellation is rethrown rather than logged and turned into a null link.
            throw ce
        } catch (e: Exception) {
            anotar("no se pudo abrir el enlace: ${e.message}")
            return null
        }
        val m = enlace.modulo
        val remachado = equipo.serie
        // With no serial stored on the equipment, any original module is accepted. Otherwise the
        // module's serial must equal it.
        val mismoModulo = m is ComprobacionModulo.Original &&
            (remachado == null || m.serie == remachado)
        if (!mismoModulo) {
            anotar("el equipo no pasó la comprobación de módulo original")
            runCatching { enlace.cerrar() }
            return null
        }
        return enlace
    }

    private fun anotar(m: String) {
        app.anotar(Nivel.INFO, "modulo", "Actualización ${fw.version}: $m", null)
    }
}
