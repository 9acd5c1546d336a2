package com.quadenix.stuner.modulo

import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.cuenta.AlmacenCifrado
import com.quadenix.stuner.cuenta.Cuenta
import com.quadenix.stuner.cuenta.RegaloPremium
import com.quadenix.stuner.cuenta.sitioConfigurado
import com.quadenix.stuner.datos.ClienteHttp
import com.quadenix.stuner.datos.Json
import com.quadenix.stuner.datos.PeticionHttp
import com.quadenix.stuner.datos.RespuestaHttp
import com.quadenix.stuner.datos.SinConexion
import com.quadenix.stuner.datos.httpDelSistema
import com.quadenix.stuner.ecu.Ejes
import java.util.Base64

/**
 * La activación de los módulos con la cuenta: lo que se guarda de cada módulo (comprobante,
 * espera, pedido), los módulos de la cuenta en el sitio y la activación misma (reto del sitio,
 * firma del módulo por ACTIVAR, comprobante del sitio).
 */
class ActivacionModulo(
    val cuenta: Cuenta,
    val guardado: AlmacenCifrado,
    private val base: String?,
    private val http: ClienteHttp,
    private val ahora: () -> Long = System::currentTimeMillis,
) {

    constructor(plataforma: PlataformaAndroid, cuenta: Cuenta) : this(
        cuenta, AlmacenCifrado.de(plataforma.contexto), sitioConfigurado(), httpDelSistema(),
    )

    constructor(plataforma: PlataformaAndroid) : this(plataforma, Cuenta(plataforma.contexto))

    /** Las series de los módulos que la app conoce, en el orden en que los vio. */
    fun series(): List<String> =
        guardado.leer(SERIES)?.split(',')?.filter { it.isNotEmpty() }.orEmpty()

    /** Anota [serie] entre los módulos conocidos (y cuándo se vio por primera vez). */
    fun recordar(serie: String) {
        if (serie in series()) return
        guardado.escribir(SERIES, (series() + serie).joinToString(","))
        guardado.escribir(clave(serie, "visto"), ahora().toString())
    }

    /** El comprobante guardado de [serie]; null si no lo hay o no se puede leer. */
    fun comprobante(serie: String): ComprobanteModulo? {
        val texto = guardado.leer(clave(serie, "comprobante")) ?: return null
        val c = texto.split('.').getOrNull(1)?.let { Ejes.decodificar(it) }
            ?.let { Json.leerONulo(it.decodeToString()) } as? Json.Objeto ?: return null
        return ComprobanteModulo(
            cuenta = c["sub"]?.texto ?: return null,
            serie = c["serie"]?.texto ?: serie,
            modelo = c["modelo"]?.texto,
            pedido = c["pedido"]?.texto,
            activadoMs = c["activadoMs"]?.numero?.toLong() ?: return null,
            emitidoMs = c["emitidoMs"]?.numero?.toLong() ?: return null,
            validoHastaMs = c["validoHastaMs"]?.numero?.toLong() ?: return null,
        )
    }

    /**
     * Activado si hay comprobante; si no, cuántos días de gracia le quedan según la política del
     * permiso (null sin política) y el último motivo anotado.
     */
    fun estado(serie: String): EstadoActivacion {
        comprobante(serie)?.let {
            return EstadoActivacion.Activado(
                it.activadoMs,
                guardado.leer(clave(serie, "garantia"))?.toLongOrNull(),
                it.pedido == null,
            )
        }
        val gracia = cuenta.permiso?.politicaModulo?.graciaDias
        val visto = guardado.leer(clave(serie, "visto"))?.toLongOrNull()
        val quedan = if (gracia == null) null else {
            val pasados = if (visto == null) 0L else (ahora() - visto) / 86_400_000L
            (gracia - pasados).coerceAtLeast(0L).toInt()
        }
        return EstadoActivacion.SinActivar(quedan, guardado.leer(clave(serie, "ultimo")))
    }

    /** El pedido escrito a mano que falta mandar al sitio para [serie]. */
    fun pedidoPorMandar(serie: String): String? =
        if (comprobante(serie)?.pedido != null) null else guardado.leer(clave(serie, "pedido"))

    /** Si el permiso exige activar los módulos. */
    fun exigir(): Boolean = cuenta.permiso?.politicaModulo?.obligatoria == true

    /** El regalo de días que trae el permiso, si lo hay. */
    fun regalo(): RegaloPremium? = cuenta.permiso?.regalo

    /** Los módulos de la cuenta que se guardaron la última vez (sin sus PIN). */
    fun modulosGuardados(): List<ModuloDeCuenta> =
        Json.leerONulo(guardado.leer(MODULOS))?.lista?.mapNotNull { modulo(it, false) }.orEmpty()

    /** Pide al sitio los módulos de la cuenta; guarda la lista sin los PIN. */
    suspend fun modulosDeCuenta(): ResultadoModulosCuenta {
        val respuesta = try {
            pedir("GET", "/app/modulos", null) ?: return sinPedir()
        } catch (_: SinConexion) {
            return ResultadoModulosCuenta.SinSenal.INSTANCE
        }
        if (respuesta.estado == 401) return ResultadoModulosCuenta.SinSesion.INSTANCE
        val cuerpo = Json.leerONulo(respuesta.cuerpo)
        if (respuesta.estado != 200 || cuerpo !is Json.Objeto) {
            return ResultadoModulosCuenta.Error(mensaje(respuesta))
        }
        val lista = cuerpo["modulos"]?.lista.orEmpty()
        guardado.escribir(MODULOS, Json.Lista(lista.map { sinClave(it) }).escribir())
        return ResultadoModulosCuenta.Lista(
            ArrayList(lista.mapNotNull { modulo(it, true) }),
            cuerpo["verificar"]?.logico == true,
        )
    }

    /**
     * Activa el módulo [serie] con la cuenta: pide un reto al sitio, el módulo lo firma por
     * [activacion] y el sitio, con esa firma y el [certificado] del módulo, da el comprobante.
     */
    suspend fun activar(
        serie: String,
        certificado: ByteArray,
        fw: String?,
        activacion: Activacion,
        datos: DatosActivacion,
    ): ResultadoActivacion {
        recordar(serie)
        val reto = when (val paso = pedirReto(serie)) {
            is PasoActivacion.Mal -> return anotar(serie, paso.resultado)
            is PasoActivacion.Bien -> paso.valor
        }
        val firma = activacion.firmar(Base64.getDecoder().decode(reto.reto))
            ?: return anotar(serie, ResultadoActivacion.Error("El módulo no firmó el reto de activación."))
        val enviada = FirmaActivacion(serie, certificado, reto, firma, fw)
        return anotar(serie, mandarFirma(enviada, datos))
    }

    private suspend fun pedirReto(serie: String): PasoActivacion<RetoActivacion> {
        val respuesta = try {
            pedir("POST", "/app/activar", Json.de(mapOf("serie" to serie)))
                ?: return PasoActivacion.Mal(ResultadoActivacion.Apagada)
        } catch (_: SinConexion) {
            return PasoActivacion.Mal(ResultadoActivacion.SinSenal)
        }
        val cuerpo = Json.leerONulo(respuesta.cuerpo)
        rechazo(respuesta, cuerpo)?.let { return PasoActivacion.Mal(it) }
        val reto = cuerpo?.get("reto")?.texto
        val pase = cuerpo?.get("pase")?.texto
        val vence = cuerpo?.get("venceMs")?.numero?.toLong()
        if (reto == null || pase == null || vence == null) {
            return PasoActivacion.Mal(ResultadoActivacion.Error(mensaje(respuesta)))
        }
        return PasoActivacion.Bien(RetoActivacion(reto, pase, vence))
    }

    private suspend fun mandarFirma(f: FirmaActivacion, datos: DatosActivacion): ResultadoActivacion {
        if (ahora() > f.reto.venceMs) return ResultadoActivacion.RetoVencido("El reto de activación venció.")
        val b64 = Base64.getEncoder()
        val respuesta = try {
            pedir("POST", "/app/activar", Json.de(mapOf(
                "serie" to f.serie, "pase" to f.reto.pase, "cert" to b64.encodeToString(f.cert),
                "firma" to b64.encodeToString(f.firma), "fw" to f.fw,
                "ecuElegida" to datos.ecuElegida, "ecuFirma" to datos.ecuFirma,
                "ecuVersion" to datos.ecuVersion, "appVersion" to datos.appVersion,
                "sistema" to datos.sistema, "pedido" to datos.pedido,
            ))) ?: return ResultadoActivacion.Apagada
        } catch (_: SinConexion) {
            return ResultadoActivacion.SinSenal
        }
        val cuerpo = Json.leerONulo(respuesta.cuerpo)
        rechazo(respuesta, cuerpo)?.let { return it }
        val texto = cuerpo?.get("comprobante")?.texto
            ?: return ResultadoActivacion.Error(mensaje(respuesta))
        guardado.escribir(clave(f.serie, "comprobante"), texto)
        val comprobante = comprobante(f.serie)
            ?: return ResultadoActivacion.Error("El comprobante del sitio no se puede leer.")
        return ResultadoActivacion.Activado(
            comprobante, cuerpo["nuevo"]?.logico == true, cuerpo["sinPedido"]?.logico == true,
            cuerpo["garantiaDesdeMs"]?.numero?.toLong(), cuerpo["pedidoError"]?.texto, regalo(),
        )
    }

    /** Lo que el sitio rechazó o hace esperar; null si contestó bien. */
    private fun rechazo(r: RespuestaHttp, cuerpo: Json?): ResultadoActivacion? = when {
        r.estado == 401 -> ResultadoActivacion.SinSesion
        r.estado == 403 || r.estado == 409 ->
            ResultadoActivacion.Rechazado(r.estado, mensaje(r), cuerpo?.get("motivo")?.texto)
        r.estado == 202 && cuerpo?.get("espera")?.texto == "correo" -> ResultadoActivacion.CorreoSinVerificar
        r.estado == 202 -> ResultadoActivacion.PendienteAprobacion(mensaje(r))
        r.estado != 200 -> ResultadoActivacion.Error(mensaje(r))
        else -> null
    }

    /** Anota en qué quedó la activación de [serie]: la espera y el último motivo. */
    private fun anotar(serie: String, r: ResultadoActivacion): ResultadoActivacion {
        guardado.escribir(clave(serie, "espera"), when (r) {
            is ResultadoActivacion.PendienteAprobacion -> "aprobacion"
            ResultadoActivacion.SinSenal -> "senal"
            ResultadoActivacion.CorreoSinVerificar -> "correo"
            else -> null
        })
        when (r) {
            is ResultadoActivacion.Activado -> guardado.escribir(clave(serie, "garantia"), r.garantiaDesdeMs?.toString())
            is ResultadoActivacion.Rechazado -> guardado.escribir(clave(serie, "ultimo"), r.mensaje)
            is ResultadoActivacion.Error -> guardado.escribir(clave(serie, "ultimo"), r.mensaje)
            else -> {}
        }
        return r
    }

    /** Una petición con la sesión de la cuenta; null si no hay sitio o no hay sesión. */
    private suspend fun pedir(metodo: String, ruta: String, cuerpo: Json?): RespuestaHttp? {
        val base = base ?: return null
        val sesion = guardado.leer("cuenta.sesion") ?: return null
        val encabezados = linkedMapOf("Accept" to "application/json", "Cookie" to "st_m=$sesion")
        if (cuerpo != null) encabezados["Content-Type"] = "application/json"
        return http.pedir(PeticionHttp(base + ruta, encabezados, metodo, cuerpo?.escribir()))
    }

    private fun sinPedir(): ResultadoModulosCuenta =
        if (base == null) ResultadoModulosCuenta.Apagada.INSTANCE else ResultadoModulosCuenta.SinSesion.INSTANCE

    private fun mensaje(r: RespuestaHttp): String =
        Json.leerONulo(r.cuerpo)?.get("error")?.texto ?: "El sitio contestó ${r.estado}."

    private fun modulo(j: Json, conClave: Boolean): ModuloDeCuenta? {
        val serie = j["serie"]?.texto ?: return null
        return ModuloDeCuenta(
        serie,
        j["modelo"]?.texto,
        EstadoRegistro.de(j["estado"]?.texto),
        j["activadoMs"]?.numero?.toLong(),
        j["pedido"]?.texto,
        j["sinPedido"]?.logico == true,
        j["garantiaDesdeMs"]?.numero?.toLong(),
        if (conClave) j["clave"]?.texto else null,
        j["claveIlegible"]?.logico == true,
        )
    }

    private fun sinClave(j: Json): Json =
        if (j is Json.Objeto) Json.Objeto(j.campos.filterKeys { it != "clave" }) else j

    companion object {
        private const val SERIES = "modulo.series"
        private const val MODULOS = "modulo.cuenta"

        /** La clave en el almacén de un [campo] del módulo [serie]. */
        @JvmStatic
        fun clave(serie: String, campo: String): String = "modulo.$serie.$campo"
    }
}
