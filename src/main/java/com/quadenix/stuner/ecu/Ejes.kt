package com.quadenix.stuner.ecu

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.avisos.SonidoNivel
import com.quadenix.stuner.avisos.Tono
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Constante
import com.quadenix.stuner.ini.ContextoExpresion
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Escalar
import com.quadenix.stuner.ini.LectorIni
import com.quadenix.stuner.ini.TipoDato
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoApp
import com.quadenix.stuner.cuenta.PoliticaActivacion
import com.quadenix.stuner.cuenta.RegaloPremium
import com.quadenix.stuner.datos.Json
import com.quadenix.stuner.datos.RespuestaHttp
import com.quadenix.stuner.datos.verificarEs256
import com.quadenix.stuner.medidor.Hito
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.medidor.Prueba
import java.util.Locale

object Ejes {

    /** Hito que cierra cada prueba: su tiempo es el tiempo de la pasada. */
    @JvmStatic
    fun hitoPrincipal(prueba: Prueba): Hito = when (prueba) {
        Prueba.CERO_CIEN -> Hito.KMH_100
        Prueba.CUARTO -> Hito.CUARTO
        Prueba.OCTAVO -> Hito.OCTAVO
        Prueba.CIEN_DOSCIENTOS -> Hito.CIEN_DOSCIENTOS
        Prueba.FRENADO -> Hito.FRENADO
    }

    /** Mejor (menor) tiempo de cada hito entre todas las pasadas. */
    @JvmStatic
    fun mejores(pasadas: List<Pasada>): HashMap<Hito, Double> {
        val mejores = HashMap<Hito, Double>()
        for (pasada in pasadas) for ((hito, t) in pasada.tiempos) {
            if (t < (mejores[hito] ?: Double.MAX_VALUE)) mejores[hito] = t
        }
        return mejores
    }

    /**
     * Sonido y vibración de cada nivel de aviso: el PELIGRO suena áspero, fuerte y por el
     * canal de alarma; los demás, cada vez más cortos y suaves. La vibración es un patrón
     * (espera, vibra, espera, vibra…) en ms.
     */
    @JvmStatic
    fun de(nivel: NivelAviso): SonidoNivel = when (nivel) {
        NivelAviso.PELIGRO -> SonidoNivel(
            nivel,
            listOf(Tono(1760, 180, false), Tono(0, 60, false), Tono(1760, 180, false), Tono(0, 60, false), Tono(1760, 180, false)),
            1.0, true, listOf(0L, 400L, 150L, 400L, 150L, 400L), 255, true,
        )
        NivelAviso.ADVERTENCIA -> SonidoNivel(
            nivel, listOf(Tono(1320, 140, false), Tono(0, 80, false), Tono(1320, 140, false)),
            0.8, false, listOf(0L, 250L, 120L, 250L), 180, false,
        )
        NivelAviso.INFORMACION -> SonidoNivel(nivel, listOf(Tono(988, 120, true)), 0.6, false, listOf(0L, 120L), 120, false)
        NivelAviso.HECHO -> SonidoNivel(
            nivel, listOf(Tono(880, 90, false), Tono(1320, 160, true)),
            0.6, false, listOf(0L, 60L, 80L, 60L), 100, false,
        )
    }

    /** Un valor de fórmula como número: Double tal cual, texto leído (0 si no es número), sí/no 1/0, null 0. */
    @JvmStatic
    fun aNumero(valor: Any?): Double = when (valor) {
        is Number -> valor.toDouble()
        is String -> valor.trim().toDoubleOrNull() ?: 0.0
        is Boolean -> if (valor) 1.0 else 0.0
        else -> 0.0
    }

    /** ¿Es verdadero? Un número distinto de 0 (NaN no), un texto no vacío o `true`. */
    @JvmStatic
    fun esVerdad(valor: Any?): Boolean = when (valor) {
        is Number -> valor.toDouble().let { it != 0.0 && !it.isNaN() }
        is String -> valor.isNotEmpty()
        is Boolean -> valor
        else -> false
    }

    /** Valor crudo de [tipo] en [pos], en el orden de bytes dado; los con signo se extienden. */
    @JvmStatic
    fun leer(b: ByteArray, pos: Int, tipo: TipoDato, littleEndian: Boolean): Double {
        val n = tipo.bytes
        var v = 0L
        for (i in 0 until n) {
            val byteI = b[pos + if (littleEndian) i else n - 1 - i].toLong() and 0xFF
            v = v or (byteI shl (8 * i))
        }
        return when (tipo) {
            TipoDato.S08 -> v.toByte().toDouble()
            TipoDato.S16 -> v.toShort().toDouble()
            TipoDato.S32 -> v.toInt().toDouble()
            TipoDato.F32 -> Float.fromBits(v.toInt()).toDouble()
            else -> v.toDouble()
        }
    }

    /** Guarda un valor crudo de [tipo] en [pos]: redondeado y acotado al rango del tipo. */
    @JvmStatic
    fun escribir(b: ByteArray, pos: Int, tipo: TipoDato, littleEndian: Boolean, valor: Double) {
        val v = if (tipo.flotante) {
            valor.toFloat().toRawBits().toLong()
        } else {
            Math.rint(valor.coerceIn(tipo.minimoCrudo, tipo.maximoCrudo)).toLong()
        }
        val n = tipo.bytes
        for (i in 0 until n) {
            b[pos + if (littleEndian) i else n - 1 - i] = (v ushr (8 * i)).toByte()
        }
    }

    /** Número con [decimales] fijos y punto decimal, como lo escriben el INI y el `.msq`. */
    @JvmStatic
    fun formatear(valor: Double, decimales: Int): String =
        String.format(Locale.US, "%.${decimales.coerceAtLeast(0)}f", valor)

    /** Decimales que muestra un escalar, de 0 a 6. */
    @JvmStatic
    fun decimales(c: Escalar, ctx: ContextoExpresion): Int = c.decimales.valor(ctx).toInt().coerceIn(0, 6)

    /** Lee un INI con los [ajustes] dados (los símbolos de `#if`). */
    @JvmStatic
    fun leer(texto: String, ajustes: Map<String, Boolean>): DefinicionIni = LectorIni(texto).leer(ajustes)

    /** Bytes de un texto base64url (con o sin relleno); null si no es base64url. */
    @JvmStatic
    fun decodificar(texto: String): ByteArray? = try {
        java.util.Base64.getUrlDecoder().decode(texto.trim())
    } catch (_: IllegalArgumentException) {
        null
    }

    /**
     * Verifica un permiso firmado por el sitio (JWS compacto ES256) y lo lee.
     *
     * La cabecera nombra la llave (`kid`), que tiene que estar en [llaves]
     * (DER X.509 en base64); la firma cubre `cabecera.cuerpo`; el cuerpo tiene
     * que ser para este [dispositivo] y traer la cuenta y sus fechas. null si
     * falla cualquier paso.
     */
    @JvmStatic
    fun verificar(permiso: String, llaves: Map<String, String>, dispositivo: String): PermisoApp? {
        val partes = permiso.trim().split('.')
        if (partes.size != 3) return null
        val cabecera = decodificar(partes[0])?.let { Json.leerONulo(it.decodeToString()) } ?: return null
        if (cabecera["alg"]?.texto != "ES256") return null
        val publica = cabecera["kid"]?.texto?.let { llaves[it] }?.let {
            try { java.util.Base64.getDecoder().decode(it) } catch (_: IllegalArgumentException) { null }
        } ?: return null
        val firma = decodificar(partes[2]) ?: return null
        if (!verificarEs256((partes[0] + "." + partes[1]).encodeToByteArray(), firma, publica)) return null
        val c = decodificar(partes[1])?.let { Json.leerONulo(it.decodeToString()) } as? Json.Objeto ?: return null
        if (c["dispositivo"]?.texto != dispositivo) return null
        val cuenta = c["cuenta"]?.texto ?: return null
        val emitidoMs = c["emitidoMs"]?.numero?.toLong() ?: return null
        val validoHastaMs = c["validoHastaMs"]?.numero?.toLong() ?: return null
        val politica = c["politicaModulo"] as? Json.Objeto
        val regalo = c["regalo"] as? Json.Objeto
        return PermisoApp(
            cuenta = cuenta,
            nombre = c["nombre"]?.texto ?: "",
            dispositivo = dispositivo,
            premium = c["premium"]?.logico == true,
            accesoHastaMs = c["accesoHastaMs"]?.numero?.toLong() ?: 0L,
            emitidoMs = emitidoMs,
            validoHastaMs = validoHastaMs,
            diasSinSenal = c["diasSinSenal"]?.numero?.toInt() ?: 0,
            prueba = c["prueba"]?.logico == true,
            politicaModulo = politica?.let {
                PoliticaActivacion(
                    it["graciaDias"]?.numero?.toInt() ?: 0,
                    it["obligatoria"]?.logico == true,
                    it["soloConEcu"]?.logico == true,
                )
            },
            regalo = regalo?.let {
                val dias = it["dias"]?.numero?.toInt() ?: return@let null
                val finMs = it["finMs"]?.numero?.toLong() ?: return@let null
                RegaloPremium(dias, finMs, it["serie"]?.texto)
            },
            correoVerificado = c["correoVerificado"]?.logico,
            bloqueados = c["bloqueados"]?.lista?.mapNotNull { it.texto }?.toSet() ?: emptySet(),
        )
    }

    /** La galleta de sesión `st_m` que manda el sitio en [respuesta]; null si no la manda. */
    @JvmStatic
    fun galletaDe(respuesta: RespuestaHttp): String? =
        respuesta.encabezados.entries
            .filter { it.key.equals("Set-Cookie", ignoreCase = true) }
            .flatMap { it.value }
            .map { it.substringBefore(';').trim() }
            .firstOrNull { it.startsWith("st_m=") }
            ?.substringAfter('=')
            ?.takeIf { it.isNotEmpty() }

    /** Por qué [funcion] no se puede usar sin sesión. */
    @JvmStatic
    fun sinSesion(funcion: FuncionPremium): String =
        "${funcion.texto} es parte de ST Premium. Inicia sesión con tu cuenta para usarlo."
    /** Interpolación lineal de [x] en la curva ([xs], [ys]); fuera del eje, el extremo. */
    @JvmStatic
    fun curva(xs: DoubleArray, ys: DoubleArray, x: Double): Double {
        val n = minOf(xs.size, ys.size)
        if (n == 0) return 0.0
        val p = posicion(xs.copyOf(n), x)
        val i = p.toInt().coerceIn(0, n - 1)
        val f = p - i
        return if (i + 1 < n) ys[i] + (ys[i + 1] - ys[i]) * f else ys[i]
    }

    /**
     * Interpolación bilineal en una tabla 3D: [zs] va por filas (una por cada valor de [ys]), con X
     * corriendo más rápido.
     */
    @JvmStatic
    fun tabla(xs: DoubleArray, ys: DoubleArray, zs: DoubleArray, x: Double, y: Double): Double {
        if (xs.isEmpty() || ys.isEmpty() || zs.size < xs.size * ys.size) return 0.0
        val px = posicion(xs, x)
        val py = posicion(ys, y)
        val i = px.toInt().coerceIn(0, xs.size - 1)
        val j = py.toInt().coerceIn(0, ys.size - 1)
        val i2 = minOf(i + 1, xs.size - 1)
        val j2 = minOf(j + 1, ys.size - 1)
        val fx = px - i
        val fy = py - j
        fun z(col: Int, fila: Int) = zs[fila * xs.size + col]
        val abajo = z(i, j) + (z(i2, j) - z(i, j)) * fx
        val arriba = z(i, j2) + (z(i2, j2) - z(i, j2)) * fx
        return abajo + (arriba - abajo) * fy
    }

    /** Índice fraccionario de [x] en el eje creciente [eje], acotado a sus extremos. */
    @JvmStatic
    fun posicion(eje: DoubleArray, x: Double): Double {
        if (eje.size < 2 || x <= eje[0]) return 0.0
        if (x >= eje[eje.size - 1]) return (eje.size - 1).toDouble()
        for (i in 0 until eje.size - 1) {
            val a = eje[i]
            val b = eje[i + 1]
            if (x in a..b) return if (b == a) i.toDouble() else i + (x - a) / (b - a)
        }
        return 0.0
    }

    /**
     * [n] puntos de [desde] a [hasta] repartidos por igual y llevados al múltiplo de [paso];
     * `null` si no caben [n] puntos distintos.
     */
    @JvmStatic
    fun repartir(desde: Double, hasta: Double, n: Int, paso: Double): DoubleArray? {
        if (n < 2) return if (n == 1) doubleArrayOf(desde) else null
        val puntos = DoubleArray(n) { i ->
            val v = desde + (hasta - desde) * i / (n - 1)
            if (paso > 0.0) Math.round(v / paso) * paso else v
        }
        for (i in 1 until n) if (puntos[i] <= puntos[i - 1]) return null
        return puntos
    }

    /** Lo que vale un paso crudo del arreglo en unidades: su escala. */
    @JvmStatic
    fun paso(c: Arreglo, ctx: ContextoExpresion): Double = Math.abs(c.escala.valor(ctx))

    /** Límites en unidades de una constante, el menor primero. */
    @JvmStatic
    fun limites(c: Constante, ctx: ContextoExpresion): Pair<Double, Double> {
        val (a, b) = when (c) {
            is Escalar -> c.minimo.valor(ctx) to c.maximo.valor(ctx)
            is Arreglo -> c.minimo.valor(ctx) to c.maximo.valor(ctx)
            else -> Double.NEGATIVE_INFINITY to Double.POSITIVE_INFINITY
        }
        return minOf(a, b) to maxOf(a, b)
    }

    /** El valor como queda guardado en la ECU: llevado a crudo (redondeado y acotado al tipo) y vuelto a unidades. */
    @JvmStatic
    fun comoLaGuarda(c: Constante, ctx: ContextoExpresion, valor: Double): Double {
        val (escala, traslado) = when (c) {
            is Escalar -> c.escala.valor(ctx) to c.traslado.valor(ctx)
            is Arreglo -> c.escala.valor(ctx) to c.traslado.valor(ctx)
            else -> return valor
        }
        if (!c.enEcu || escala == 0.0 || c.tipo.flotante) return valor
        val crudo = Math.rint((valor / escala - traslado).coerceIn(c.tipo.minimoCrudo, c.tipo.maximoCrudo))
        return (crudo + traslado) * escala
    }

    /** Bytes de un texto hexadecimal (sin separadores). */
    @JvmStatic
    fun hex(texto: String): ByteArray =
        ByteArray(texto.length / 2) { texto.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    /** Bytes en hexadecimal, en minúsculas y sin separadores. */
    @JvmStatic
    fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    /**
     * Los campos del texto INFO del módulo: pares `clave=valor` separados por líneas o `;`,
     * con la clave en minúsculas.
     */
    @JvmStatic
    fun infoModulo(texto: String): Map<String, String> =
        texto.split('\n', ';').mapNotNull { parte ->
            val igual = parte.indexOf('=')
            if (igual <= 0) null else parte.substring(0, igual).trim().lowercase() to parte.substring(igual + 1).trim()
        }.toMap()

    /** Lo que el módulo informa de sí en su texto INFO. */
    @JvmStatic
    fun infoDe(texto: String): com.quadenix.stuner.modulo.InfoDelModulo {
        val campos = infoModulo(texto)
        return com.quadenix.stuner.modulo.InfoDelModulo(
            fw = campos["fw"], llave = campos["llave"], proto = campos["proto"]?.toIntOrNull() ?: 0,
            chip = campos["chip"], hw = campos["hw"], serie = campos["serie"],
        )
    }

    /** Detalle de un error para el registro: su clase y su mensaje. */
    @JvmStatic
    fun detalleDe(error: Throwable): String =
        error::class.java.simpleName + (error.message?.let { ": $it" } ?: "")

    /**
     * Texto de un error para la persona: el mensaje que da la ECU o el enlace si lo hay, si no
     * [porDefecto].
     */
    @JvmStatic
    fun textoParaPersona(error: Throwable, porDefecto: String): String =
        (error as? com.quadenix.stuner.protocolo.ErrorEcu)?.message?.takeIf { it.isNotBlank() } ?: porDefecto

    /** Un aviso de un solo texto (el título) con el [nivel] dado. */
    @JvmStatic
    fun deMensaje(texto: String, nivel: NivelAviso): com.quadenix.stuner.avisos.AvisoApp =
        com.quadenix.stuner.avisos.AvisoApp(nivel, texto)

    /** Las pasadas guardadas en `pasadas.json`; un texto ausente o ilegible da la lista vacía. */
    @JvmStatic
    fun lista(texto: String?): List<Pasada> = Json.leerONulo(texto)?.lista.orEmpty().mapNotNull { p ->
        fun mapa(j: Json?): Map<Hito, Double> = (j as? Json.Objeto)?.campos.orEmpty().mapNotNull { (k, v) ->
            val hito = Hito.entries.firstOrNull { it.name == k } ?: return@mapNotNull null
            v.numero?.let { hito to it }
        }.toMap()
        val calidad = p["calidad"]
        Pasada(
            id = p["id"]?.texto ?: return@mapNotNull null,
            prueba = Prueba.entries.firstOrNull { it.name == p["prueba"]?.texto } ?: return@mapNotNull null,
            fecha = p["fecha"]?.texto ?: "",
            unixMs = p["unixMs"]?.numero?.toLong() ?: 0L,
            tiempos = mapa(p["tiempos"]),
            velocidades = mapa(p["velocidades"]),
            maximaKmh = p["maximaKmh"]?.numero ?: 0.0,
            metros = p["metros"]?.numero ?: 0.0,
            calidad = com.quadenix.stuner.medidor.CalidadGps(
                calidad?.get("hz")?.numero ?: 0.0, calidad?.get("precision")?.numero, calidad?.get("satelites")?.numero?.toInt(),
            ),
            puntos = p["puntos"]?.lista.orEmpty().map { q ->
                com.quadenix.stuner.medidor.PuntoPasada(
                    q["t"]?.numero ?: 0.0, q["metros"]?.numero ?: 0.0, q["kmh"]?.numero ?: 0.0, q["rpm"]?.numero,
                )
            },
            registro = p["registro"]?.texto,
            vehiculo = p["vehiculo"]?.texto,
        )
    }

    /** El texto de `pasadas.json` para [pasadas] (lo que lee [lista]). */
    @JvmStatic
    fun guardar(pasadas: List<Pasada>): String = Json.de(pasadas.map { p ->
        mapOf(
            "id" to p.id, "prueba" to p.prueba, "fecha" to p.fecha, "unixMs" to p.unixMs,
            "tiempos" to p.tiempos.mapKeys { it.key.name }, "velocidades" to p.velocidades.mapKeys { it.key.name },
            "maximaKmh" to p.maximaKmh, "metros" to p.metros,
            "calidad" to mapOf("hz" to p.calidad.hz, "precision" to p.calidad.precision, "satelites" to p.calidad.satelites),
            "puntos" to p.puntos.map { mapOf("t" to it.t, "metros" to it.metros, "kmh" to it.kmh, "rpm" to it.rpm) },
            "registro" to p.registro, "vehiculo" to p.vehiculo,
        )
    }).escribir()
}
