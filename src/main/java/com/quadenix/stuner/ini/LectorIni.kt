/*
 * Turns INI text into a DefinicionIni in one pass. leer strips comments, sends `#` lines to a
 * Preprocesador, skips inactive branches, tracks the current [section], and hands each key=value
 * line as a LineaIni to that section's handler. Handlers split values with tokens and store
 * results in the instance's maps and lists. Keys such as table, curve, dialog or loggerDef open a
 * block, and the keys that follow update that block through data-class copies. A RuntimeException
 * skips only its own line and adds to avisos; at the end leer builds the pages, applies noMsqSave
 * and assembles the result.
 */
package com.quadenix.stuner.ini

/**
 * Convierte el texto de un INI en una [DefinicionIni]. Las líneas que no se pueden leer se
 * saltan y quedan en [avisos] con su número de línea.
 */
class LectorIni(private val texto: String) {

    /** Una entrada por línea saltada: `línea N [Sección]: motivo`. */
    val avisos = ArrayList<String>()

    /**
     * Only the number and section of l are used, so leer builds a LineaIni with an empty key or
     * value just to report directive and syntax problems.
     */
    fun aviso(l: LineaIni, mensaje: String) {
        avisos.add("línea ${l.numero} [${l.seccion}]: $mensaje")
    }

    /**
     * Only the value after '=' is split; the key plays no part.
     */
    fun tokens(l: LineaIni): List<Token> = tokens(l.valor)

    /** Parte un valor en sus piezas separadas por comas (las comas dentro de "…", {…} o […] no cuentan). */
    fun tokens(valor: String): List<Token> {
        val piezas = ArrayList<String>()
        val actual = StringBuilder()
        // comillas is true inside double quotes; hondo counts open braces and brackets together in
        // one counter, so a comma splits only outside quotes at depth 0.
        var comillas = false
        var hondo = 0
        var i = 0
        while (i < valor.length) {
            val c = valor[i]
            when {
                // Inside quotes a backslash and the character after it are copied together, so \"
                // does not end the text; the backslash stays in the piece.
                comillas && c == '\\' && i + 1 < valor.length -> { actual.append(c).append(valor[i + 1]); i++ }
                c == '"' -> { comillas = !comillas; actual.append(c) }
                !comillas && (c == '{' || c == '[') -> { hondo++; actual.append(c) }
                !comillas && (c == '}' || c == ']') -> { hondo--; actual.append(c) }
                // Example: `"a,b", {f(x, y)}, 3` gives three pieces, because the first two commas
                // are inside quotes and braces.
                !comillas && hondo == 0 && c == ',' -> { piezas.add(actual.toString()); actual.setLength(0) }
                else -> actual.append(c)
            }
            i++
        }
        // Both throws are IllegalArgumentException, which leer catches as a RuntimeException and
        // records with this message.
        if (comillas) throw IllegalArgumentException("texto sin cerrar")
        // A surplus closing brace makes hondo negative, which is reported here too.
        if (hondo != 0) throw IllegalArgumentException("llaves o corchetes sin cerrar")
        // The last piece is added after the loop, so a trailing comma yields a final empty
        // Palabra.
        piezas.add(actual.toString())
        // Only a value that is entirely blank gives an empty list; a lone "," still gives two
        // empty Palabras.
        if (piezas.size == 1 && piezas[0].isBlank()) return emptyList()
        // The checks are tried in order: quotes win, so "12" stays Texto, not Num. Example:
        // `"rpm", {x*2}, [16x16], 0.5, U08` gives Texto(rpm), Expr(x*2), Forma(16x16), Num(0.5)
        // and Palabra(U08).
        return piezas.map { crudo ->
            val p = crudo.trim()
            when {
                p.length >= 2 && p.startsWith("\"") && p.endsWith("\"") -> Token.Texto(p.substring(1, p.length - 1))
                p.startsWith("{") && p.endsWith("}") -> Token.Expr(p.substring(1, p.length - 1).trim())
                p.startsWith("[") && p.endsWith("]") -> Token.Forma(p.substring(1, p.length - 1).trim())
                // Num keeps the trimmed source text alongside the parsed value.
                p.toDoubleOrNull() != null -> Token.Num(p.toDouble(), p)
                else -> Token.Palabra(p)
            }
        }
    }

    /**
     * A missing token gives the default. A Texto, Palabra or Forma is parsed from its text, so
     * "2.5" in quotes gives 2.5, while a non-numeric word throws and the whole line is skipped
     * with an aviso.
     */
    private fun magnitud(t: Token?, defecto: Double): Magnitud = when (t) {
        null -> Magnitud.Fija(defecto)
        is Token.Num -> Magnitud.Fija(t.v)
        is Token.Expr -> Magnitud.Calculada(Expresion.de(t.fuente))
        else -> Magnitud.Fija(t.comoTexto().toDoubleOrNull() ?: throw IllegalArgumentException("número " + t.comoTexto()))
    }

    /**
     * A missing token gives the shared empty label; numbers and words become fixed text.
     */
    private fun etiqueta(t: Token?): Etiqueta = when (t) {
        null -> Etiqueta.VACIA
        is Token.Expr -> Etiqueta.Calculada(Expresion.de(t.fuente))
        else -> Etiqueta.Fija(t.comoTexto())
    }

    /** Una condición: `{…}` o un nombre suelto; otra cosa (o nada) no es condición. */
    private fun condicion(t: Token?): Expresion? = when (t) {
        is Token.Expr -> Expresion.de(t.fuente)
        is Token.Palabra -> if (t.v.isEmpty()) null else Expresion.de(t.v)
        else -> null
    }

    /**
     * Only a Num is read, truncated toward zero (3.9 gives 3); any other token, even quoted
     * digits, gives defecto.
     */
    private fun entero(t: Token?, defecto: Int): Int = (t as? Token.Num)?.v?.toInt() ?: defecto

    /** `bajo:alto` (y `+desplazamiento` si [conMas]) de una forma `[…]`, o `null`. */
    private fun rangoBits(t: Token?, conMas: Boolean): MatchResult? {
        // Only unsigned integers match. With conMas, "[0:3+2]" gives groups 0, 3 and 2; without
        // it, the same text does not match at all.
        val patron = if (conMas) """^\s*(\d+)\s*:\s*(\d+)\s*(?:\+\s*(\d+))?\s*$""" else """^\s*(\d+)\s*:\s*(\d+)\s*$"""
        // A token that is not a Forma is searched as "", which never matches, so the result is
        // null.
        return Regex(patron).find((t as? Token.Forma)?.fuente ?: "")
    }

    /**
     * Arma una constante de clase [clase] (`scalar`, `array`, `bits`, `string`) con sus datos desde
     * `lista[desde]`: unidades, escala, traslado, mínimo, máximo y decimales; antes, la forma
     * `[filas x columnas]` de un arreglo, el rango `[bajo:alto]` (o `[bajo:alto+desplazamiento]`)
     * y las opciones de unos bits, o el largo de un texto.
     */
    fun armar(l: LineaIni, clase: String, tipo: TipoDato, pagina: Int, posicion: Int, lista: List<Token>, desde: Int): Constante? {
        // Positions are relative to desde; a position past the end gives null, so etiqueta and
        // magnitud fall back to their defaults.
        fun t(i: Int) = lista.getOrNull(desde + i)
        // A scalar defaults to scale 1, translation 0, limits from the type's raw range and 0
        // decimals. Every kind starts with guardarEnMsq true until leer applies noMsqSave.
        return when (clase) {
            "scalar" -> Escalar(l.clave, pagina, posicion, tipo, etiqueta(t(0)), magnitud(t(1), 1.0), magnitud(t(2), 0.0),
                magnitud(t(3), tipo.minimoCrudo), magnitud(t(4), tipo.maximoCrudo), magnitud(t(5), 0.0), l.numero, true)
            "array" -> {
                // Splits on x or X: "[16x12]" gives [16, 12] and "[8]" gives [8]. A non-number, a
                // zero or negative size, or three or more parts is rejected.
                val forma = (t(0) as? Token.Forma)?.fuente?.split('x', 'X')?.map { it.trim().toIntOrNull() }
                if (forma == null || forma.size > 2 || forma.any { it == null || it <= 0 }) {
                    aviso(l, "forma " + (t(0)?.comoTexto() ?: "ausente"))
                    return null
                }
                // The second dimension defaults to 1, so "[8]" builds an 8 by 1 array.
                Arreglo(l.clave, pagina, posicion, tipo, forma[0]!!, forma.getOrNull(1) ?: 1, etiqueta(t(1)),
                    magnitud(t(2), 1.0), magnitud(t(3), 0.0), magnitud(t(4), tipo.minimoCrudo), magnitud(t(5), tipo.maximoCrudo),
                    magnitud(t(6), 0.0), l.numero, true)
            }
            "bits" -> {
                // Example: "[0:3+2]" gives bajo 0, alto 3 and desplazamiento 2.
                val rango = rangoBits(t(0), true)
                if (rango == null) {
                    aviso(l, "bits " + (t(0)?.comoTexto() ?: "ausentes"))
                    return null
                }
                // An absent "+n" group is "", so mas.toIntOrNull() gives the 0 used below.
                val (bajo, alto, mas) = rango.destructured
                // Every token after the range becomes an option text, in order.
                Bits(l.clave, pagina, posicion, tipo, bajo.toInt(), alto.toInt(), lista.drop(desde + 1).map { it.comoTexto() },
                    l.numero, mas.toIntOrNull() ?: 0)
            }
            "string" -> Cadena(l.clave, pagina, posicion, (t(0) as Token.Num).v.toInt(), l.numero)
            else -> {
                // Any other class is reported and no constant is built.
                aviso(l, "clase " + clase)
                null
            }
        }
    }

    // Estado de la lectura: lo que cada sección va llenando.
    private var firma = ""
    /**
     * Header defaults kept when the file has no versionInfo, ochGetCommand or ochBlockSize.
     */
    private var comandoVersion = "S"
    private var comandoVivo = ""
    private var tamanoVivo = 0
    /**
     * PC variables built by variablePc, on page 0 at position 0.
     */
    private val variablesPc = LinkedHashMap<String, Constante>()
    private val canales = LinkedHashMap<String, Canal>()
    private val tablas = LinkedHashMap<String, Tabla3D>()
    private val curvas = LinkedHashMap<String, Curva>()
    private val dialogos = LinkedHashMap<String, Dialogo>()
    private val menus = ArrayList<Menu>()
    private val ayudas = LinkedHashMap<String, String>()
    private val reinicioRequerido = LinkedHashSet<String>()
    /**
     * Raw token per constant name; a later defaultValue for the same name replaces the earlier
     * one.
     */
    private val porDefecto = LinkedHashMap<String, Token>()
    /**
     * Names collected from noMsqSave, applied after all lines are read, so their order relative to
     * the definitions does not matter.
     */
    private val sinMsq = LinkedHashSet<String>()
    private val comandosControlador = LinkedHashMap<String, String>()
    private val medidores = LinkedHashMap<String, Medidor>()
    private val indicadores = ArrayList<Indicador>()
    private val registro = ArrayList<EntradaRegistro>()
    private val registradores = ArrayList<Registrador>()
    private val tablasReferencia = ArrayList<TablaReferencia>()
    /**
     * One entry per analysis section name; leer reads out only the VeAnalyze and WueAnalyze
     * entries.
     */
    private val analisis = HashMap<String, AnalisisIni>()

    // El bloque abierto en su sección: la última tabla, curva, diálogo, selector, menú,
    // registrador o tabla de referencia declarados.
    private var tabla: String? = null
    private var curva: String? = null
    private var dialogo: Dialogo? = null
    private var selector: ArrayList<OpcionSelector>? = null
    private var menu: Menu? = null
    private var grupo: String? = null
    private var categoria: String? = null
    /**
     * Index into registradores of the open logger; -1 means none is open yet.
     */
    private var registrador = -1
    /**
     * Index into tablasReferencia; while it is 0 or more, UserDefined keys go to that reference
     * table instead of a dialog.
     */
    private var referencia = -1

    /** Lee todo el texto con los [ajustes] dados como símbolos iniciales de `#if`. */
    fun leer(ajustes: Map<String, Boolean>): DefinicionIni {
        // The symbols the preprocessor ends with are copied into the result.
        val pre = Preprocesador(ajustes)
        val constantes = Constantes()
        var seccion = ""
        // lines() splits on \n, \r\n and \r, so every line ending counts.
        val lineas = texto.lines()
        lineas.forEachIndexed { indice, cruda ->
            val numero = indice + 1
            // The comment is cut before trimming, so a line holding only "; note" becomes empty
            // and is skipped.
            val linea = sinComentario(cruda).trim()
            if (linea.isEmpty()) return@forEachIndexed
            // Directives are handled even inside inactive branches, so the preprocessor can track
            // nesting and #else and #endif. Only IllegalStateException is turned into an aviso
            // here.
            if (linea.startsWith("#")) {
                try {
                    pre.directiva(linea)
                } catch (e: IllegalStateException) {
                    aviso(LineaIni(numero, seccion, "", linea), e.message ?: linea)
                }
                return@forEachIndexed
            }
            // Inactive lines are dropped before the section check, so a [section] header inside a
            // false #if does not change the section.
            if (!pre.activo()) return@forEachIndexed
            if (linea.startsWith("[")) {
                // Takes the text between '[' and the first ']': "[Constants]" gives Constants;
                // with no ']' the rest of the line is used.
                seccion = linea.substring(1).substringBefore(']').trim()
                // Only these are closed by a new section; tabla, curva and registrador stay open
                // across sections.
                dialogo = null; selector = null; menu = null; grupo = null; categoria = null; referencia = -1
                return@forEachIndexed
            }
            val igual = linea.indexOf('=')
            // A line with no '=', or with '=' first and so no key, is reported with the whole text
            // as its key.
            if (igual <= 0) {
                aviso(LineaIni(numero, seccion, linea, ""), "falta «=»")
                return@forEachIndexed
            }
            // Splits at the first '=' only, so values such as settingOption's `ego=1` keep their
            // own '='.
            val l = LineaIni(numero, seccion, linea.substring(0, igual).trim(), linea.substring(igual + 1).trim())
            try {
                // Sections not listed here are skipped without any aviso.
                when (seccion) {
                    "MegaTune", "TunerStudio" -> cabecera(l)
                    "Constants" -> constantes.linea(l)
                    "PcVariables" -> variablePc(l)
                    "ConstantsExtensions" -> extension(l)
                    "OutputChannels" -> canal(l)
                    "TableEditor" -> tabla(l)
                    "CurveEditor" -> curva(l)
                    "UserDefined" -> dialogo(l)
                    "Menu" -> menu(l)
                    "SettingContextHelp" -> ayudas[l.clave] = tokens(l).joinToString(" ") { it.comoTexto() }
                    "ControllerCommands" -> comandosControlador[l.clave] = tokens(l).joinToString("") { it.comoTexto() }
                    "GaugeConfigurations" -> medidor(l)
                    "FrontPage" -> if (l.clave == "indicator") indicador(l)
                    "Datalog" -> if (l.clave == "entry") entrada(l)
                    "LoggerDefinition" -> registrador(l)
                    "VeAnalyze", "WueAnalyze" -> analisis(l)
                }
            } catch (e: RuntimeException) {
                // Un valor que falta o no es del tipo pedido salta la línea y queda anotado.
                aviso(l, e.message ?: e.toString())
            }
        }
        // An unclosed #if is reported against the last line number.
        if (pre.abierto()) aviso(LineaIni(lineas.size, seccion, "", ""), "#if sin #endif")

        val c = constantes
        val paginas = ArrayList<PaginaIni>()
        // Un solo comando para todas las páginas vale para cada una.
        fun de(lista: List<String>, i: Int) = lista.getOrElse(i) { lista.lastOrNull() ?: "" }
        // The count is the larger of nPages and the number of pageSize entries. Example: nPages 2
        // with three sizes builds pages 1 to 3; a page with no size gets 0.
        for (i in 0 until maxOf(c.nPaginas, c.tamanos.size)) {
            paginas.add(PaginaIni(i + 1, c.tamanos.getOrElse(i) { 0 }, de(c.identificadores, i), de(c.lectura, i),
                de(c.escritura, i), de(c.crc, i), de(c.quemado, i)))
        }
        // noMsqSave deja fuera del .msq los escalares y arreglos nombrados.
        for (nombre in sinMsq) {
            // Each name is looked up among both page constants and PC variables. Only Escalar and
            // Arreglo entries are replaced, in their existing map position; unknown names and
            // other kinds are left as they are.
            for (mapa in listOf(c.constantes, variablesPc)) {
                when (val k = mapa[nombre]) {
                    is Escalar -> mapa[nombre] = k.copy(guardarEnMsq = false)
                    is Arreglo -> mapa[nombre] = k.copy(guardarEnMsq = false)
                    else -> Unit
                }
            }
        }
        // The table block falls back to bloqueMaximo when tableBlockingFactor was absent or not
        // positive. The analysis entries are null when their section never appeared.
        return DefinicionIni(
            firma, null, comandoVersion, c.littleEndian, paginas,
            c.bloqueMaximo, if (c.bloqueTablas > 0) c.bloqueTablas else c.bloqueMaximo, c.esperaLecturaMs,
            comandoVivo, tamanoVivo, c.constantes, variablesPc, canales, tablas, curvas, dialogos, menus, ayudas,
            reinicioRequerido, porDefecto, comandosControlador, medidores, ArrayList<Any>(), indicadores, registro,
            registradores, tablasReferencia, LinkedHashSet(pre.simbolos), LinkedHashMap<Any, Any>(), emptyList<Any>(),
            ArrayList(), LinkedHashSet(), analisis["VeAnalyze"], analisis["WueAnalyze"],
        )
    }

    /** La línea sin su comentario (`;` fuera de comillas y llaves). */
    private fun sinComentario(linea: String): String {
        var comillas = false
        var hondo = 0
        var escapado = false
        for (i in linea.indices) {
            // The character after an escaping backslash is skipped, so \" inside quotes does not
            // toggle comillas.
            if (escapado) { escapado = false; continue }
            when (linea[i]) {
                '\\' -> if (comillas) escapado = true
                '"' -> comillas = !comillas
                '{' -> if (!comillas) hondo++
                '}' -> if (!comillas) hondo--
                ';' -> if (!comillas && hondo <= 0) return linea.substring(0, i)
            }
        }
        // With no comment the line comes back unchanged.
        return linea
    }

    private fun cabecera(l: LineaIni) {
        // Only signature and versionInfo are read, each from its first token. An empty value
        // throws NoSuchElementException, which leer records; other header keys are ignored.
        when (l.clave) {
            "signature" -> firma = tokens(l).first().comoTexto().trim()
            "versionInfo" -> comandoVersion = tokens(l).first().comoTexto()
        }
    }

    /** `nombre = clase, TIPO, …` sin posición: vive en el PC (página 0). */
    private fun variablePc(l: LineaIni) {
        // The first token is the class and the second the type, so armar starts at index 2. A line
        // with fewer than two tokens throws and is recorded by leer.
        val lista = tokens(l)
        val tipo = TipoDato.de(lista[1].comoTexto())
        if (tipo == null) {
            aviso(l, "tipo " + lista[1].comoTexto())
            return
        }
        // Entries by the same name replace earlier ones; no page bounds check or lastOffset
        // applies here.
        armar(l, lista[0].comoTexto(), tipo, 0, 0, lista, 2)?.let { variablesPc[it.nombre] = it }
    }

    private fun extension(l: LineaIni) {
        val lista = tokens(l)
        // requiresPowerCycle and noMsqSave take every token's text. defaultValue needs two tokens
        // and stores the second token unparsed.
        when (l.clave) {
            "requiresPowerCycle" -> lista.forEach { reinicioRequerido.add(it.comoTexto()) }
            "defaultValue" -> porDefecto[lista[0].comoTexto()] = lista[1]
            "noMsqSave" -> lista.forEach { sinMsq.add(it.comoTexto()) }
        }
    }

    private fun canal(l: LineaIni) {
        val lista = tokens(l)
        when (l.clave) {
            "ochBlockSize" -> { tamanoVivo = (lista.first() as Token.Num).v.toInt(); return }
            "ochGetCommand" -> { comandoVivo = lista.first().comoTexto(); return }
        }
        val primera = lista.firstOrNull()
        // A first token in braces makes a computed channel; its optional second token is kept as
        // text.
        if (primera is Token.Expr) {
            canales[l.clave] = CanalCalculado(l.numero, Expresion.de(primera.fuente), l.clave, lista.getOrNull(1)?.comoTexto())
            return
        }
        val clase = primera?.comoTexto()
        val tipo = lista.getOrNull(1)?.let { TipoDato.de(it.comoTexto()) }
        val posicion = lista.getOrNull(2) as? Token.Num
        // Stored channels need scalar or bits, a known type and a numeric offset; anything else
        // gets an aviso.
        if ((clase != "scalar" && clase != "bits") || tipo == null || posicion == null) {
            aviso(l, "canal " + l.valor)
            return
        }
        if (clase == "scalar") {
            // Units are taken from index 3, scale from index 4 (default 1) and translation from
            // index 5 (default 0). A repeated key replaces the earlier channel in place.
            canales[l.clave] = CanalEscalar(l.clave, posicion.v.toInt(), tipo, etiqueta(lista.getOrNull(3)),
                magnitud(lista.getOrNull(4), 1.0), magnitud(lista.getOrNull(5), 0.0), l.numero)
            return
        }
        // Here "+n" is not accepted: "[0:1]" at offset 3 gives bits 0 to 1, while "[0:1+2]" is
        // reported.
        val rango = rangoBits(lista.getOrNull(3), false)
        if (rango == null) {
            aviso(l, "bits " + (lista.getOrNull(3)?.comoTexto() ?: "ausentes"))
            return
        }
        canales[l.clave] = CanalBits(l.clave, posicion.v.toInt(), tipo, rango.groupValues[1].toInt(), rango.groupValues[2].toInt(), l.numero)
    }

    private fun tabla(l: LineaIni) {
        val lista = tokens(l)
        // table opens a block keyed by its first token. The fourth token is kept only if numeric,
        // otherwise 0; the other fields start empty until later keys fill them.
        if (l.clave == "table") {
            val id = lista[0].comoTexto()
            tablas[id] = Tabla3D(id, lista[1].comoTexto(), lista[2].comoTexto(), entero(lista.getOrNull(3), 0), "", null, "", null,
                "", emptyList(), null, emptyList(), null, l.numero)
            tabla = id
            return
        }
        // tabla is set only right after its entry is stored, so the lookup finds it. A key before
        // any table throws, and leer records it.
        val t = tablas[tabla ?: throw IllegalStateException("«${l.clave}» antes de «table»")]!!
        // Each key stores a copy under the same id, so the last value for a key wins.
        tablas[t.id] = when (l.clave) {
            "xBins" -> t.copy(binesX = lista[0].comoTexto(), canalX = lista.getOrNull(1)?.comoTexto())
            "yBins" -> t.copy(binesY = lista[0].comoTexto(), canalY = lista.getOrNull(1)?.comoTexto())
            "zBins" -> t.copy(valores = lista[0].comoTexto())
            "xyLabels" -> t.copy(etiquetasXY = lista.map { etiqueta(it) })
            "topicHelp" -> t.copy(ayuda = lista.firstOrNull()?.comoTexto())
            "gridHeight" -> t.copy(alturaRejilla = (lista.first() as Token.Num).v)
            "upDownLabel" -> {
                // Cada texto abre un par; un número o fórmula que lo sigue es su paso.
                val pares = ArrayList<Pair<Etiqueta, Magnitud?>>()
                for (k in lista) {
                    // Example: `"Up", 1, "Down", {s}` gives (Up, 1) and (Down, s). A first token
                    // that is not text still opens a pair, and a second number in a row replaces
                    // the step.
                    if (k is Token.Texto || pares.isEmpty()) pares.add(etiqueta(k) to null)
                    else pares[pares.size - 1] = pares.last().first to magnitud(k, 0.0)
                }
                t.copy(arribaAbajo = pares)
            }
            else -> t
        }
    }

    /**
     * The first two tokens are required; a missing one throws and skips the line. The third is an
     * int, default 0.
     */
    private fun eje(lista: List<Token>): Triple<Magnitud, Magnitud, Int> =
        Triple(magnitud(lista[0], 0.0), magnitud(lista[1], 0.0), entero(lista.getOrNull(2), 0))

    private fun curva(l: LineaIni) {
        val lista = tokens(l)
        if (l.clave == "curve") {
            val id = lista[0].comoTexto()
            // The title defaults to the curve id when only one token is given.
            curvas[id] = Curva(id, lista.getOrNull(1)?.comoTexto() ?: id, emptyList(), null, null, "", null, emptyList(),
                emptyList(), null, null, l.numero)
            curva = id
            return
        }
        val k = curvas[curva ?: throw IllegalStateException("«${l.clave}» antes de «curve»")]!!
        // yBins and lineLabel append, so several lines add up in file order; the other keys
        // replace their field.
        curvas[k.id] = when (l.clave) {
            "columnLabel" -> k.copy(etiquetasColumnas = lista.map { it.comoTexto() })
            "xAxis" -> k.copy(ejeX = eje(lista))
            "yAxis" -> k.copy(ejeY = eje(lista))
            "xBins" -> k.copy(binesX = lista[0].comoTexto(), canalX = lista.getOrNull(1)?.comoTexto())
            "yBins" -> k.copy(binesY = k.binesY + lista[0].comoTexto())
            "lineLabel" -> k.copy(etiquetasLineas = k.etiquetasLineas + lista.map { it.comoTexto() })
            "topicHelp" -> k.copy(ayuda = lista.firstOrNull()?.comoTexto())
            "gauge" -> k.copy(medidor = lista.firstOrNull()?.comoTexto())
            else -> k
        }
    }

    private fun dialogo(l: LineaIni) {
        val lista = tokens(l)
        fun texto(i: Int) = lista.getOrNull(i)?.comoTexto()
        when (l.clave) {
            "dialog" -> {
                // Opening a dialog also ends any reference-table block, so later keys go to this
                // dialog.
                val d = Dialogo(lista[0].comoTexto(), texto(1) ?: "", texto(2), ArrayList<ElementoDialogo>(), null, l.numero)
                dialogos[d.nombre] = d
                dialogo = d
                referencia = -1
                return
            }
            "referenceTable" -> {
                // A reference table starts with default values that its later keys replace; it
                // also closes any open dialog.
                tablasReferencia.add(TablaReferencia(lista[0].comoTexto(), texto(1) ?: "", emptyList(), null, 0, 1, 1.0,
                    emptyMap(), emptyList(), emptyList(), null))
                referencia = tablasReferencia.size - 1
                dialogo = null
                return
            }
        }
        // Every key other than dialog and referenceTable, including topicHelp, goes to the open
        // reference table.
        if (referencia >= 0) {
            referencia(l, lista)
            return
        }
        val d = dialogo ?: throw IllegalStateException("«${l.clave}» antes de «dialog»")
        if (l.clave == "topicHelp") {
            // Both the map entry and the open pointer are updated, and the copy shares the same
            // elements list, so earlier elements stay.
            val nuevo = d.copy(ayuda = texto(0))
            dialogos[d.nombre] = nuevo
            dialogo = nuevo
            return
        }
        @Suppress("UNCHECKED_CAST")
        val elementos = d.elementos as ArrayList<ElementoDialogo>
        val elemento: ElementoDialogo = when (l.clave) {
            "field", "displayOnlyField" -> {
                // «constante[i]» señala un elemento de un arreglo.
                val destino = (lista.getOrNull(1) as? Token.Palabra)?.v?.takeIf { it.isNotEmpty() }
                // Example: "afrTable[3]" gives name afrTable and index 3; "x[a]" keeps name x with
                // no index. A quoted target is not a Palabra and gives no target.
                val indice = destino?.let { Regex("""\[(\d+)]$""").find(it) }
                ElementoDialogo.Campo(texto(0) ?: "", destino?.substringBefore('['), indice?.groupValues?.get(1)?.toInt(),
                    condicion(lista.getOrNull(2)), condicion(lista.getOrNull(3)), l.clave == "displayOnlyField", l.numero)
            }
            "slider" -> ElementoDialogo.Deslizador(texto(0) ?: "", lista[1].comoTexto(), texto(2), condicion(lista.getOrNull(3)), l.numero)
            "indicator" -> ElementoDialogo.Luz(l.numero, condicion(lista[0]) ?: throw IllegalArgumentException("indicador sin condición"),
                texto(1) ?: "", texto(2) ?: "")
            "liveGraph" -> ElementoDialogo.Grafica(lista[0].comoTexto(), texto(1) ?: "", lista.drop(2).mapNotNull { condicion(it) }, l.numero)
            "settingSelector" -> {
                val opciones = ArrayList<OpcionSelector>()
                // Later settingOption lines fill this list. Opening a new dialog does not clear
                // it; only a section change does.
                selector = opciones
                ElementoDialogo.Selector(texto(0) ?: "", condicion(lista.getOrNull(1)), opciones, l.numero)
            }
            "settingOption" -> {
                val opciones = selector ?: throw IllegalStateException("«settingOption» antes de «settingSelector»")
                val asignaciones = LinkedHashMap<String, String>()
                // Each token after the label must contain '='. Example: `"On", ego=1` gives {ego:
                // 1}. Options go into the selector, not into the dialog's element list.
                for (k in lista.drop(1)) {
                    val asignacion = k.comoTexto()
                    if ('=' !in asignacion) throw IllegalArgumentException("asignación " + asignacion)
                    asignaciones[asignacion.substringBefore('=').trim()] = asignacion.substringAfter('=').trim()
                }
                opciones.add(OpcionSelector(texto(0) ?: "", asignaciones))
                return
            }
            "commandButton" -> ElementoDialogo.Boton(texto(0) ?: "", lista[1].comoTexto(), condicion(lista.getOrNull(2)),
                ArrayList(lista.drop(3).map { it.comoTexto() }), l.numero)
            "panel" -> {
                // A second token in braces means there is no position. `p, {a}` takes {a} as the
                // first condition, while `p, West, {a}` keeps West as the position.
                val conPosicion = lista.getOrNull(1) !is Token.Expr
                ElementoDialogo.Panel(lista[0].comoTexto(), if (conPosicion) texto(1) else null,
                    condicion(lista.getOrNull(if (conPosicion) 2 else 1)), condicion(lista.getOrNull(if (conPosicion) 3 else 2)), l.numero)
            }
            "gauge" -> ElementoDialogo.MedidorVivo(lista[0].comoTexto(), l.numero)
            else -> ElementoDialogo.Otro(l.clave, ArrayList(lista.map { it.comoTexto() }), l.numero)
        }
        elementos.add(elemento)
    }

    /** Las claves de un bloque `referenceTable`. */
    private fun referencia(l: LineaIni, lista: List<Token>) {
        val r = tablasReferencia[referencia]
        // A position that is missing or not numeric throws, and leer records the line.
        fun num(i: Int) = (lista[i] as Token.Num).v
        // Example for tableIdentifier: `0, "A", 1, "B"` gives (0, A) and (1, B); an odd token
        // count fails on the last pair. tableLimits is keyed by its first int, so a repeated key
        // replaces it.
        tablasReferencia[referencia] = when (l.clave) {
            "topicHelp" -> r.copy(ayuda = lista.firstOrNull()?.comoTexto())
            "tableIdentifier" -> r.copy(identificadores = lista.chunked(2).map { (n, t) -> (n as Token.Num).v.toInt() to t.comoTexto() })
            "adcCount" -> r.copy(puntos = num(0).toInt())
            "bytesPerAdc" -> r.copy(bytesPorPunto = num(0).toInt())
            "scale" -> r.copy(escala = num(0))
            "tableLimits" -> r.copy(limites = r.limites + (num(0).toInt() to LimiteReferencia(num(1), num(2), num(3))))
            "thermOption" -> r.copy(termistores = r.termistores + OpcionTermistor(lista[0].comoTexto(), num(1),
                (0 until 3).map { num(2 + 2 * it).toInt() to num(3 + 2 * it) }))
            "solution" -> r.copy(soluciones = r.soluciones + SolucionReferencia(lista[0].comoTexto(), condicion(lista.getOrNull(1))))
            "tableGenerator" -> r.copy(lineal = GeneradorLineal(lista[0].comoTexto(), lista[1].comoTexto(), lista[2].comoTexto(),
                num(3), num(4), num(5), num(6)))
            else -> r
        }
    }

    private fun menu(l: LineaIni) {
        val lista = tokens(l)
        when (l.clave) {
            "menu" -> {
                val m = Menu(lista.firstOrNull()?.comoTexto() ?: "", ArrayList<ElementoMenu>())
                menus.add(m)
                menu = m
                grupo = null
            }
            "groupMenu" -> grupo = lista.firstOrNull()?.comoTexto()
            "subMenu", "groupChildMenu" -> {
                val m = menu ?: throw IllegalStateException("«${l.clave}» antes de «menu»")
                // A subMenu is never grouped, and it ends the current group for the lines after
                // it.
                if (l.clave == "subMenu") grupo = null
                // Un número tras la etiqueta (índice de ayuda) se salta; luego van habilitado y visible.
                val condiciones = lista.drop(2).filter { it !is Token.Num }
                (m.elementos as ArrayList<ElementoMenu>).add(ElementoMenu(lista[0].comoTexto(), lista.getOrNull(1)?.comoTexto() ?: "",
                    condicion(condiciones.getOrNull(0)), condicion(condiciones.getOrNull(1)), grupo, l.numero))
            }
        }
    }

    private fun medidor(l: LineaIni) {
        val lista = tokens(l)
        // The category applies to every gauge that follows until the next gaugeCategory or section
        // change.
        if (l.clave == "gaugeCategory") {
            categoria = lista.firstOrNull()?.comoTexto()
            return
        }
        // The magnitudes at indices 3 to 8 default to 0, 100, 0, 0, 100 and 100; the ints at 9 and
        // 10 default to 0.
        medidores[l.clave] = Medidor(l.clave, lista[0].comoTexto(), etiqueta(lista.getOrNull(1)), etiqueta(lista.getOrNull(2)),
            magnitud(lista.getOrNull(3), 0.0), magnitud(lista.getOrNull(4), 100.0), magnitud(lista.getOrNull(5), 0.0),
            magnitud(lista.getOrNull(6), 0.0), magnitud(lista.getOrNull(7), 100.0), magnitud(lista.getOrNull(8), 100.0),
            entero(lista.getOrNull(9), 0), entero(lista.getOrNull(10), 0), categoria)
    }

    private fun indicador(l: LineaIni) {
        val lista = tokens(l)
        // The first token must be a condition; tokens 1 and 2 are required, and the rest are kept
        // as texts.
        indicadores.add(Indicador(condicion(lista[0]) ?: throw IllegalArgumentException("indicador sin condición"),
            lista[1].comoTexto(), lista[2].comoTexto(), ArrayList(lista.drop(3).map { it.comoTexto() })))
    }

    private fun entrada(l: LineaIni) {
        val lista = tokens(l)
        // The label defaults to the name, the type to "float", the format to "%.1f", and the
        // condition, at index 4, to none.
        registro.add(EntradaRegistro(lista[0].comoTexto(), lista.getOrNull(1)?.comoTexto() ?: lista[0].comoTexto(),
            lista.getOrNull(2)?.comoTexto() ?: "float", lista.getOrNull(3)?.comoTexto() ?: "%.1f", condicion(lista.getOrNull(4))))
    }

    private fun registrador(l: LineaIni) {
        val lista = tokens(l)
        // loggerDef appends a logger and makes it the target of later keys, even in later
        // sections.
        if (l.clave == "loggerDef") {
            registradores.add(Registrador(lista[0].comoTexto(), lista.getOrNull(1)?.comoTexto() ?: "", lista.getOrNull(2)?.comoTexto() ?: "",
                null, null, null, 0, 0, 0, emptyList(), null))
            registrador = registradores.size - 1
            return
        }
        if (registrador < 0) throw IllegalStateException("«${l.clave}» antes de «loggerDef»")
        val r = registradores[registrador]
        // Each key stores a copy at the same index. recordDef reads its last token, and
        // recordField takes a scale only from a numeric fifth token, otherwise 1.0.
        registradores[registrador] = when (l.clave) {
            "startCommand" -> r.copy(inicio = lista.firstOrNull()?.comoTexto())
            "stopCommand" -> r.copy(fin = lista.firstOrNull()?.comoTexto())
            "dataReadCommand" -> r.copy(lectura = lista.firstOrNull()?.comoTexto())
            "dataReadTimeout" -> r.copy(esperaMs = entero(lista.first(), 0))
            "dataLength" -> r.copy(largoDatos = entero(lista.first(), 0))
            "recordDef" -> r.copy(bytesPorRegistro = entero(lista.last(), 0))
            "recordField" -> r.copy(campos = r.campos + CampoRegistrador(lista[0].comoTexto(), lista[1].comoTexto(),
                entero(lista[2], 0), entero(lista[3], 0), (lista.getOrNull(4) as? Token.Num)?.v ?: 1.0, lista.getOrNull(5)?.comoTexto() ?: ""))
            "dataReadyCondition" -> r.copy(listo = condicion(lista.firstOrNull()))
            else -> r
        }
    }

    private fun analisis(l: LineaIni) {
        val lista = tokens(l)
        // The first line of a section creates its empty entry, so both section names accumulate
        // separately.
        val a = analisis.getOrPut(l.seccion) { AnalisisIni(emptyList(), emptyList(), emptyList(), emptySet()) }
        analisis[l.seccion] = when (l.clave) {
            "veAnalyzeMap", "wueAnalyzeMap" -> a.copy(mapa = lista.map { it.comoTexto() })
            "lambdaTargetTables" -> a.copy(tablasObjetivo = lista.map { it.comoTexto() })
            "filter" -> {
                val nombre = lista[0].comoTexto()
                // A single token such as std_DeadLambda adds DeadLambda to the standard names. Any
                // other filter needs at least five tokens, with the fifth numeric, and is
                // adjustable only when the sixth is "true".
                if (lista.size == 1 && nombre.startsWith("std_")) {
                    a.copy(estandar = a.estandar + nombre.removePrefix("std_"))
                } else {
                    a.copy(filtros = a.filtros + FiltroAnalisis(nombre, lista[1].comoTexto(), lista[2].comoTexto(), lista[3].comoTexto(),
                        (lista[4] as Token.Num).v, lista.getOrNull(5)?.comoTexto() == "true"))
                }
            }
            else -> a
        }
    }


    /**
     * Inner so it can use tokens, armar and aviso; holds the state of the [Constants] section that
     * leer turns into pages.
     */
    inner class Constantes {
        var nPaginas = 0
        /**
         * The current page for constant lines; while it is 0, constants are dropped without an
         * aviso.
         */
        var pagina = 0
        var littleEndian = true
        var tamanos: List<Int> = emptyList()
        var identificadores: List<String> = emptyList()
        var lectura: List<String> = emptyList()
        var escritura: List<String> = emptyList()
        var crc: List<String> = emptyList()
        var quemado: List<String> = emptyList()
        /**
         * Defaults used when the file has no blockingFactor or blockReadTimeout.
         */
        var bloqueMaximo = 251
        /** Bloque de las tablas; sin tableBlockingFactor, el mismo [bloqueMaximo]. */
        var bloqueTablas = 0
        var esperaLecturaMs = 2000
        val constantes = LinkedHashMap<String, Constante>()
        // Última posición usada en cada página, para "lastOffset".
        val ultima = HashMap<Int, Int>()

        /**
         * Known setting keys return early; everything else is treated as a constant definition.
         */
        fun linea(l: LineaIni) {
            when (l.clave) {
                "blockReadTimeout" -> {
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
                    // pageChunkWrite always replaces escritura, while pageValueWrite applies only
                    // when nothing is set yet, so pageChunkWrite wins in either order.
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
                    // The value is read and not kept; an empty value still throws and is recorded.
                    tokens(l).first().comoTexto()
                    return
                }
                "endianness" -> {
                    // Any text other than "little", ignoring case, selects big-endian.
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
                    // Every size must be numeric, or the whole line fails and the sizes keep their
                    // earlier value.
                    tamanos = tokens(l).map { (it as Token.Num).v.toInt() }
                    return
                }
                "crc32CheckCommand" -> {
                    crc = textos(l)
                    return
                }
                "delayAfterPortOpen" -> {
                    // Only checks that the value is numeric; nothing is stored.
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
                "tableBlockingFactor" -> {
                    bloqueTablas = (tokens(l).first() as Token.Num).v.toInt()
                    return
                }
            }
            val lista = tokens(l)
            var constante: Constante? = null
            // Lines with fewer than three tokens, or before any page is set, are skipped without
            // an aviso.
            if (lista.size >= 3 && pagina != 0) {
                // This first token is the class (scalar, array and so on) and is passed to armar
                // as such; the constant takes its name from the key.
                val nombre = lista[0].comoTexto()
                val tipo = TipoDato.de(lista[1].comoTexto())
                if (tipo == null) {
                    aviso(l, "tipo " + lista[1].comoTexto())
                } else {
                    // The position must be a number or the word lastOffset; anything else is
                    // reported.
                    when (val pos = lista[2]) {
                        is Token.Num -> constante = armar(l, nombre, tipo, pagina, pos.v.toInt(), lista, 3)
                        is Token.Palabra -> if (pos.v != "lastOffset") {
                            aviso(l, "posición " + pos.v)
                        } else {
                            // ultima holds the previous constant's end, so this follows it;
                            // 0 on an empty page.
                            constante = armar(l, nombre, tipo, pagina, ultima[pagina] ?: 0, lista, 3)
                        }
                        else -> aviso(l, "posición " + pos.comoTexto())
                    }
                }
            }
            if (constante != null) {
                // Checked only when pageSize was given; a page past the size list compares against
                // Int.MAX_VALUE and is never flagged.
                if (constante.pagina > 0 && tamanos.isNotEmpty()) {
                    val fin = constante.posicion + constante.tamano
                    // Example: page size 288, position 286 and size 4 give 290, which is more than
                    // 288, so an aviso is added but the constant is still stored.
                    if (fin > tamanos.getOrElse(constante.pagina - 1) { Int.MAX_VALUE }) {
                        aviso(l, "se sale de la página ${constante.pagina} (${constante.posicion}+${constante.tamano})")
                    }
                }
                // A repeated name replaces the earlier constant and keeps its original map
                // position.
                constantes[constante.nombre] = constante
                // Updated even for constants that overflow the page, so a later lastOffset follows
                // them.
                ultima[constante.pagina] = constante.posicion + constante.tamano
            }
        }

        /**
         * The text of every token on the line, in order.
         */
        fun textos(l: LineaIni): List<String> = tokens(l).map { it.comoTexto() }
    }
}
