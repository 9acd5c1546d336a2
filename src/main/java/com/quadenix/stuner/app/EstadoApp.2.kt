package com.quadenix.stuner.app

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.avisos.Timbre
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.ElementoDialogo
import com.quadenix.stuner.protocolo.Enlace
import com.quadenix.stuner.registros.Nivel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

class EstadoApp(val plataforma: PlataformaAndroid) {
  companion object {
    /** Enciende o apaga los avisos del sistema. */
    fun cambiarNotificaciones(
      app: EstadoApp,
      activas: Boolean = app.avisosNotificaciones,
      holgura: Boolean = app.vigilarAtras,
    ) {
      val plataforma = app.plataforma
      // Computed before the fields are overwritten, so it compares the new values with the old
      // ones. Permission is asked only when a switch goes from off to on, not when one is turned
      // off or left as it was.
      val activandoAlguna = (activas && !app.avisosNotificaciones) ||
          (holgura && !app.vigilarAtras)
      app.avisosNotificaciones = activas
      app.vigilarAtras = holgura
      plataforma.guardarPreferencia("avisos.notificaciones", if (activas) "si" else "no")
      plataforma.guardarPreferencia("avisos.vigilar", if (holgura) "si" else "no")
      if (activandoAlguna) app.pedirPermisoNotificaciones()
    }

    fun cambiarTimbre(
      app: EstadoApp,
      sonido: Boolean = app.avisosSonido,
      vibracion: Boolean = app.avisosVibracion,
    ) {
      val plataforma = app.plataforma
      app.avisosSonido = sonido
      app.avisosVibracion = vibracion
      app.timbre.apply {
        this.sonido = sonido
        // The preference keeps the user's choice, but the bell only vibrates if the device can.
        this.vibracion = vibracion && plataforma.tieneVibracion
      }
      plataforma.guardarPreferencia("avisos.sonido", if (sonido) "si" else "no")
      plataforma.guardarPreferencia("avisos.vibracion", if (vibracion) "si" else "no")
    }

    /** Dice si se pueden cambiar valores; si no, avisa el motivo. */
    fun puedeCambiar(
      app: EstadoApp,
      estricto: Boolean,
      aviso: String = "Pasa a modo Afinación para cambiar valores",
    ): Boolean {
      // A null reason means changes are allowed. Otherwise the user is told why and the call
      // returns false.
      val motivo = app.motivoNoCambiar(estricto, aviso, false) ?: return true
      app.avisarNoCambiar(motivo, aviso, estricto)
      return false
    }

    /** Compara dos arreglos elemento a elemento con una tolerancia de 0.001. */
    fun casiIguales(a: DoubleArray, b: DoubleArray): Boolean =
        a.size == b.size && a.indices.all { abs(a[it] - b[it]) < 0.001 }

    /** Pide confirmación antes de una acción. */
    fun confirmar(
      app: EstadoApp,
      titulo: String,
      mensaje: String,
      textoConfirmar: String,
      destructiva: Boolean = false,
      textoCancelar: String = "Cancelar",
      onCancelar: (() -> Unit)? = null,
      onConfirmar: () -> Unit,
    ) {
      app.confirmacion =
        Confirmacion(titulo, mensaje, textoConfirmar, destructiva, onConfirmar, textoCancelar, onCancelar)
    }

    /**
     * Marca el correo como sin confirmar y vigila su confirmación. Si llega una
     * serie, su emparejamiento pasa a la fase de verificar.
     */
    fun pedirConfirmarCorreo(app: EstadoApp, serie: String? = null) {
      app.correoSinConfirmar = true
      // Only one watcher runs at a time, so repeated calls do not restart its timer. After
      // INTENTOS_CONFIRMAR × PAUSA_ENTRE_INTENTOS, it undoes the change if the email is still
      // unconfirmed.
      if (app.vigiaCorreo?.isActive != true) {
        app.vigiaCorreo = app.alcance.launch {
          delay(EstadoApp.INTENTOS_CONFIRMAR.toLong() *
              EstadoApp.PAUSA_ENTRE_INTENTOS.inWholeMilliseconds)
          if (app.correoSinConfirmar) deshacer(app)
        }
      }
      // Un emparejamiento que se conecta o se activa con otra serie no se interrumpe.
      if (serie != null) {
        val curso = app.emparejeCuenta
        // Any other pairing is replaced by VERIFICAR. The text is kept only if the same serial was
        // already verifying, and the device is always carried over.
        if (curso == null ||
            !((curso.fase == FaseEmpareje.CONECTANDO || curso.fase == FaseEmpareje.ACTIVANDO) &&
                curso.serie != serie)
        ) {
          app.emparejeCuenta = EmparejeEnCurso(
            serie,
            FaseEmpareje.VERIFICAR,
            curso?.takeIf { it.fase == FaseEmpareje.VERIFICAR && it.serie == serie }?.texto,
            equipo = curso?.equipo,
          )
        }
      }
    }

    /** Junta las constantes de calibración que mira un diálogo y sus páneles. */
    private fun juntarConstantesDeCalibracion(
      yaVistos: HashSet<String>,
      ini: DefinicionIni,
      acumulado: HashSet<String>,
      dialogo: String,
    ) {
      // Each dialog is walked once, so panels shared or nested in a loop are neither read twice
      // nor recursed forever.
      if (!yaVistos.add(dialogo)) return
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
      // A dialog already visited gives false. Had it held a test button, the earlier visit would
      // already have returned true.
      if (!yaVistos.add(dialogo)) return false
      val def = ini.dialogos[dialogo] ?: return false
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

  var vigiaCorreo: Job? = null
  val alcance = CoroutineScope(SupervisorJob() + Dispatchers.Main)
  /** Sonido y vibración de los avisos: dos controles aparte. */
  var avisosSonido by mutableStateOf(plataforma.leerPreferencia("avisos.sonido") != "no")
    private set
  private var avisosVibracion by mutableStateOf(plataforma.leerPreferencia("avisos.vibracion") != "no")
  /**
   * Built from the preferences read at startup. After that, cambiarTimbre keeps it in step with
   * the state.
   */
  val timbre = Timbre(
      sonido = avisosSonido,
      vibracion = avisosVibracion && plataforma.tieneVibracion,
  )
  /** Avisos del sistema (notificaciones). Verdadero por omisión. */
  var avisosNotificaciones by mutableStateOf(plataforma.leerPreferencia("avisos.notificaciones") != "no")
    private set
  /** Vigilancia con la app en segundo plano. */
  var vigilarAtras by mutableStateOf(plataforma.leerPreferencia("avisos.vigilar") != "no")
    private set
  /** Claves que solo viven en memoria, por id de equipo; se descartan al abrir con ellas. */
  val clavesEnMemoria = mutableMapOf<String, String>()
  /** Equipos que acaban de emparejarse y esperan que abrir valide la clave para guardarla. */
  val pinPorGuardar = mutableSetOf<String>()
  /** Texto del paso en curso mientras se abre un equipo. */
  var pasoAbriendo by mutableStateOf<String?>(null)
    private set
  /** Ids de los equipos con los que ya se abrió un enlace. */
  val enlacesAbiertos = mutableSetOf<String>()

  /** Abre el equipo elegido a mano y, si es BLE, anota cuánto tardó cada paso. */
  suspend fun abrirAMano(equipo: Equipo): Enlace {
    val inicio = SystemClock.elapsedRealtime()
    val pasos = ArrayList<Pair<String, Long>>()
    pasos.add("enlace" to SystemClock.elapsedRealtime())
    pasoAbriendo = "Conectando con ${equipo.nombre}\u2026"
    // Each step the platform reports is stamped with the current time. The callback is cleared in
    // finally so a later open does not write into this list.
    plataforma.alPasoAbrir = { paso -> pasos.add(paso to SystemClock.elapsedRealtime()) }
    var abrio = false
    try {
      val enlace = abrirEquipo(equipo, false)
      abrio = true
      return enlace
    } finally {
      plataforma.alPasoAbrir = null
      pasoAbriendo = null
      // Also logged when opening fails. Steps at 0, 120 and 450 ms with the end at 500 give
      // "enlace 120 ms · … 330 ms · … 50 ms".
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
    val clave = clavesEnMemoria[equipo.id]
    if (clave == null) {
      // Dropping the stored address makes the platform reach the device from scratch.
      val destino = if (desdeCero) equipo.copy(direccion = null) else equipo
      val enlace = plataforma.abrirCon(destino, null, !destino.sinEmparejar)
      // Recorded only after abrirCon returned without throwing.
      enlacesAbiertos.add(equipo.id)
      return enlace
    }
    // If this throws, the key stays in memory and in pinPorGuardar, so a retry can use it again.
    val enlace = plataforma.abrirCon(equipo, clave, true)
    val id = equipo.id
    clavesEnMemoria.remove(id)
    // La clave recién emparejada se guarda solo cuando abrir con ella funcionó.
    if (pinPorGuardar.remove(id)) guardarPin(equipo, clave)
    enlacesAbiertos.add(id)
    return enlace
  }
}
