package com.quadenix.stuner.ecu

import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.Cadena
import com.quadenix.stuner.ini.Constante
import com.quadenix.stuner.ini.ContextoExpresion
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Escalar
import com.quadenix.stuner.ini.TipoDato
import com.quadenix.stuner.ini.Token
import com.quadenix.stuner.protocolo.Crc32

/**
 * Memoria de la ECU (una copia en RAM de cada página) más las variables PC del INI. Traduce entre el valor en
 * unidades (ingeniería) y el crudo que se escribe, leyendo/escribiendo sobre las copias en RAM de cada página.
 */
class MemoriaEcu(val def: DefinicionIni) {

    /** Copia en RAM de cada página; la `i`ésima mide `tamano` bytes. */
    val paginas: ArrayList<ByteArray> = ArrayList(def.paginas.map { ByteArray(it.tamano) })

    /**
     * Valores de las variables PC, por nombre —cada una por su índice de arreglo—. No es RAM de la ECU: para las
     * que están en la ECU se guarda el valor crudo; aquí se guarda el valor tal cual.
     */
    val pc = HashMap<String, DoubleArray>()
    /** Texto de las cadenas PC. */
    val pcTexto = HashMap<String, String>()

    /**
     * Variables PC que se han fijado o cargado. Solo estas se devuelven en [variablesPcCambiadas], no la
     * totalidad de `pc`.
     */
    val pcTocadas = LinkedHashSet<String>()

    init {
        // Arranque virginal: toda la PC a cero salvo lo que el INI fija por defecto.
        for (c in def.variablesPc.values) {
            val n = if (c is Arreglo) c.cantidad else 1
            val base: List<Double> = when (val d = def.porDefecto[c.nombre]) {
                is Token.Num -> listOf(d.v)
                is Token.Palabra -> numeros(d.v)
                is Token.Texto -> numeros(d.v)
                else -> emptyList()
            }
            // A single default value fills every element, and a shorter list pads with 0.0. A
            // default of "1 2" with cantidad 4 gives 1, 2, 0, 0.
            pc[c.nombre] = DoubleArray(n) { i -> if (base.size == 1) base[0] else base.getOrNull(i) ?: 0.0 }
        }
    }

    /**
     * Page numbers start at 1, so page 1 is `paginas[0]`.
     */
    fun bytes(pagina: Int): ByteArray = paginas[pagina - 1]

    fun cargarVariablesPc(variables: Map<String, List<Double>>) {
        for ((nombre, valores) in variables) {
            val destino = pc[nombre] ?: continue
            // Unknown names are skipped. A list of the wrong length, or one holding NaN or an
            // infinity, is dropped whole.
            if (valores.size != destino.size || valores.any { it.isNaN() || it.isInfinite() }) continue
            valores.forEachIndexed { i, v -> destino[i] = v }
            pcTocadas += nombre
        }
    }

    fun copia(): ArrayList<ByteArray> = ArrayList(paginas.map { it.copyOf() })

    fun crc(pagina: Int): Long = Crc32.calcular(bytes(pagina))

    /** Lee el valor crudo (sin traslado/escala) de un parámetro. */
    fun crudo(c: Constante, indice: Int): Double {
        if (!c.enEcu) return pc[c.nombre]?.getOrNull(indice) ?: 0.0
        val b = bytes(c.pagina)
        return when (c) {
            is Escalar -> Ejes.leer(b, c.posicion + indice * c.tipo.bytes, c.tipo, def.littleEndian)
            is Arreglo -> Ejes.leer(b, c.posicion + indice * c.tipo.bytes, c.tipo, def.littleEndian)
            is Bits -> indiceBits(c).toDouble()
            is Cadena -> 0.0
        }
    }

    /** Escribe un valor crudo. Devuelve el cambio, o `null` si los bytes quedaron iguales. */
    fun escribirCrudo(pagina: Int, posicion: Int, tipo: TipoDato, valor: Double): Cambio? {
        val b = bytes(pagina)
        // The old bytes are kept so a write that changes nothing returns null.
        val antes = b.copyOfRange(posicion, posicion + tipo.bytes)
        val v = if (tipo.flotante) {
            // Flotante: se guardan los bits del float tal cual, sin acotar.
            valor.toFloat().toRawBits().toLong()
        } else {
            // `rint` rounds halves to even, so 2.5 becomes 2.
            val entero = Math.rint(valor.coerceIn(tipo.minimoCrudo, tipo.maximoCrudo)).toLong()
            entero
        }
        val n = tipo.bytes
        for (i in 0 until n) {
            val byteI = if (def.littleEndian) i else n - 1 - i
            // `v ushr 8*i` is the i-th least significant byte. For a U16 of 0x1234 in big-endian
            // order, `b[posicion]` gets 0x12 and `b[posicion+1]` gets 0x34. Negative integers are
            // stored as their two's-complement low bytes.
            b[posicion + byteI] = (v ushr (8 * i)).toByte()
        }
        val despues = b.copyOfRange(posicion, posicion + n)
        return if (antes.contentEquals(despues)) null else Cambio(pagina, posicion, posicion + n)
    }

    /** Escribe el valor de un parámetro a partir de un valor en unidades (con escala/traslado/límites). */
    fun fijarValor(
        c: Constante,
        indice: Int,
        valor: Double,
        ctx: ContextoExpresion,
        acotar: Boolean,
    ): Cambio? {
        if (c is Bits) return fijarBits(c, valor.toInt())
        if (c is Cadena) return null
        val cuarteta = when (c) {
            is Escalar -> Cuarteta(c.escala.valor(ctx), c.traslado.valor(ctx), c.minimo.valor(ctx), c.maximo.valor(ctx))
            is Arreglo -> Cuarteta(c.escala.valor(ctx), c.traslado.valor(ctx), c.minimo.valor(ctx), c.maximo.valor(ctx))
            else -> return null
        }
        var v = valor
        if (acotar) {
            // min and max may come swapped, and ordering them keeps `coerceIn` from throwing.
            val lo = minOf(cuarteta.min, cuarteta.max)
            val hi = maxOf(cuarteta.min, cuarteta.max)
            v = v.coerceIn(lo, hi)
        }
        // PC variables store the unit value with no scaling. They return null because no ECU byte
        // changes.
        if (!c.enEcu) {
            // An index out of range is ignored and the name is not marked as touched.
            pc[c.nombre]?.let { a -> if (indice in a.indices) { a[indice] = v; pcTocadas += c.nombre } }
            return null
        }
        // This inverts `valor`'s (crudo + traslado) * escala. With escala 0.1 and traslado -40, a
        // value of 25 gives 25 / 0.1 + 40 = 290, which reads back as (290 - 40) * 0.1 = 25. A zero
        // scale writes raw 0.
        val crudo = if (cuarteta.escala != 0.0) v / cuarteta.escala - cuarteta.traslado else 0.0
        return escribirCrudo(c.pagina, c.posicion + indice * c.tipo.bytes, c.tipo, crudo)
    }

    /** Fija el valor (índice de opción) de un `bits`. */
    fun fijarBits(c: Bits, indice: Int): Cambio? {
        if (!c.enEcu) {
            pc[c.nombre]?.let { it[0] = indice.toDouble(); pcTocadas += c.nombre }
            return null
        }
        // Los bits se leen sobre la palabra sin signo del mismo ancho.
        val tipoBase = when (c.tipo) { TipoDato.S08 -> TipoDato.U08
            TipoDato.S16 -> TipoDato.U16
            TipoDato.S32 -> TipoDato.U32
            else -> c.tipo }
        val b = bytes(c.pagina)
        val palabra = Ejes.leer(b, c.posicion, tipoBase, def.littleEndian).toLong()
        // With ancho 3 and bitBajo 2 the mask is 0b111 << 2 = 0x1C. Bits outside it keep their
        // current value.
        val mascara = ((1L shl c.ancho) - 1L) shl c.bitBajo
        // The index is masked to `ancho` bits so it cannot spill into neighbouring fields. With
        // ancho 3, an index of 9 is stored as 1.
        val nuevo = (palabra and mascara.inv()) or ((indice.toLong() and ((1L shl c.ancho) - 1L)) shl c.bitBajo)
        // The unsigned base type makes `escribirCrudo` clamp to the unsigned range of the word, so
        // the whole word is written back unchanged outside the field.
        return escribirCrudo(c.pagina, c.posicion, tipoBase, nuevo.toDouble())
    }

    /** Valor en unidades de un `bits`: el índice de la opción seleccionada. */
    fun indiceBits(c: Bits): Int {
        if (!c.enEcu) return pc[c.nombre]?.getOrNull(0)?.toInt() ?: 0
        val b = bytes(c.pagina)
        val tipoBase = when (c.tipo) { TipoDato.S08 -> TipoDato.U08
            TipoDato.S16 -> TipoDato.U16
            TipoDato.S32 -> TipoDato.U32
            else -> c.tipo }
        val palabra = Ejes.leer(b, c.posicion, tipoBase, def.littleEndian).toLong()
        // The field is shifted down and masked. With word 0b10110, bitBajo 2 and ancho 3, the
        // result is 0b101 = 5.
        return ((palabra ushr c.bitBajo) and ((1L shl c.ancho) - 1L)).toInt()
    }

    /** Texto de una cadena (`scalar char`). */
    fun texto(c: Cadena): String {
        if (!c.enEcu) return pcTexto[c.nombre].orEmpty()
        val b = bytes(c.pagina)
        val sb = StringBuilder()
        // [offset_in_ram_page, offset_in_ram_page+size_in_bytes)
        for (i in 0 until c.largo) {
            val byteI = b[c.posicion + i].toInt() and 0xFF
            if (byteI == 0) break
            sb.append(byteI.toChar())
        }
        return sb.toString().trimEnd()
    }

    /** Valor en unidades de un escalar (en la posición `indice` si es arreglo). */
    fun valor(c: Constante, indice: Int, ctx: ContextoExpresion): Double = when (c) {
        is Escalar -> if (c.enEcu) (crudo(c, 0) + c.traslado.valor(ctx)) * c.escala.valor(ctx) else crudo(c, 0)
        is Arreglo -> if (c.enEcu) (crudo(c, indice) + c.traslado.valor(ctx)) * c.escala.valor(ctx) else crudo(c, indice)
        is Bits -> indiceBits(c).toDouble()
        is Cadena -> 0.0
    }

    /** Valores en unidades de todos los elementos de un arreglo. */
    fun valores(c: Arreglo, ctx: ContextoExpresion): DoubleArray {
        val e = c.escala.valor(ctx); val z = c.traslado.valor(ctx)
        return DoubleArray(c.cantidad) { i -> if (c.enEcu) (crudo(c, i) + z) * e else crudo(c, i) }
    }

    /**
     * Las variables PC fijadas o cargadas, en el formato `Map<nombre, valor por elemento>` que esta misma memoria
     * sabe cargar de vuelta con [cargarVariablesPc].
     */
    fun variablesPcCambiadas(): Map<String, List<Double>> =
        pcTocadas.mapNotNull { n -> pc[n]?.let { n to it.toList() } }.toMap()

    data class Cuarteta(val escala: Double, val traslado: Double, val min: Double, val max: Double)

    companion object {
        /** Números separados por espacios o tabuladores; lo que no es número se ignora. */
        @JvmStatic
        fun numeros(texto: String): List<Double> =
            texto.split(' ', '\t').mapNotNull { it.toDoubleOrNull() }
    }
}
