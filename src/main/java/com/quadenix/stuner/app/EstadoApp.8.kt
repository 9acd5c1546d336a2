package com.quadenix.stuner.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.emoji2.text.MetadataRepo
import androidx.tracing.Trace
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.ColaAvisos
import com.quadenix.stuner.cuenta.AvisoVersion
import com.quadenix.stuner.cuenta.Cuenta
import com.quadenix.stuner.cuenta.DondeAfina
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.Manifiesto
import com.quadenix.stuner.cuenta.PermisoAfinar
import com.quadenix.stuner.cuenta.Versiones
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ecu.Msq
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.mapas.MapaBase
import com.quadenix.stuner.modulo.ActivacionModulo
import com.quadenix.stuner.modulo.EsperaActivacion
import com.quadenix.stuner.modulo.ModuloConocido
import com.quadenix.stuner.modulo.OfertaFirmware
import com.quadenix.stuner.simulador.EcuSimulada
import com.quadenix.stuner.unidades.Unidades
import com.quadenix.stuner.vehiculos.Vehiculo
import java.util.Date
import kotlin.random.Random

/**
 * Estado vivo de la app.
 */
class EstadoApp(
    val plataforma: PlataformaAndroid,
    private val avisosNuevos: Boolean,
    val biblioteca: BibliotecaIni,
    val sesion: SesionEcu,
    private val colaAvisos: ColaAvisos,
    val garaje: MetadataRepo,
    val canalesFirmware: Set<String>,
) {
    val cuenta = Cuenta()
    val activacionModulo = ActivacionModulo(plataforma, cuenta)
    var avisoVersion: AvisoVersion? by mutableStateOf(null)
    var manifiesto: Manifiesto? by mutableStateOf(null)
    var revisionGaraje by mutableIntStateOf(0)

    /** El módulo con el que se conectó esta sesión (su serie). */
    private var serieModulo: String? = null
    private var simulada: EcuSimulada? = null

    fun misModulos(): List<ModuloConocido> {
        val r = activacionModulo
        return r.series().mapNotNull { serie ->
            // si el comprobante guardado es de otra cuenta, este módulo no es suyo: no se lista
            val ajena = r.cuenta.permiso?.let { permiso ->
                val c = r.guardado.leer(com.quadenix.stuner.modulo.ActivacionModulo.clave(serie, "comprobante"))
                // Reads the "sub" field from the second dot-separated segment of the stored
                // comprobante. If any step yields nothing, the module counts as this account's and
                // stays listed.
                val quien = c?.split('.')?.getOrNull(1)?.let { Ejes.decodificar(it) }?.let { Ejes.leerONulo(it.decodeToString()) }?.get("sub")?.texto
                quien != null && quien != permiso.cuenta
            } ?: false
            if (ajena) null else {
                val estado = r.estado(serie)
                // An absent or unrecognised "espera" value means nothing is pending.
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

    fun motivoNoAbrirEnlace(serie: String): String? {
        val estado = sesion.estado.value
        val ocupada = estado is EstadoSesion.Conectando || estado is EstadoSesion.Leyendo
                || estado is EstadoSesion.Conectada || reconexion != null
        // Order matters: the same module already connected gets its own message. Any other busy
        // state, including a pending reconexion, blocks first. Unburned changes are checked only
        // once nothing is open.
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
        // Checks run in a fixed order and the first match wins. The pending restart outranks
        // everything, and premium is checked last.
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
            // Vieja is checked before the firmware offer. Only a mandatory firmware blocks;
            // workshop-only offers never do.
            val oferta = equipo?.let { ofertaModulo(it) }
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

    fun msqDe(ecu: MemoriaEcu, nombre: String): String? {
        val definicion = sesion.definicion ?: return null
        val map = Unidades.MSQ
        // la definición con las unidades del MSQ, tomada de la biblioteca si está ahí
        var ini: DefinicionIni? = null
        // Parsed definitions are cached in biblioteca.leidos, keyed by signature and MSQ units, so
        // each source is read once.
        val fuente = biblioteca.fuentes[definicion.firma.trim()]
        if (fuente != null) {
            val clave = Pair(fuente.firma, map)
            val leidos = biblioteca.leidos
            val guardada = leidos[clave]
            if (guardada == null) {
                val texto = fuente.leer()
                if (texto != null) {
                    val leida = Ejes.leer(texto, map)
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
        // If the library has no source or it cannot be read, the session's own definition is
        // written instead.
        return Msq.escribir(ini ?: definicion, ecu, version, fecha, nombre)
    }

    suspend fun msqDeMapa(base: MapaBase): String? {
        val archivo = base.archivo
        if (archivo != null) {
            // A map with a bundled file returns it as is. A missing resource gives null, with no
            // fallback to the generated example.
            val bytes = plataforma.leerRecurso("mapas/$archivo") ?: return null
            return Trace.toString8859(bytes)
        }
        val ini = biblioteca.paraEnFondo(base.firma, Unidades.MSQ) ?: return null
        // Without a file, the example is written from a simulated ECU's memory.
        val ecuEjemplo = EcuSimulada(ini)
        val fecha = Date().toString()
        return Msq.escribir(ini, ecuEjemplo.memoria, "Mapa de ejemplo de STuner", fecha,
            "EJEMPLO: no es un mapa de MotorDemo")
    }

    fun notificar(aviso: AvisoApp) {
        // When avisosNuevos is false, notices are dropped, not queued for later.
        if (!avisosNuevos) return
        colaAvisos.poner(aviso)
        refrescarAvisos()
    }

    fun nuevoVehiculo(nombre: String): Vehiculo {
        val fecha = plataforma.fechaLegible()
        @Suppress("UNCHECKED_CAST")
        val vehiculos = garaje.mRootNode as ArrayList<Vehiculo>
        // id al azar de 8 caracteres; se vuelve a sacar si ya lo tiene otro vehículo
        var id: String
        // "V" plus 8 symbols from a 32-symbol alphabet without I, O, 0 or 1 gives 32^8 ≈ 1.1 ×
        // 10^12 ids. A clash is redrawn.
        do {
            id = "V" + (1..8).map {
                "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[(garaje.mEmojiCharArray as Random).nextInt(32)]
            }.joinToString("")
        } while (vehiculos.any { it.id == id })
        val limpio = nombre.trim()
        // A blank name becomes "Vehículo N" from the count before adding, so with 3 vehicles it is
        // "Vehículo 4".
        val nombreFinal = if (limpio.isEmpty()) "Vehículo ${vehiculos.size + 1}" else limpio
        val vehiculo = Vehiculo(id, nombreFinal, "", "", null, null, null, null, null, null, fecha)
        vehiculos.add(vehiculo)
        // Only set when empty, so the first vehicle created keeps it.
        if (garaje.mTypeface == null) {
            garaje.mTypeface = id
        }
        garaje.`guardar$1`()
        // Bumped after saving so state readers see the new vehicle.
        revisionGaraje += 1
        return vehiculo
    }

    fun ofertaModulo(equipo: Equipo): Ejes? {
        if (equipo.tipo != TipoEquipo.BLE) return null
        val manifiesto = manifiesto ?: return null
        val modulo = infoModulo(equipo) ?: return null
        val modulos = manifiesto.modulos
        val proto = modulo.proto
        val canales = canalesFirmware
        // A firmware string that does not parse as version numbers gives no offer at all.
        val fw = modulo.fw?.takeIf { Versiones.numeros(it) != null } ?: return null
        val llave = modulo.llave ?: return null
        val hw = modulo.hw
        val chip = modulo.chip
        val hardware = if (chip != null) {
            // An image set with an empty hw list matches any hw. Without a chip, the "mini_bt"
            // entry is used.
            modulos.values.firstOrNull { it.chip == chip && (hw == null || it.hw.isEmpty() || it.hw.contains(hw)) }
        } else {
            modulos["mini_bt"]
        }
        if (hardware == null) return null
        val nuevas = hardware.imagenes.filter {
            // Only images on an enabled channel, with the same factory key and strictly newer than
            // fw, count.
            canales.contains(it.canal) && it.llaveFabrica == llave && Versiones.comparar(fw, it.version) < 0
        }
        if (nuevas.isEmpty()) return null
        // solo se puede por Bluetooth con protocolo 2 o más y desde la versión mínima de la imagen
        val porBluetooth = nuevas.filter { proto >= 2 && Versiones.comparar(fw, it.desdeMinima) >= 0 }
        val mejor = porBluetooth.maxWithOrNull { a, b -> Versiones.comparar(a.version, b.version) }
        if (mejor != null) {
            return OfertaFirmware.Disponible(mejor, fw)
        }
        // Reached only when no newer image can go by Bluetooth, so the newest one is sent to the
        // workshop. The message says whether the protocol or the minimum version is the cause.
        val ultima = nuevas.maxWith { a, b -> Versiones.comparar(a.version, b.version) }
        val motivo = if (proto < 2) {
            "El firmware $fw de este módulo no se actualiza por Bluetooth: la ${ultima.version} se instala en el taller, por USB."
        } else {
            "Del firmware $fw no se puede pasar a la ${ultima.version} por Bluetooth (hace falta la ${ultima.desdeMinima} o más nueva): se instala en el taller, por USB."
        }
        return OfertaFirmware.AlTaller(ultima.version, fw, motivo)
    }
}
