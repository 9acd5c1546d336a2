package com.quadenix.stuner.ecu

import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.Cadena
import com.quadenix.stuner.ini.Constante
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Escalar
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.round

/**
 * Lectura y escritura de ajustes en formato MegaSquirt (.msq). Cada constante del INI cae en su
 * `<page number="N">`; las variables de PC que se guardan van en una `<page>` aparte.
 *
 * Los números van en texto decimal, con los decimales que pide el INI o los que exige la escala.
 * [leer] anota las entradas que no puede llevar a la memoria en vez de rechazar el archivo entero.
 */
object Msq {

    /** El resultado de [leer]. */
    class Lectura(
        val firma: String?,
        /** Copia de la memoria recibida con lo leído del archivo encima. */
        val memoria: MemoriaEcu,
        /** Entradas del archivo que no existen en este firmware. */
        val desconocidas: ArrayList<String>,
        /** Constantes que se guardan en un .msq y que el archivo no traía. */
        val faltantes: ArrayList<String>,
        /** El archivo cerró con `</msq>` y cada apertura de constante se pudo leer. */
        val completo: Boolean,
        /** Arreglos que el archivo trajo con otra cantidad de valores: "nombre: trae de espera". */
        val dimensiones: ArrayList<String>,
        /** Constantes cuyo valor no se pudo interpretar. */
        val ilegibles: ArrayList<String>,
    ) {
        /** Cierto si el archivo no trae firma o trae una distinta de [propia]. */
        fun otraFirma(propia: String?): Boolean {
            // A missing or blank signature in the file always counts as different, even when the
            // own signature is also blank.
            val f = firma?.trim()
            return f.isNullOrEmpty() || f != propia?.trim()
        }

        companion object {
            /** Hasta seis nombres, y cuántos más quedan. */
            fun notasLista(nombres: List<String>) = nombres.take(6).joinToString(", ") +
                (if (nombres.size > 6) " y ${nombres.size - 6} más" else "")

            fun notasN(
                nombres: List<String>,
                uno: String,
                varios: String,
            ) = if (nombres.size == 1) "1 $uno" else "${nombres.size} $varios"
        }
    }

    /**
     * Analiza un [texto] .msq sobre una copia de [memoria].
     */
    fun leer(memoria: MemoriaEcu?, ini: DefinicionIni, texto: String): Lectura {
        // With no memory given, entries the file lacks keep the values of a fresh MemoriaEcu.
        val nueva = MemoriaEcu(ini)
        // Se parte de la memoria ya leída: lo que el archivo no traiga se queda como estaba.
        memoria?.paginas?.forEachIndexed { i, pag -> pag.copyInto(nueva.paginas[i]) }
        // The first signature attribute anywhere in the text is used.
        val firma = Regex("signature=\"([^\"]*)\"").find(texto)?.groupValues?.get(1)?.desXml()
        // The \1 backreference makes the closing tag match the opening one. The lazy body stops at
        // the first such close.
        val constantes = Regex("<(constant|pcVariable)\\b([^>]*)>([\\s\\S]*?)</\\1>").findAll(texto)
            .mapNotNull { m ->
                val nombre = atributoNombre.find(m.groupValues[2])?.groupValues?.get(1) ?: return@mapNotNull null
                nombre.desXml() to m.groupValues[3].trim().desXml()
            }
            .toList()
        val desconocidas = ArrayList<String>()
        val dimensiones = ArrayList<String>()
        val ilegibles = ArrayList<String>()
        // Dos pasadas sobre las mismas entradas; los problemas sólo se anotan en la primera.
        for (pase in 0..1) {
            val ctx = ContextoEcu(ini, nueva)
            for ((nombre, texto) in constantes) {
                val def = ini.constante(nombre)
                if (def == null) {
                    if (pase == 0) desconocidas.add(nombre)
                    continue
                }
                // Quotes are removed only when both ends have one.
                val t = texto.trim().removeSurrounding("\"")
                val problema = when (def) {
                    is Bits -> {
                        // Primero la opción exacta, luego sin espacios ni mayúsculas, y por último el número.
                        val i = def.opciones.indexOf(t).takeIf { it >= 0 }
                            ?: def.opciones.indexOfFirst { it.trim().equals(t.trim(), ignoreCase = true) }.takeIf { it >= 0 }
                            ?: t.toDoubleOrNull()?.let { it.toInt() - def.desplazamiento }
                        if (i == null) Problema.Ilegible else {
                            nueva.fijarBits(def, i); null
                        }
                    }
                    is Cadena -> {
                        // A PC-side string is cut to its declared length.
                        if (!def.enEcu) nueva.pcTexto[def.nombre] = t.take(def.largo)
                        else {
                            // Caracteres fuera de Latin-1 y posiciones sin texto quedan en cero.
                            val bytes = nueva.bytes(def.pagina)
                            val fin = def.posicion + def.largo
                            val antes = bytes.copyOfRange(def.posicion, fin)
                            for (i in 0 until def.largo) {
                                bytes[def.posicion + i] =
                                    (t.getOrNull(i)?.let { ch -> ch.code.takeIf { ch < '\u0100' } } ?: 0).toByte()
                            }
                            antes.contentEquals(bytes.copyOfRange(def.posicion, fin))
                        }
                        null
                    }
                    is Arreglo -> {
                        val partes = t.split(espacios).filter { it.isNotEmpty() }
                        val numeros = partes.mapNotNull { it.toDoubleOrNull() }
                        when {
                            // One non-numeric token rejects the whole array. Only an exact count
                            // is written; otherwise memory keeps its previous values.
                            numeros.size != partes.size -> Problema.Ilegible
                            numeros.size == def.cantidad -> {
                                for (i in 0 until def.cantidad) nueva.fijarValor(def, i, numeros[i], ctx, false)
                                null
                            }
                            else -> Problema.Tamano(numeros.size, def.cantidad)
                        }
                    }
                    is Escalar -> {
                        val v = t.toDoubleOrNull()
                        if (v == null) Problema.Ilegible else {
                            nueva.fijarValor(def, 0, v, ctx, false); null
                        }
                    }
                }
                if (pase == 0) when (problema) {
                    is Problema.Tamano -> dimensiones.add("$nombre: ${problema.trae} de ${problema.espera}")
                    Problema.Ilegible -> ilegibles.add(nombre)
                    null -> {}
                }
                // Invalidated after every entry that reached a write, so the next entry is
                // evaluated against memory that includes this one.
                ctx.invalidar()
            }
        }
        // Unreadable entries still count as present, so they are never listed as missing.
        val traidas = constantes.map { it.first }.toSet()
        val faltantes = ini.constantes.values
            .filter { it.guardarEnMsq && it.nombre !in traidas }
            .mapTo(ArrayList(), Constante::nombre)
        // Completo si cierra con </msq> y cada apertura de constante dio una entrada legible.
        val completo = cierre.containsMatchIn(texto) && aperturas.findAll(texto).count() == constantes.size
        return Lectura(firma, nueva, desconocidas, faltantes, completo, dimensiones, ilegibles)
    }

    /** Una constante como elemento XML con la [etiqueta] dada. */
    fun constante(c: Constante, mem: MemoriaEcu, ctx: ContextoEcu, etiqueta: String): String {
        val n = c.nombre.xml()
        return when (c) {
            is Escalar -> {
                // The declared decimals are clamped to 0–6.
                val d = c.decimales.valor(ctx).toInt().coerceIn(0, 6)
                // Los decimales declarados son un mínimo: la escala puede pedir más.
                val digitos = maxOf(d, decimalesExactos(c.escala.valor(ctx)))
                val u = c.unidades.valor(ctx).xml()
                // At least one decimal is written even when digits is 0. A value is then written
                // as 5.0 under digits="0".
                val v = Ejes.formatear(mem.valor(c, 0, ctx), maxOf(digitos, 1))
                "<$etiqueta digits=\"$digitos\" name=\"$n\" units=\"$u\">$v</$etiqueta>\n"
            }
            is Bits -> "<$etiqueta name=\"$n\">\"${c.opcion(mem.indiceBits(c)).xml()}\"</$etiqueta>\n"
            is Cadena -> "<$etiqueta name=\"$n\">\"${mem.texto(c).xml()}\"</$etiqueta>\n"
            is Arreglo -> {
                val d = c.decimales.valor(ctx).toInt().coerceIn(0, 6)
                val ddigitos = maxOf(d, decimalesExactos(c.escala.valor(ctx)))
                val u = c.unidades.valor(ctx).xml()
                // Un arreglo de una columna se escribe como una fila por valor.
                val filas = if (c.columnas == 1) c.filas else c.columnas
                val columnas = if (c.columnas != 1) c.filas else 1
                // Una sola lectura de la memoria por constante.
                val todo = mem.valores(c, ctx)
                val sb = StringBuilder("<$etiqueta cols=\"$columnas\" digits=\"$ddigitos\" name=\"$n\" ")
                    .append("rows=\"$filas\" units=\"$u\">\n")
                for (r in 0 until filas) {
                    sb.append("         ")
                        .append((0 until columnas).joinToString(" ") { col -> Ejes.formatear(todo[r * columnas + col], maxOf(ddigitos, 1)) })
                    sb.append("\n")
                }
                sb.append("      </$etiqueta>\n").toString()
            }
        }
    }

    /**
     * Decimales que necesita un número para escribirse exacto, hasta 6. Se usa sobre la escala, con una
     * tolerancia relativa para el error de redondeo.
     */
    fun decimalesExactos(escala: Double): Int {
        val a = abs(escala)
        if (a == 0.0 || a.isNaN()) return 0
        for (d in 0..6) {
            // The tolerance is relative to p. For example, 0.1 gives d=1. A scale of 0.00390625
            // needs 8 decimals, so it returns 6.
            val p = (a * 10.0.pow(d))
            if (abs(p - round(p)) < 1e-6 * maxOf(1.0, p)) return d
        }
        return 6
    }

    fun String.xml() = buildString {
        for (c in this@xml) when (c) {
            '&' -> append("&amp;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '"' -> append("&quot;")
            else -> append(c)
        }
    }

    /**
     * &amp; is replaced last, so "&amp;lt;" decodes to "&lt;" rather than "<".
     */
    fun String.desXml() = replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
        .replace("&apos;", "'").replace("&amp;", "&")

    /** El .msq de [memoria]: variables de PC guardables en su página y luego cada página del INI. */
    fun escribir(ini: DefinicionIni, memoria: MemoriaEcu, firmware: String, fecha: String, comentario: String): String {
        val ctx = ContextoEcu(ini, memoria)
        val sb = StringBuilder()
        sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<msq xmlns=\"http://www.msefi.com/:msq\">\n")
        sb.append("<bibliography author=\"${"STuner".xml()}\" tuneComment=\"${comentario.xml()}\" writeDate=\"${fecha.xml()}\"/>\n")
        sb.append("<versionInfo fileFormat=\"5.0\" firmwareInfo=\"${firmware.xml()}\" nPages=\"${ini.paginas.size}\" signature=\"${ini.firma.xml()}\"/>\n")
        if (ini.variablesPc.isNotEmpty()) {
            sb.append("<page>\n")
            // The PC variable page has no number attribute, so it stays apart from the INI pages.
            ini.variablesPc.values.forEach { c -> if (c.guardarEnMsq) sb.append(constante(c, memoria, ctx, "pcVariable")) }
            sb.append("</page>\n")
        }
        // Las páginas en el orden del INI, numeradas desde cero.
        for (pag in ini.paginas) {
            // INI pages are numbered from 1 but the file numbers them from 0. Page 1 is written as
            // number="0".
            sb.append("<page number=\"${pag.numero - 1}\" size=\"${pag.tamano}\">\n")
            ini.constantes.values
                .forEach { c -> if (c.pagina == pag.numero && c.guardarEnMsq) sb.append(constante(c, memoria, ctx, "constant")) }
            sb.append("</page>\n")
        }
        sb.append("</msq>\n")
        return sb.toString()
    }

    val aperturas = Regex("<(constant|pcVariable)\\b")
    /**
     * Only whitespace may follow the closing tag.
     */
    val cierre = Regex("</msq>\\s*$")
    val atributoNombre = Regex("name=\"([^\"]*)\"")
    val espacios = Regex("\\s+")

    /** Por qué una constante del archivo no se cargó. */
    sealed class Problema {
        data class Tamano(val trae: Int, val espera: Int) : Problema()
        data object Ilegible : Problema()
    }
}
