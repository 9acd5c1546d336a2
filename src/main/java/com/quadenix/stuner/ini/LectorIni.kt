package com.quadenix.stuner.ini

class LectorIni(private val texto: String) {

    /**
     * Collects page settings and constants for one section; a page must be set before any constant
     * line is accepted.
     */
    inner class Constantes {
        var nPaginas = 0
        var pagina = 0
        var littleEndian = true
        var tamanos: List<Int> = emptyList()
        var identificadores: List<String> = emptyList()
        var lectura: List<String> = emptyList()
        var escritura: List<String> = emptyList()
        var crc: List<String> = emptyList()
        var quemado: List<String> = emptyList()
        var bloqueMaximo = 251
        /**
         * Default used when blockReadTimeout is absent.
         */
        var esperaLecturaMs = 2000
        val constantes = LinkedHashMap<String, Constante>()
        // Última posición usada en cada página, para "lastOffset".
        val ultima = HashMap<Int, Int>()

        fun linea(l: LineaIni) {
            when (l.clave) {
                "blockReadTimeout" -> {
                    // Throws if the value is missing or not a number; there is no fallback to the
                    // default.
                    esperaLecturaMs = (tokens(l).first() as Token.Num).v.toInt()
                    return
                }
                "restrictSquirtRelationship" -> return
                "interWriteDelay" -> return
                "readSdCompressed" -> return
                "nPages" -> {
                    nPaginas = (tokens(l).first() as Token.Num).v.toInt()
                    return
                }
                "burnCommand" -> {
                    quemado = textos(l)
                    return
                }
                "pageValueWrite" -> {
                    // Only fills an empty list; pageChunkWrite always overwrites, so it wins
                    // whatever the order.
                    if (escritura.isEmpty()) {
                        escritura = textos(l)
                    }
                    return
                }
                "pageActivationDelay" -> return
                "page" -> {
                    pagina = (tokens(l).first() as Token.Num).v.toInt()
                    return
                }
                "messageEnvelopeFormat" -> {
                    // Read and discarded, so a missing value still throws.
                    tokens(l).first().comoTexto()
                    return
                }
                "endianness" -> {
                    littleEndian = tokens(l).first().comoTexto().equals("little", ignoreCase = true)
                    return
                }
                "validateArrayBounds" -> return
                "pageIdentifier" -> {
                    identificadores = textos(l)
                    return
                }
                "tsWriteBlocks" -> return
                "pageChunkWrite" -> {
                    escritura = textos(l)
                    return
                }
                "pageSize" -> {
                    tamanos = tokens(l).map { (it as Token.Num).v.toInt() }
                    return
                }
                "crc32CheckCommand" -> {
                    crc = textos(l)
                    return
                }
                "delayAfterPortOpen" -> {
                    tokens(l).first() as Token.Num
                    return
                }
                "blockingFactor" -> {
                    bloqueMaximo = (tokens(l).first() as Token.Num).v.toInt()
                    return
                }
                "pageReadCommand" -> {
                    lectura = textos(l)
                    return
                }
                "tableCrcCommand" -> return
            }
            val lista = tokens(l)
            var constante: Constante? = null
            // Needs name, type and position; lines before any nonzero page are silently ignored.
            if (lista.size >= 3 && pagina != 0) {
                val nombre = lista[0].comoTexto()
                val tipo = TipoDato.de(lista[1].comoTexto())
                if (tipo == null) {
                    aviso(l, "tipo " + lista[1].comoTexto())
                } else {
                    when (val pos = lista[2]) {
                        is Token.Num -> constante = armar(l, nombre, tipo, pagina, pos.v.toInt(), lista, 3)
                        is Token.Palabra -> if (pos.v != "lastOffset") {
                            aviso(l, "posición " + pos.v)
                        } else {
                            // ultima holds the previous constant's start, not its end, so this
                            // reuses that offset; 0 on an empty page.
                            constante = armar(l, nombre, tipo, pagina, ultima[pagina] ?: 0, lista, 3)
                        }
                        else -> aviso(l, "posición " + pos.comoTexto())
                    }
                }
            }
            if (constante != null) {
                if (constante.pagina > 0 && tamanos.isNotEmpty()) {
                    val fin = constante.posicion + constante.tamano
                    // Pages are 1-based; pages past the sizes list get no limit. Position 250 with
                    // 4 bytes on a 252-byte page warns.
                    if (fin > tamanos.getOrElse(constante.pagina - 1) { Int.MAX_VALUE }) {
                        aviso(l, "se sale de la página ${constante.pagina} (${constante.posicion}+${constante.tamano})")
                    }
                }
                // Stored even after a warning; a repeated name replaces the value but keeps its
                // first insertion slot.
                constantes[constante.nombre] = constante
                ultima[constante.pagina] = constante.posicion
            }
        }

        fun textos(l: LineaIni): List<String> = tokens(l).map { it.comoTexto() }
    }
}
