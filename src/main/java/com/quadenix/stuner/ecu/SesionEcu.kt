package com.quadenix.stuner.ecu

import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.Cadena
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Escalar
import com.quadenix.stuner.ini.FuenteIni
import com.quadenix.stuner.ini.OrigenIni
import com.quadenix.stuner.ini.PaginaIni
import com.quadenix.stuner.ini.Registrador
import com.quadenix.stuner.protocolo.Codigo
import com.quadenix.stuner.protocolo.Enlace
import com.quadenix.stuner.protocolo.EnlaceCerrado
import com.quadenix.stuner.protocolo.ErrorEcu
import com.quadenix.stuner.protocolo.ContinuidadSecl
import com.quadenix.stuner.protocolo.Intercambio
import java.io.ByteArrayOutputStream
import java.util.regex.Pattern
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * La sesión con la ECU, por donde toda pantalla habla con ella: conecta por un [Enlace], lee la
 * firma y toma el INI de [biblioteca] para ella, copia las páginas en [memoria], lee los datos en
 * vivo, escribe valores, quema, deshace y manda comandos.
 *
 * Las operaciones que tocan varias páginas (quemar, deshacer, cargar un mapa) van de una en una.
 */
class SesionEcu(
    val plataforma: PlataformaAndroid,
    val biblioteca: BibliotecaIni,
    val alcance: CoroutineScope,
) {
    var definicion: DefinicionIni? = null
        private set
    var memoria: MemoriaEcu? = null
        private set
    var contexto: ContextoEcu? = null
        private set
    var intercambio: Intercambio? = null
        private set
    var version: String = ""
        private set

    /** Las páginas como se leyeron al conectar. */
    var alConectar: List<ByteArray> = emptyList()
        private set

    /** Las páginas como quedaron en la EEPROM de la ECU (leídas o quemadas). */
    private var quemada: List<ByteArray> = emptyList()

    private val _estado = MutableStateFlow<EstadoSesion>(EstadoSesion.Desconectada)
    val estado: StateFlow<EstadoSesion> = _estado.asStateFlow()
    private val _vivo = MutableStateFlow<DatosVivos?>(null)
    val vivo: StateFlow<DatosVivos?> = _vivo.asStateFlow()
    private val _ritmo = MutableStateFlow(0.0)

    /** Lecturas en vivo por segundo. */
    val ritmo: StateFlow<Double> = _ritmo.asStateFlow()
    private val _pendiente = MutableStateFlow(PendienteDeQuemar.NADA)
    val pendiente: StateFlow<PendienteDeQuemar> = _pendiente.asStateFlow()
    private val _quemando = MutableStateFlow(false)
    val quemando: StateFlow<Boolean> = _quemando.asStateFlow()
    private val _cargando = MutableStateFlow<ProgresoQuemado?>(null)
    val cargando: StateFlow<ProgresoQuemado?> = _cargando.asStateFlow()
    private val _sinQuemar = MutableStateFlow<Set<Int>>(emptySet())

    /** Páginas cambiadas en la RAM de la ECU y aún no quemadas. */
    val sinQuemar: StateFlow<Set<Int>> = _sinQuemar.asStateFlow()
    private val _reinicioPendiente = MutableStateFlow(false)

    /** Se quemó un ajuste que pide apagar y encender la ECU. */
    val reinicioPendiente: StateFlow<Boolean> = _reinicioPendiente.asStateFlow()
    private val _reinicioSinVerse = MutableStateFlow(false)

    /** Con el reinicio pendiente, la ECU volvió a conectar sin haber arrancado de nuevo. */
    val reinicioSinVerse: StateFlow<Boolean> = _reinicioSinVerse.asStateFlow()
    private val _reinicios = MutableStateFlow(0)

    /** Sube cada vez que la ECU arranca de nuevo con un reinicio pendiente (y se quita el pendiente). */
    val reinicios: StateFlow<Int> = _reinicios.asStateFlow()

    /** El último `secl` (los segundos de la ECU, de a un byte) leído y cuándo, para ver si arrancó de nuevo. */
    private var secl = -1
    private var msSecl = 0L
    val _conflictos = MutableStateFlow<Set<String>>(emptySet())
    val conflictos: StateFlow<Set<String>> = _conflictos.asStateFlow()
    private val _revision = MutableStateFlow(0L)

    /** Sube con cada cambio de la memoria. */
    val revision: StateFlow<Long> = _revision.asStateFlow()
    var previaConflictos: Map<String, List<Double>> = emptyMap()
    var cargaAMedias: Map<Int, ByteArray> = emptyMap()

    /** Cambios de la persona, del más viejo al más nuevo, para deshacerlos. */
    val historial = ArrayList<CambioUsuario>()

    /** Generación de la conexión: sube al conectar y al desconectar; lo pedido en otra se descarta. */
    @Volatile
    var conexion: Long = 0L
        private set

    @Volatile
    var conectada: Boolean = false
        private set
    var soloDatos: Boolean = false
        private set
    var motivoDatos: String? = null
        private set

    /** Lecturas en vivo por segundo que se buscan. */
    var objetivoHz: Int = 15
    var mapaSinEcu: Boolean = false

    /** El enlace va por el puerto serie secundario de la ECU: sus ajustes no se tocan. */
    var porPuertoSecundario: Boolean = false

    private val inicio = System.nanoTime()

    /** Milisegundos desde que se creó la sesión. */
    fun ms(): Long = (System.nanoTime() - inicio) / 1_000_000L

    val movimiento = Movimiento { ms() }

    private val cola = Mutex()
    private var tareaVivo: Job? = null
    private var firma: String = ""

    /** El equipo de la conexión (su id), para que lo de antes solo valga con el mismo. */
    private var equipoConectado: String? = null

    // ----------------------------------------------------------------- conexión

    /**
     * Conecta por [enlace]: firma, versión, INI, páginas y datos en vivo. [espera] son ms antes del
     * primer pedido (algunos puertos piden una pausa al abrirse). Devuelve si quedó conectada.
     */
    suspend fun conectar(enlace: Enlace, espera: Long = 0L, previa: MemoriaPrevia? = null, equipo: String? = null): Boolean {
        desconectar()
        val ic = Intercambio(enlace)
        intercambio = ic
        try {
            _estado.value = EstadoSesion.Conectando("Abriendo ${enlace.nombre}")
            if (espera > 0) delay(espera)
            _estado.value = EstadoSesion.Conectando("Leyendo la firma")
            val q = ic.pedir(byteArrayOf('Q'.code.toByte()))
            q.exigir('Q')
            firma = texto(q.datos)
            val s = ic.pedir(byteArrayOf('S'.code.toByte()))
            s.exigir('S')
            version = texto(s.datos)
            val def = definicionPara(firma)
            if (def == null) {
                enlace.cerrar()
                intercambio = null
                _estado.value = EstadoSesion.Fallo(
                    "No hay un INI para la firma «$firma»",
                    "Agrega el INI de esta ECU en Herramientas",
                    firmaDesconocida = firma,
                )
                return false
            }
            val mem = MemoriaEcu(def)
            val ctx = ContextoEcu(def, mem) { _vivo.value }
            for ((i, p) in def.paginas.withIndex()) {
                _estado.value = EstadoSesion.Leyendo(i.toFloat() / def.paginas.size, "Leyendo la página ${p.numero}")
                leerPagina(ic, def, p, mem.bytes(p.numero))
            }
            // Lo de antes solo vale para la misma firma y el mismo equipo.
            val antes = previa?.takeIf { it.firma == firma && (it.equipo == null || it.equipo == equipo) }
            antes?.let { prev ->
                cargaAMedias = @Suppress("UNCHECKED_CAST") (prev.aMedias as Map<Int, ByteArray>)
            }
            val perdidos = perdidosAlReconectar(antes, def, mem)
            val siguen = sinQuemarQueSiguen(antes, mem)
            definicion = def
            memoria = mem
            contexto = ctx
            alConectar = mem.copia()
            quemada = mem.copia()
            historial.clear()
            // Lo que la ECU aún tiene sin quemar sigue pendiente; lo que perdió queda como conflicto.
            _sinQuemar.value = siguen
            _pendiente.value = if (siguen.isEmpty()) PendienteDeQuemar.NADA else PendienteDeQuemar(siguen, emptyList<Any>(), siguen)
            previaConflictos = perdidos
            _conflictos.value = perdidos.keys
            // Con la misma ECU el reinicio sigue pendiente: su primera lectura dice si arrancó de nuevo.
            if (equipo == null || equipo != equipoConectado) {
                _reinicioPendiente.value = false
                _reinicioSinVerse.value = false
            }
            equipoConectado = equipo
            conexion++
            conectada = true
            _revision.value++
            _estado.value = EstadoSesion.Conectada(firma, version, enlace.nombre)
            val gen = conexion
            tareaVivo = alcance.launch { leerVivo(ic, def, ctx, gen) }
            return true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            runCatching { enlace.cerrar() }
            intercambio = null
            _estado.value = EstadoSesion.Fallo(
                e.message ?: "No se pudo conectar",
                "Revisa que la ECU esté encendida y el enlace cerca",
                detalle = e.toString(),
            )
            return false
        }
    }

    /** Corta los datos en vivo, apaga el modo de prueba si quedó encendido y cierra el enlace. */
    suspend fun desconectar() {
        val ic = intercambio ?: run { _estado.value = EstadoSesion.Desconectada; return }
        if (conectada) runCatching { apagarPrueba() }
        conexion++
        conectada = false
        detenerVivo()
        runCatching { ic.enlace.cerrar() }
        intercambio = null
        _vivo.value = null
        _ritmo.value = 0.0
        _estado.value = EstadoSesion.Desconectada
    }

    /** Espera a que terminen las operaciones en curso (quemar, deshacer, cargar). */
    suspend fun esperarOperaciones() {
        cola.withLock { }
    }

    /** Lo que hace falta para retomar tras reconectar: firma, páginas, sin quemar. */
    fun memoriaPrevia(): MemoriaPrevia? {
        val mem = memoria ?: return null
        return MemoriaPrevia(firma, mem.copia(), LinkedHashSet(_sinQuemar.value), equipoConectado, cargaAMedias)
    }

    /** Las páginas de la carga a medias que la ECU aún no tiene como las del mapa. */
    fun paginasAMedias(): Set<Int> {
        val mem = memoria ?: return cargaAMedias.keys
        return cargaAMedias.filter { (n, b) -> mem.paginas.getOrNull(n - 1)?.contentEquals(b) != true }.keys
    }

    /** Cambia el INI de la sesión (p. ej. otras unidades) conservando las páginas leídas. */
    fun cambiarDefinicion(ini: DefinicionIni) {
        val vieja = memoria
        val mem = MemoriaEcu(ini)
        if (vieja != null) {
            for (i in mem.paginas.indices) {
                val b = vieja.paginas.getOrNull(i) ?: continue
                b.copyInto(mem.paginas[i], 0, 0, minOf(b.size, mem.paginas[i].size))
            }
            mem.cargarVariablesPc(vieja.variablesPcCambiadas())
        }
        definicion = ini
        memoria = mem
        contexto = ContextoEcu(ini, mem) { _vivo.value }
        _revision.value++
    }

    // ----------------------------------------------------------------- lectura

    /** Valor en unidades de una constante o de un canal en vivo; NaN si no se conoce. */
    fun valor(nombre: String): Double {
        val def = definicion ?: return Double.NaN
        val mem = memoria ?: return Double.NaN
        val ctx = contexto ?: return Double.NaN
        val c = def.constante(nombre)
        if (c != null && c !is Cadena) return mem.valor(c, 0, ctx)
        return _vivo.value?.valores?.get(nombre) ?: Double.NaN
    }

    /** Valores en unidades de un arreglo (o el de un escalar); vacío si no existe. */
    fun valores(nombre: String): DoubleArray {
        val def = definicion ?: return DoubleArray(0)
        val mem = memoria ?: return DoubleArray(0)
        val ctx = contexto ?: return DoubleArray(0)
        return when (val c = def.constante(nombre)) {
            is Arreglo -> mem.valores(c, ctx)
            is Escalar, is Bits -> doubleArrayOf(mem.valor(c, 0, ctx))
            else -> DoubleArray(0)
        }
    }

    /** Las páginas como están en la EEPROM de la ECU. */
    fun memoriaQuemada(): MemoriaEcu? {
        val def = definicion ?: return null
        val mem = MemoriaEcu(def)
        quemada.forEachIndexed { i, b -> if (i < mem.paginas.size) b.copyInto(mem.paginas[i]) }
        return mem
    }

    /** ¿Está la ECU en modo de prueba? */
    fun pruebaActiva(vivos: DatosVivos?, compatible: Boolean): Boolean =
        compatible && vivos?.bandera("testactive") == true

    // ----------------------------------------------------------------- escritura

    /** Escribe un valor en la ECU (y lo quema si [quemar]); `true` si quedó hecho o sin cambio. */
    suspend fun escribir(nombre: String, indice: Int, valor: Double, quemar: Boolean, conexion: Long): Boolean {
        // Quien escribe así no pregunta: el cambio va como confirmado.
        val r = fijar(nombre, indice, valor, conexion, true)
        if (r is ResultadoCambio.Error || r is ResultadoCambio.Bloqueado) return false
        if (quemar && this.quemar(conexion) is ResultadoCambio.Error) return false
        return true
    }

    /** Escribe varios valores de una constante (nombre de celda → valor); `true` si todos pasaron. */
    suspend fun escribirVarios(nombre: String, valores: LinkedHashMap<String, Double>, conexion: Long): Boolean {
        val r = fijarVarios(nombre, valores, false, conexion)
        return r !is ResultadoCambio.Error && r !is ResultadoCambio.Bloqueado
    }

    /**
     * Fija varias celdas de [nombre]: las claves son el índice de cada celda. [confirmado]: la
     * persona ya confirmó un cambio que pide reiniciar la ECU.
     */
    suspend fun fijarVarios(nombre: String, valores: LinkedHashMap<String, Double>, confirmado: Boolean, conexion: Long): ResultadoCambio {
        var hecho = false
        for ((celda, v) in valores) {
            val indice = celda.toIntOrNull() ?: return ResultadoCambio.Error("Celda «$celda» de $nombre no válida")
            when (val r = fijar(nombre, indice, v, conexion, confirmado)) {
                ResultadoCambio.Hecho -> hecho = true
                ResultadoCambio.SinCambio -> {}
                else -> return r
            }
        }
        return if (hecho) ResultadoCambio.Hecho else ResultadoCambio.SinCambio
    }

    /**
     * Fija el valor [valor] (en unidades; el índice de opción para `bits`) en la celda [indice] de
     * [nombre], en la RAM de la ECU. Lo que cae fuera de los límites del INI se rechaza. Un ajuste
     * que pide reiniciar la ECU (`requiresPowerCycle`) queda bloqueado, a confirmar, si no viene
     * [confirmado].
     */
    suspend fun fijar(nombre: String, indice: Int, valor: Double, conexion: Long, confirmado: Boolean = false): ResultadoCambio {
        if (conexion != this.conexion) return ResultadoCambio.Error("La conexión cambió: el cambio no se mandó")
        val def = definicion ?: return ResultadoCambio.Error("No hay ECU conectada")
        val mem = memoria ?: return ResultadoCambio.Error("No hay ECU conectada")
        val ctx = contexto ?: return ResultadoCambio.Error("No hay ECU conectada")
        val c = def.constante(nombre) ?: return ResultadoCambio.Error("El INI no tiene «$nombre»")
        if (porPuertoSecundario && nombre in SesionKt.AJUSTES_DEL_PUERTO_BT) {
            return ResultadoCambio.Bloqueado(
                Bloqueo("«$nombre» es el ajuste del puerto por donde está conectada la app", false))
        }
        if (valor.isNaN() || valor.isInfinite()) return ResultadoCambio.Error("Valor no válido para «$nombre»")
        when (c) {
            is Bits -> if (valor.toInt() !in 0 until (1 shl c.ancho)) {
                return ResultadoCambio.Error("«$nombre» no tiene la opción ${valor.toInt()}")
            }
            is Escalar, is Arreglo -> {
                val (lo, hi) = Ejes.limites(c, ctx)
                if (valor < lo || valor > hi) {
                    return ResultadoCambio.Error(
                        "${Ejes.formatear(valor, 3).trimEnd('0').trimEnd('.')} está fuera de los límites de «$nombre» " +
                            "(${Ejes.formatear(lo, 3).trimEnd('0').trimEnd('.')} a ${Ejes.formatear(hi, 3).trimEnd('0').trimEnd('.')})")
                }
                if (c is Arreglo && indice !in 0 until c.cantidad) {
                    return ResultadoCambio.Error("«$nombre» no tiene la celda $indice")
                }
            }
            is Cadena -> return ResultadoCambio.Error("«$nombre» es un texto")
        }
        if (!confirmado && c.enEcu && nombre in def.reinicioRequerido && mem.valor(c, indice, ctx) != valor) {
            return ResultadoCambio.Bloqueado(
                Bloqueo("Cambiar «$nombre» pide apagar y encender la ECU para que valga.", true))
        }
        if (!c.enEcu) {
            mem.fijarValor(c, indice, valor, ctx, false)
            ctx.invalidar()
            _revision.value++
            return ResultadoCambio.Hecho
        }
        val pagina = mem.bytes(c.pagina)
        val antes = pagina.copyOf()
        val cambio = mem.fijarValor(c, indice, valor, ctx, false) ?: return ResultadoCambio.SinCambio
        ctx.invalidar()
        return try {
            mandar(def, c.pagina, cambio.inicio, cambio.fin)
            historial.add(CambioUsuario(c.pagina, cambio.inicio, antes.copyOfRange(cambio.inicio, cambio.fin)))
            marcarSinQuemar(c.pagina)
            ResultadoCambio.Hecho
        } catch (e: ErrorEcu) {
            // La ECU no lo tomó: la copia vuelve a como estaba.
            antes.copyInto(pagina)
            ctx.invalidar()
            ResultadoCambio.Error(e.message ?: "La ECU no tomó el cambio")
        }
    }

    /** Manda un comando de `[ControllerCommands]` del INI, p. ej. "cmdStopTestMode". */
    suspend fun comando(nombre: String): ResultadoCambio? {
        val def = definicion ?: return ResultadoCambio.Error("No hay ECU conectada")
        val ic = intercambio ?: return ResultadoCambio.Error("No hay ECU conectada")
        val plantilla = def.comandosControlador[nombre]
            ?: return ResultadoCambio.Error("El INI no tiene el comando «$nombre»")
        return try {
            val bs = armar(def, plantilla, null, 0, 0, null)
            ic.pedir(bs).exigir(bs[0].toInt().toChar())
            ResultadoCambio.Hecho
        } catch (e: ErrorEcu) {
            ResultadoCambio.Error(e.message ?: "La ECU no tomó el comando «$nombre»")
        }
    }

    /** Manda un comando de un registrador del INI (su inicio o su fin), p. ej. "H". */
    suspend fun mandarRegistrador(comando: String?): ResultadoCambio {
        val def = definicion ?: return ResultadoCambio.Error("No hay ECU conectada")
        val ic = intercambio ?: return ResultadoCambio.Error("No hay ECU conectada")
        if (comando.isNullOrEmpty()) return ResultadoCambio.SinCambio
        return try {
            val bs = armar(def, comando, null, 0, 0, null)
            ic.pedir(bs).exigir(bs[0].toInt().toChar())
            ResultadoCambio.Hecho
        } catch (e: ErrorEcu) {
            ResultadoCambio.Error(e.message ?: "La ECU no tomó el comando «$comando»")
        }
    }

    /** ¿Tiene el [registrador] datos listos? Lo dice su condición `dataReadyCondition`. */
    fun registradorListo(registrador: Registrador?): Boolean {
        val ctx = contexto ?: return false
        if (registrador == null) return false
        return ctx.cumple(registrador.listo)
    }

    /** Lee los datos del [registrador] y los reparte en sus registros según sus campos. */
    suspend fun leerRegistrador(registrador: Registrador?): LecturaRegistrador? {
        val def = definicion ?: return null
        val ic = intercambio ?: throw EnlaceCerrado()
        val plantilla = registrador?.lectura ?: return null
        val bs = armar(def, plantilla, null, 0, 0, null)
        val r = ic.pedir(bs, longitudEsperada = registrador.largoDatos + 1)
        r.exigir(bs[0].toInt().toChar())
        val datos = r.datos
        val largo = registrador.bytesPorRegistro.coerceAtLeast(1)
        val registros = (0 until datos.size / largo).map { datos.copyOfRange(it * largo, (it + 1) * largo) }
        fun campo(reg: ByteArray, nombre: String): Double? {
            val c = registrador.campos.firstOrNull { it.nombre == nombre } ?: return null
            return campoRegistro(reg, c.bitInicial, c.bits) * c.escala
        }
        if (registrador.tipo == "composite") {
            val eventos = registros.map { reg ->
                EventoTrigger(
                    campo(reg, "time") ?: 0.0,
                    (campo(reg, "priLevel") ?: 0.0) != 0.0,
                    (campo(reg, "secLevel") ?: 0.0) != 0.0,
                    (campo(reg, "thirdLevel") ?: 0.0) != 0.0,
                    (campo(reg, "trigger") ?: 0.0) != 0.0,
                )
            }
            return LecturaRegistrador(emptyList(), eventos)
        }
        val c = registrador.campos.firstOrNull() ?: return LecturaRegistrador(emptyList(), emptyList())
        val dientes = registros.map { (campoRegistro(it, c.bitInicial, c.bits) * c.escala).toLong() }
        return LecturaRegistrador(dientes, emptyList())
    }

    /** Apaga el modo de prueba si los datos en vivo dicen que está encendido. */
    suspend fun apagarPrueba(): ResultadoCambio? {
        if (_vivo.value?.bandera("testactive") != true) return null
        return comando("cmdStopTestMode")
    }

    /**
     * Carga en la ECU una tabla de calibración de sensores (0 y 1 termistores, 2 AFR) con el
     * comando `t`: destino, desplazamiento y largo van en big-endian.
     */
    suspend fun calibrar(tabla: Int, datos: ByteArray): ResultadoCambio {
        val ic = intercambio ?: return ResultadoCambio.Error("No hay ECU conectada")
        return cola.withLock {
            try {
                val trozo = if (tabla == 2) 256 else datos.size
                var desde = 0
                while (desde < datos.size) {
                    val n = minOf(trozo, datos.size - desde)
                    val bs = byteArrayOf('t'.code.toByte(), 0, tabla.toByte(),
                        (desde ushr 8).toByte(), desde.toByte(), (n ushr 8).toByte(), n.toByte()) +
                        datos.copyOfRange(desde, desde + n)
                    ic.pedir(bs).exigir('t')
                    desde += n
                }
                ResultadoCambio.Hecho
            } catch (e: ErrorEcu) {
                ResultadoCambio.Error(e.message ?: "La ECU no tomó la calibración")
            }
        }
    }

    // ----------------------------------------------------------------- quemar y deshacer

    /** Quema en la EEPROM las páginas cambiadas. SinCambio si no había nada que quemar. */
    suspend fun quemar(alanzar: Long): ResultadoCambio {
        if (alanzar != conexion) return ResultadoCambio.Error("La conexión cambió: no se quemó")
        return cola.withLock { quemarSinCola() }
    }

    /** Deshace el último cambio de la persona. SinCambio si no hay nada que deshacer. */
    suspend fun deshacer(generacion: Long): ResultadoCambio {
        if (generacion != conexion) return ResultadoCambio.Error("La conexión cambió: no se deshizo")
        return cola.withLock { deshacerSinCola() }
    }

    /**
     * Carga el mapa [mapa] en la ECU, salvo las constantes de [conservar], y lo quema. [antes]
     * corre ya con la cola tomada (p. ej. un respaldo).
     */
    suspend fun cargarMapa(
        mapa: MemoriaEcu,
        conservar: Set<String>,
        generacion: Long,
        antes: (suspend () -> Unit)? = null,
    ): ResultadoCambio? = enCarga(generacion) {
        antes?.invoke()
        val cambio = cargarRespaldoSinCola(mapa, conservar)
        if (cambio is ResultadoCambio.Error || cambio is ResultadoCambio.Bloqueado) {
            cambio
        } else {
            val quemado = quemarSinCola()
            // Un quemado sin cambios cuenta como hecho tras cargar el respaldo
            if (quemado == ResultadoCambio.SinCambio) ResultadoCambio.Hecho else quemado
        }
    }

    /** Corre [bloque] con la cola tomada, si la conexión sigue siendo [generacion]. */
    suspend fun <T> enCarga(generacion: Long, bloque: suspend () -> T): T? = cola.withLock {
        if (generacion != conexion) return@withLock null
        _cargando.value = ProgresoQuemado(0f, "Cargando")
        try {
            bloque()
        } finally {
            _cargando.value = null
        }
    }

    /** Copia [mapa] a la RAM de la ECU (salvo [conservar]) y manda los bytes que cambian. */
    suspend fun cargarRespaldoSinCola(mapa: MemoriaEcu, conservar: Set<String>): ResultadoCambio? {
        val def = definicion ?: return ResultadoCambio.Error("No hay ECU conectada")
        val mem = memoria ?: return ResultadoCambio.Error("No hay ECU conectada")
        val antes = mem.copia()
        for (c in def.constantes.values) {
            if (!c.enEcu || c.nombre in conservar || !c.guardarEnMsq) continue
            if (porPuertoSecundario && c.nombre in SesionKt.AJUSTES_DEL_PUERTO_BT) continue
            val origen = mapa.paginas.getOrNull(c.pagina - 1) ?: continue
            val destino = mem.bytes(c.pagina)
            val fin = minOf(c.posicion + c.tamano, origen.size, destino.size)
            if (c.posicion < fin) origen.copyInto(destino, c.posicion, c.posicion, fin)
        }
        mem.cargarVariablesPc(mapa.variablesPcCambiadas())
        contexto?.invalidar()
        var hubo = false
        // Las páginas que cambian quedan como carga a medias hasta que la ECU las tenga todas.
        cargaAMedias = def.paginas.filter { !antes[it.numero - 1].contentEquals(mem.bytes(it.numero)) }
            .associate { it.numero to mem.bytes(it.numero).copyOf() }
        try {
            for (p in def.paginas) {
                val a = antes[p.numero - 1]
                val b = mem.bytes(p.numero)
                var i = 0
                while (i < b.size) {
                    if (a[i] == b[i]) { i++; continue }
                    var j = i
                    while (j < b.size && a[j] != b[j]) j++
                    mandar(def, p.numero, i, j)
                    marcarSinQuemar(p.numero)
                    hubo = true
                    i = j
                }
            }
        } catch (e: ErrorEcu) {
            return ResultadoCambio.Error(e.message ?: "La ECU no tomó el mapa")
        }
        cargaAMedias = emptyMap()
        historial.clear()
        return if (hubo) ResultadoCambio.Hecho else ResultadoCambio.SinCambio
    }

    /** Quema las páginas sin quemar, una por una, y espera a que la ECU termine de grabar. */
    suspend fun quemarSinCola(): ResultadoCambio {
        val def = definicion ?: return ResultadoCambio.Error("No hay ECU conectada")
        val mem = memoria ?: return ResultadoCambio.Error("No hay ECU conectada")
        val ic = intercambio ?: return ResultadoCambio.Error("No hay ECU conectada")
        val paginas = _sinQuemar.value.sorted()
        if (paginas.isEmpty()) return ResultadoCambio.SinCambio
        _quemando.value = true
        try {
            for (n in paginas) {
                val p = def.pagina(n)
                val desde = _vivo.value?.numero ?: -1L
                val bs = armar(def, p.quemado, p, 0, 0, null)
                ic.pedir(bs).exigir(bs[0].toInt().toChar(), Codigo.OK, Codigo.QUEMADO)
                esperarEeprom(desde, 3000L)
                val viejas = quemada.getOrNull(n - 1)
                val nuevas = mem.bytes(n).copyOf()
                if (viejas != null && def.reinicioRequerido.any { nombre ->
                        val c = def.constantes[nombre]
                        c != null && c.pagina == n &&
                            (c.posicion until c.posicion + c.tamano).any { it < nuevas.size && viejas[it] != nuevas[it] }
                    }) {
                    _reinicioPendiente.value = true
                }
                quemada = quemada.toMutableList().also { if (n - 1 < it.size) it[n - 1] = nuevas }
                _sinQuemar.value = _sinQuemar.value - n
            }
            _pendiente.value = PendienteDeQuemar.NADA
            return ResultadoCambio.Hecho
        } catch (e: ErrorEcu) {
            return ResultadoCambio.Error(e.message ?: "No se pudo quemar")
        } finally {
            _quemando.value = false
        }
    }

    /**
     * Espera a que la ECU termine de grabar la EEPROM: una lectura en vivo posterior a [desde] sin
     * `burnPending`, o [ms] milisegundos. Sin datos en vivo, no espera.
     */
    suspend fun esperarEeprom(desde: Long?, ms: Long) {
        if (tareaVivo?.isActive != true || desde == null) return
        val gen = conexion
        val listo = predicadoQuemarSinCola(this, gen, desde)
        withTimeoutOrNull(ms) { _vivo.first { listo(it) } }
        if (gen != conexion) throw EnlaceCerrado()
    }

    /** Vuelve el último cambio de la persona a sus bytes de antes, en la copia y en la ECU. */
    suspend fun deshacerSinCola(): ResultadoCambio {
        val def = definicion ?: return ResultadoCambio.Error("No hay ECU conectada")
        val mem = memoria ?: return ResultadoCambio.Error("No hay ECU conectada")
        val cambio = historial.lastOrNull() ?: return ResultadoCambio.SinCambio
        val pagina = mem.bytes(cambio.pagina)
        val ahora = pagina.copyOfRange(cambio.inicio, cambio.inicio + cambio.antes.size)
        cambio.antes.copyInto(pagina, cambio.inicio)
        contexto?.invalidar()
        return try {
            mandar(def, cambio.pagina, cambio.inicio, cambio.inicio + cambio.antes.size)
            historial.removeAt(historial.size - 1)
            marcarSinQuemar(cambio.pagina)
            ResultadoCambio.Hecho
        } catch (e: ErrorEcu) {
            ahora.copyInto(pagina, cambio.inicio)
            contexto?.invalidar()
            ResultadoCambio.Error(e.message ?: "No se pudo deshacer")
        }
    }

    /** Vuelve la ECU simulada a como arrancó: el motor de nuevo en marcha (comando `U`). */
    suspend fun reiniciarDemostracion() {
        val ic = intercambio ?: return
        runCatching { ic.pedir(byteArrayOf('U'.code.toByte())).exigir('U') }
    }

    // ----------------------------------------------------------------- por dentro

    /** Detiene la lectura de datos en vivo. */
    suspend fun detenerVivo() {
        val t = tareaVivo ?: return
        tareaVivo = null
        t.cancel()
        t.join()
    }

    private fun marcarSinQuemar(pagina: Int) {
        _sinQuemar.value = _sinQuemar.value + pagina
        _pendiente.value = PendienteDeQuemar(_sinQuemar.value, emptyList<Any>(), _sinQuemar.value)
        _revision.value++
    }

    /**
     * Con un reinicio pendiente, un `secl` que no sigue al anterior es la ECU que arrancó de nuevo:
     * se quita el pendiente y suben los [reinicios]. Si la [primera] lectura de una conexión lo
     * sigue, la ECU no se apagó ([reinicioSinVerse]).
     */
    private fun revisarArranque(contador: Int, ahora: Long, primera: Boolean) {
        if (_reinicioPendiente.value && secl >= 0) {
            if (!ContinuidadSecl.seguido(contador, secl, ahora - msSecl)) {
                _reinicioPendiente.value = false
                _reinicioSinVerse.value = false
                _reinicios.value++
            } else if (primera && ahora - msSecl <= 200_000L) {
                _reinicioSinVerse.value = true
            }
        }
        secl = contador
        msSecl = ahora
    }

    /** Lee los datos en vivo mientras dure la conexión [gen], a [objetivoHz] lecturas por segundo. */
    private suspend fun leerVivo(ic: Intercambio, def: DefinicionIni, ctx: ContextoEcu, gen: Long) {
        if (def.comandoVivo.isEmpty() || def.tamanoVivo <= 0) return
        var numero = 0L
        var ultimo = ms()
        while (conexion == gen) {
            try {
                val bs = armar(def, def.comandoVivo, null, 0, def.tamanoVivo, null)
                val r = ic.pedir(bs, longitudEsperada = def.tamanoVivo + 1)
                r.exigir(bs[0].toInt().toChar())
                val ahora = ms()
                val datos = DatosVivos.de(def, r.datos, ++numero, ahora, ctx)
                if (conexion != gen) break
                _vivo.value = datos
                ctx.invalidar()
                val dt = (ahora - ultimo).coerceAtLeast(1L)
                _ritmo.value = if (_ritmo.value == 0.0) 1000.0 / dt else _ritmo.value * 0.9 + 100.0 / dt
                ultimo = ahora
                datos.valores["vss"]?.let { movimiento.vss(it) }
                datos.valores["secl"]?.let { revisarArranque(it.toInt(), ahora, numero == 1L) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: EnlaceCerrado) {
                if (conexion == gen) {
                    conectada = false
                    conexion++
                    _estado.value = EstadoSesion.Fallo(e.message ?: "Se perdió la conexión", "Vuelve a conectar")
                }
                return
            } catch (e: ErrorEcu) {
                // Una lectura perdida no corta la conexión: se vuelve a pedir.
            }
            delay((1000L / objetivoHz.coerceIn(1, 100)).coerceAtLeast(1L))
        }
    }

    /** El INI para [firma]: de la biblioteca o, si no lo tiene, de los incluidos en la app. */
    private suspend fun definicionPara(firma: String): DefinicionIni? {
        biblioteca.paraEnFondo(firma, biblioteca.ajustes())?.let { return it }
        for (nombre in plataforma.inisIncluidos()) {
            val texto = plataforma.leerIni(nombre) ?: continue
            val m = Pattern.compile("(?m)^\\s*signature\\s*=\\s*\"([^\"]*)\"").matcher(texto)
            if (m.find() && m.group(1)?.trim() == firma.trim()) {
                biblioteca.agregar(FuenteIni(firma.trim(), OrigenIni.INCLUIDO, nombre) { plataforma.leerIni(nombre) })
                return biblioteca.paraEnFondo(firma, biblioteca.ajustes())
            }
        }
        return null
    }

    /** Lee la página [p] en trozos de a lo sumo `bloqueMaximo` bytes. */
    private suspend fun leerPagina(ic: Intercambio, def: DefinicionIni, p: PaginaIni, destino: ByteArray) {
        var desde = 0
        val tope = def.bloqueMaximo.coerceAtLeast(1)
        while (desde < p.tamano) {
            val n = minOf(tope, p.tamano - desde)
            val bs = armar(def, p.lectura, p, desde, n, null)
            val r = ic.pedir(bs, def.esperaLecturaMs.toLong(), longitudEsperada = n + 1)
            r.exigir(bs[0].toInt().toChar())
            r.datos.copyInto(destino, desde, 0, minOf(n, r.datos.size))
            desde += n
        }
    }

    /** Manda a la RAM de la ECU los bytes [desde]..[hasta] de la página [pagina], en trozos. */
    private suspend fun mandar(def: DefinicionIni, pagina: Int, desde: Int, hasta: Int) {
        val ic = intercambio ?: throw EnlaceCerrado()
        val p = def.pagina(pagina)
        val b = memoria?.bytes(pagina) ?: throw EnlaceCerrado()
        var i = desde
        val tope = def.bloqueMaximo.coerceAtLeast(1)
        while (i < hasta) {
            val n = minOf(tope, hasta - i)
            val bs = armar(def, p.escritura, p, i, n, b.copyOfRange(i, i + n))
            ic.pedir(bs).exigir(bs[0].toInt().toChar())
            i += n
        }
    }

    companion object {
        /** Identificador CAN de la ECU, 0 para la que está en el cable. */
        private const val CAN_ID: Byte = 0

        /**
         * Arma un comando desde su plantilla del INI: `\$tsCanId` es el identificador CAN, `\xNN`
         * un byte, `%2i` el identificador de la página, `%2o` el desplazamiento, `%2c` la cantidad
         * y `%v` los datos; el resto va tal cual.
         */
        @JvmStatic
        fun armar(def: DefinicionIni, plantilla: String, pagina: PaginaIni?, desplazamiento: Int, cantidad: Int, datos: ByteArray?): ByteArray {
            val out = ByteArrayOutputStream()
            fun numero(v: Int, largo: Int) {
                for (k in 0 until largo) {
                    val corrimiento = 8 * if (def.littleEndian) k else largo - 1 - k
                    out.write(v ushr corrimiento)
                }
            }
            var i = 0
            while (i < plantilla.length) {
                val ch = plantilla[i]
                when {
                    plantilla.startsWith("\\\$tsCanId", i) -> { out.write(CAN_ID.toInt()); i += 9 }
                    plantilla.startsWith("\$tsCanId", i) -> { out.write(CAN_ID.toInt()); i += 8 }
                    ch == '\\' && i + 1 < plantilla.length && plantilla[i + 1] == 'x' && i + 3 < plantilla.length -> {
                        out.write(plantilla.substring(i + 2, i + 4).toInt(16)); i += 4
                    }
                    ch == '\\' && i + 1 < plantilla.length -> { out.write(plantilla[i + 1].code); i += 2 }
                    ch == '%' && i + 1 < plantilla.length -> {
                        var j = i + 1
                        while (j < plantilla.length && plantilla[j].isDigit()) j++
                        val largo = plantilla.substring(i + 1, j).toIntOrNull() ?: 1
                        when (plantilla.getOrNull(j)) {
                            'i' -> out.write(armar(def, pagina?.identificador.orEmpty(), null, 0, 0, null))
                            'o' -> numero(desplazamiento, largo)
                            'c' -> numero(cantidad, largo)
                            'v' -> datos?.let { out.write(it) }
                            else -> out.write('%'.code)
                        }
                        i = if (j < plantilla.length) j + 1 else j
                    }
                    else -> { out.write(ch.code); i++ }
                }
            }
            return out.toByteArray()
        }

        /**
         * Valor sin signo de [bits] bits desde el bit [desde] de un registro: los campos de bytes
         * enteros van con el byte alto primero; los demás son bits sueltos dentro de un byte.
         */
        private fun campoRegistro(reg: ByteArray, desde: Int, bits: Int): Double {
            if (desde % 8 == 0 && bits % 8 == 0) {
                var v = 0L
                for (k in 0 until bits / 8) v = (v shl 8) or ((reg.getOrNull(desde / 8 + k)?.toLong() ?: 0L) and 0xFF)
                return v.toDouble()
            }
            val b = (reg.getOrNull(desde / 8)?.toInt() ?: 0) and 0xFF
            return ((b ushr (desde % 8)) and ((1 shl bits) - 1)).toDouble()
        }

        /** Texto de la ECU: UTF-8, sin ceros ni espacios a los lados. */
        private fun texto(b: ByteArray): String = b.decodeToString().trim { it <= ' ' }
    }
}
