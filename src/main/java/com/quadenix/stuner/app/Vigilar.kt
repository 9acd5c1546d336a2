package com.quadenix.stuner.app

import androidx.compose.runtime.snapshotFlow
import com.quadenix.stuner.app.pantallas.abrirRespaldo
import com.quadenix.stuner.avisos.AvisosMotor
import com.quadenix.stuner.avisos.DatoMotor
import com.quadenix.stuner.avisos.LecturaMotor
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.avisos.VigiaMotor
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.PlanReconexion
import com.quadenix.stuner.modulo.OfertaFirmware
import com.quadenix.stuner.vehiculos.OrigenRespaldo
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/*
 * Los vigías que arranca [EstadoApp.iniciarTareas]: cada uno sigue una parte del estado mientras
 * viva el alcance de la app.
 */

/** Los nombres de la curva de calentamiento (WUE) en el .ini: la curva, sus valores, su eje y el objetivo en frío. */
class CurvasWue(val nombre: String, val clave: String, val canal: String, val objetivo: String)

/**
 * La curva WUE de la definición: la que nombra `wueAnalyzeMap`, con sus valores (la primera
 * línea) y su eje de temperaturas; sin definición, los nombres de Speeduino.
 */
fun EstadoApp.curvasWue(): CurvasWue {
    val definicion = sesion.definicion
    val nombre = definicion?.analisisWue?.mapa?.firstOrNull() ?: "warmup_curve"
    val curva = definicion?.curvas?.get(nombre)
    return CurvasWue(nombre, curva?.binesY?.firstOrNull() ?: "wueRates", curva?.binesX ?: "wueBins", "wueAFR")
}

/** Un .msq que espera a la ECU: su ruta y la firma del INI con que se lee. */
class ArchivoPendiente(val uri: String, val iniId: String)

/** Con un archivo esperando, conecta y lo abre en la ECU ([VigilarPicosCollector] 5). */
internal suspend fun EstadoApp.abrirSinEcu() =
    snapshotFlow { archivoPendiente != null }.collect(VigilarPicosCollector(this, 5))

/** La sesión pasa a leer con el INI de firma [firma] y las unidades elegidas, si la biblioteca lo tiene. */
internal suspend fun EstadoApp.seleccionarIni(firma: String) {
    biblioteca.paraEnFondo(firma, ajustesIni())?.let { sesion.cambiarDefinicion(it) }
}

/** Conecta el equipo de la sesión (o el último módulo comprobado) y dice si quedó conectada. */
internal suspend fun EstadoApp.conectar(): Boolean {
    if (sesion.conectada) return true
    val e = equipo ?: ultimoModulo() ?: return false
    prepararConexion(e)
    return abrirYConectar(e, false, 15_000L) == ResultadoIntento.CONECTADA
}

/** Abre el .msq de [ruta] frente a la ECU conectada, como un respaldo: qué cambia y cargarlo. */
internal suspend fun EstadoApp.abrirArchivo(ruta: String) {
    val leido = plataforma.leer(ruta)?.let { leerMsq(it) }
    if (leido == null) avisar("No se pudo leer el mapa", null)
    else abrirRespaldo(this, ruta.substringAfterLast('/'), leido.memoria, ruta, leido)
}

/** Revalida la cuenta y relee sus módulos (al arrancar y antes de emparejar por cuenta). */
suspend fun EstadoApp.permisoPremium() {
    PermisoPremium(this).actualizarCuenta()
    PermisoPremium(this).actualizarModulos()
}

/** Avisa una vez por equipo y versión cuando hay firmware nuevo para el módulo conectado. */
internal fun EstadoApp.avisarFirmwareModulo(equipo: Equipo) {
    val oferta = ofertaModulo(equipo) as? OfertaFirmware.Disponible ?: return
    val llave = equipo.id + "@" + oferta.fw.version
    if (!firmwareAvisado.add(llave)) return
    avisar("Hay firmware ${oferta.fw.version} para ${equipo.nombre}: actualízalo desde su hoja en Conectar.", NivelAviso.INFORMACION)
}

/** Los mínimos y máximos de los canales del tablero que siguen picos ([VigilarPicosCollector] 0). */
internal suspend fun EstadoApp.vigilarPicos() {
    sesion.vivo.collect(VigilarPicosCollector(this, 0))
}

/**
 * La conexión: al conectar un módulo de verdad lo recuerda como el último comprobado
 * (`conexion.ultimo`) y quita la tarjeta de conexión perdida; si se cae sin que nadie
 * desconectara, avisa y lanza la reconexión tras la caída.
 */
internal suspend fun EstadoApp.vigilarConexion() {
    var antes: EstadoSesion = sesion.estado.value
    sesion.estado.collect { ahora ->
        val e = equipo
        val real = e != null && e.tipo != TipoEquipo.SIMULADA && e.tipo != TipoEquipo.ARCHIVO
        if (ahora is EstadoSesion.Conectada && antes !is EstadoSesion.Conectada && e != null) {
            // Lo de antes de la caída ya se comparó al conectar: lo que la ECU perdió se avisa.
            previa = null
            if (sesion.conflictos.value.isNotEmpty()) avisarCambiosPerdidos()
            if (real) {
                plataforma.guardarPreferencia("conexion.ultimo", listOf(e.id, e.nombre, e.tipo.name, e.serie ?: e.id).joinToString("\n"))
                if (textoConexionPerdida != null) {
                    textoConexionPerdida = null
                    quitarAviso("conexion")
                }
                if (afinabaAlCaer == e.id) {
                    afinabaAlCaer = null
                    volverAAfinacion(e, true)
                }
            }
        }
        // Desconectada solo llega por desconectar() (a mano): una caída es Fallo.
        val cayo = antes is EstadoSesion.Conectada && ahora is EstadoSesion.Fallo
        if (cayo && real && e != null && trabajoReconexion == null && !reconexionPausada) {
            val texto = (ahora as? EstadoSesion.Fallo)?.mensaje ?: "Se cortó la conexión con ${e.nombre}."
            textoConexionPerdida = texto
            // Lo que quedó sin quemar se compara con lo que tenga la ECU al reconectar.
            previa = sesion.memoriaPrevia()
            if (enAfinacion) afinabaAlCaer = e.id
            setAfinacion(false)
            if (avisosNuevos) {
                avisosAlDesconectar()
                notificar(tarjetaConexionPerdida(texto))
            } else {
                avisar(texto, NivelAviso.ADVERTENCIA)
            }
            val c = condicionesReconexion(e, true)
            if (c.encendida && !c.pausada && c.equipoReal) lanzarReconexion(PlanReconexion.Caso.TRAS_CAIDA, e)
        }
        antes = ahora
    }
}

/** La grabación termina cuando la sesión deja de estar conectada. */
internal suspend fun EstadoApp.vigilarGrabacion() {
    sesion.estado.collect { if (it !is EstadoSesion.Conectada && grabando) detenerGrabacion() }
}

/** Cada conexión nueva a una ECU de verdad deja su respaldo automático (uno por día). */
internal suspend fun EstadoApp.vigilarRespaldos() {
    sesion.estado.map { it is EstadoSesion.Conectada }.distinctUntilChanged().collect { conectada ->
        val tipo = equipo?.tipo
        if (conectada && tipo != TipoEquipo.SIMULADA && tipo != TipoEquipo.ARCHIVO) {
            respaldoAutomatico(OrigenRespaldo.AL_CONECTAR)
        }
    }
}

/** Cada cambio de la cuenta revisa si el módulo conectado quedó bloqueado ([VigilarPicosCollector] 1). */
internal suspend fun EstadoApp.vigilarSalud() {
    cuenta.estado.collect(VigilarPicosCollector(this, 1))
}

/** Al cambiar las unidades, la definición se vuelve a leer con sus ajustes (`#if CELSIUS`, `LAMBDA`...). */
internal suspend fun EstadoApp.vigilarUnidades() {
    snapshotFlow { unidades }.drop(1).collectLatest {
        val definicion = sesion.definicion ?: return@collectLatest
        biblioteca.paraEnFondo(definicion.firma, ajustesIni())?.let { sesion.cambiarDefinicion(it) }
        revisionIni++
    }
}

/** Pasa cada muestra viva por el [VigiaMotor] con la lectura que da [leer]; refresca los avisos si la cola cambió. */
private suspend fun EstadoApp.vigilarMotor(leer: (DatosVivos) -> List<LecturaMotor>) {
    sesion.vivo.collect { dato ->
        if (dato == null || !sesion.conectada) return@collect
        var cambio = false
        for (lectura in leer(dato)) cambio = vigiaMotor.pasar(lectura, dato.instanteMs) || cambio
        if (cambio) refrescarAvisos()
    }
}

/** Lecturas de los [AvisosMotor.DATOS] con [claves], contra los límites de su medidor en el .ini. */
private fun EstadoApp.lecturasDatos(dato: DatosVivos, vararg claves: String): List<LecturaMotor> {
    val definicion = sesion.definicion ?: return emptyList()
    val ecu = sesion.contexto ?: return emptyList()
    return AvisosMotor.DATOS.filter { it.clave in claves }.mapNotNull { d: DatoMotor ->
        // Un dato con interruptor en la ECU (la presión de aceite) solo se vigila si está activo.
        if (d.activo != null && sesion.valor(d.activo).let { it.isNaN() || it == 0.0 }) return@mapNotNull null
        val medidor = definicion.medidores[d.medidor] ?: return@mapNotNull null
        val valor = dato.valorOrDefault(Double.NaN, medidor.canal).takeUnless { it.isNaN() } ?: return@mapNotNull null
        VigiaMotor.leer(
            d, valor, medidor.unidades.valor(ecu),
            medidor.peligroBajo.valor(ecu), medidor.alertaBaja.valor(ecu),
            medidor.alertaAlta.valor(ecu), medidor.peligroAlto.valor(ecu),
        )
    }
}

/** Los bits de la ECU encendidos en la muestra. */
private fun encendidos(dato: DatosVivos, bits: Collection<String>): Set<String> =
    bits.filterTo(HashSet()) { dato.valorOrDefault(0.0, it) != 0.0 }

/** Los cortes de la ECU: los de protección del motor y, si está encendido el aviso, el corte por r.p.m. */
internal suspend fun EstadoApp.vigilarCorteRpm() = vigilarMotor { dato ->
    val cortes = AvisosMotor.CORTES.map { VigiaMotor.leer(it, encendidos(dato, it.bits)) }
    val rpm = if (avisoCorteRpm) {
        val corta = encendidos(dato, BITS_CORTE_RPM).isNotEmpty()
        listOf(LecturaMotor("corteRpm", if (corta) NivelAviso.INFORMACION else null, "La ECU corta por r.p.m.", null, discreto = true))
    } else emptyList()
    cortes + rpm
}

/** Temperatura del motor y del aire. */
internal suspend fun EstadoApp.vigilarTemperatura() = vigilarMotor { lecturasDatos(it, "clt", "iat") }

/** Presión de aceite (si la ECU la tiene activa). */
internal suspend fun EstadoApp.vigilarPresionAceite() = vigilarMotor { lecturasDatos(it, "aceite") }

/** Voltaje de la batería. */
internal suspend fun EstadoApp.vigilarVoltaje() = vigilarMotor { lecturasDatos(it, "bateria") }

/** Mezcla (AFR / lambda). */
internal suspend fun EstadoApp.vigilarMezcla() = vigilarMotor { lecturasDatos(it, "mezcla") }

/** Sensores: la presión del múltiple (MAP). */
internal suspend fun EstadoApp.vigilarSensores() = vigilarMotor { lecturasDatos(it, "map") }

/** Picado: ningún dato de [AvisosMotor] lo describe, así que no hay nada que vigilar. */
internal suspend fun EstadoApp.vigilarPicado() = Unit

/** Errores de la ECU: nada en el código dice qué leer, así que no hay nada que vigilar. */
internal suspend fun EstadoApp.vigilarErroresEcu() = Unit

/** Memoria: nada en el código dice qué vigilar, así que no hace nada. */
internal suspend fun EstadoApp.vigilarMemoria() = Unit
