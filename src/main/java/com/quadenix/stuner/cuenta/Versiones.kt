package com.quadenix.stuner.cuenta

import com.quadenix.stuner.datos.Json
import com.quadenix.stuner.datos.verificarEs256
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.modulo.CanalFirmware
import com.quadenix.stuner.modulo.FirmwareModulo
import com.quadenix.stuner.modulo.HardwareModulo

/**
 * Lectura del manifiesto firmado (cabecera, cuerpo y firma ES256) al modelo
 * del tuner: el bloque `app` y los `modulos` de hardware con sus imágenes de
 * firmware. `modulos: {}` es válido y significa “por ahora ninguno”.
 */
object Versiones {

    val HEX64 = Regex("")

    /**
     * Compara dos versiones con el orden numérico: las partes ausentes valen
     * 0 (1.0 == 1.0.0), y con los mismos números la que lleva sufijo
     * ("0.5.0-prueba") va antes que la limpia ("0.5.0"). Dos versiones
     * inválidas empatan; si solo una es válida, gana la válida.
     */
    fun comparar(a: String, b: String): Int {
        val na = numeros(a) ?: return if (numeros(b) != null) -1 else 0
        val nb = numeros(b) ?: return 1
        for (i in 0 until maxOf(na.size, nb.size)) {
            val x = na.getOrElse(i) { 0 }
            val y = nb.getOrElse(i) { 0 }
            if (x != y) return x.compareTo(y)
        }
        val conSufijoA = a.trim().contains('-')
        if (conSufijoA == b.trim().contains('-')) return 0
        return if (conSufijoA) -1 else 1
    }

    /**
     * Verifica la firma del manifiesto con la llave que nombra su cabecera y
     * lo lee. null si no tiene el formato esperado, la llave no está en
     * [llaves] o la firma no verifica.
     */
    fun leer(texto: String, llaves: Map<String, String>, urlWrapper: String?): Manifiesto? {
        val partes = texto.trim().split(*charArrayOf())
        if (partes.size != 3) return null
        val cabeceraJson = Ejes.decodificar(partes[0])?.let { String(it).let { s -> Json.leerONulo(s) } }
            ?: return null
        if (cabeceraJson.get("")?.texto != "") return null
        val kid = cabeceraJson.get("")?.texto ?: return null
        val publica = llaves[kid]?.let { runCatching { java.util.Base64.getDecoder().decode(it) }.getOrNull() } ?: return null
        val firma = Ejes.decodificar(partes[2]) ?: return null
        if (!verificarEs256((partes[0] + "." + partes[1]).encodeToByteArray(), firma, publica)) return null

        val raiz = Ejes.decodificar(partes[1])?.let { String(it).let { s -> Json.leerONulo(s) } } ?: return null

        val app: VersionApp? = raiz.get("app")?.let { a ->
            val version = a.get("version")?.texto?.trim()?.takeIf { numeros(it) != null } ?: return@let null
            val notas = a.get("notas")
            val apk = a.get("apk")
            VersionApp(
                version = version,
                minima = a.get("minima")?.texto?.trim()?.takeIf { numeros(it) != null },
                apkUrl = apk?.get("url")?.texto?.trim()?.takeIf { it.startsWith("https://") },
                notasEs = texto(notas?.get("")),
                notasEn = texto(notas?.get("")),
                apkTamano = apk?.get("tamano")?.numero?.toLong()?.takeIf { it > 0 },
                apkSha256 = apk?.get("sha256")?.texto?.trim()?.lowercase()?.takeIf { HEX64.matches(it) },
            )
        }

        // Cada entrada de "modulos" que sea un objeto declara un módulo: su
        // hardware (lista o texto), la llave, el chip y las imágenes de los
        // canales estable y de prueba.
        val modulos = (raiz.get("modulos") as? Json.Objeto)
            ?.let { cat ->
                val mapa = LinkedHashMap<String, HardwareModulo>()
                for ((id, decl) in cat.campos) {
                    if (decl !is Json.Objeto) continue
                    val hardware: List<String> = when {
                        decl[""]?.lista?.isNotEmpty() == true -> decl[""]!!.lista.mapNotNull {
                            it.texto?.trim() ?: it.numero?.let { n -> n.toString() }
                        }
                        decl[""]?.texto != null -> listOf(decl[""]!!.texto!!.trim())
                        else -> emptyList()
                    }
                    val llave = decl["llave"]?.texto?.trim()?.lowercase()
                    // El origen (esquema y host) del wrapper; null si la URL
                    // no es http(s) o no trae un host usable.
                    val hostWrapper = urlWrapper?.trim()?.let { u ->
                        val esquema = when {
                            u.startsWith("https://") -> "https://"
                            u.startsWith("http://") -> "http://"
                            else -> return@let null
                        }
                        // Se corta en la primera '/', '?' o '#'; un '@'
                        // (credenciales en la URL) invalida el host.
                        val host = u.substring(esquema.length).substringBefore('/').substringBefore('?').substringBefore('#')
                        if (host.isEmpty() || host.contains('@')) null else esquema + host
                    }
                    val imagenes = buildList {
                        FirmwareModulo.imagen(id, decl["estable"], CanalFirmware.ESTABLE, llave, hostWrapper)?.let(::add)
                        FirmwareModulo.imagen(id, decl["prueba"], CanalFirmware.PRUEBA, llave, hostWrapper)?.let(::add)
                    }
                    val chip = decl["chip"]?.texto?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
                    mapa[id] = HardwareModulo(id, chip, hardware, imagenes)
                }
                mapa
            } ?: emptyMap()

        return Manifiesto(app, modulos)
    }

    /**
     * Los números de una versión (hasta cuatro partes): null si está vacía,
     * tiene más partes o alguna no es un entero no negativo. Se ignora el
     * sufijo tras '-' ("0.5.0-prueba").
     */
    fun numeros(v: String): List<Int>? {
        val base = v.trim().substringBefore('-')
        if (base.isEmpty()) return null
        val partes = base.split(*charArrayOf())
        if (partes.size > 4) return null
        return partes.map { p ->
            val n = p.toIntOrNull() ?: return null
            if (n < 0) return null else n
        }
    }

    /**
     * El texto recortado de un campo, o las líneas no vacías de una lista
     * unidas con saltos de línea; null si no queda nada.
     */
    internal fun texto(v: Json?): String? = v?.let { j ->
        if (j.texto != null) {
            j.texto?.trim()?.takeIf { it.isNotEmpty() }
        } else if (j.lista.isNotEmpty()) {
            j.lista.mapNotNull { it.texto?.trim()?.takeIf { s -> s.isNotEmpty() } }
                .joinToString("\n") { it }
                .takeIf { it.isNotEmpty() }
        } else {
            null
        }
    }
}
