/*
 * Turns one formula string into an Expresion.Nodo tree by recursive descent over a single cursor,
 * i, that every method advances. leer starts at condicional, which calls binario(0). binario goes
 * one level of niveles deeper per call until unario and primario read the operands. primario
 * recurses back into condicional for parentheses, call arguments and indices. Whitespace is
 * skipped through espacios or toma before text is examined, and every failure throws
 * IllegalArgumentException with the formula and a 1-based position.
 */
package com.quadenix.stuner.ini

/**
 * Lee el texto de una fórmula del INI y arma su árbol [Expresion.Nodo]. Precedencia, de menor a
 * mayor: `?:`, `||`, `&&`, `|`, `^`, `&`, `== !=`, `< > <= >=`, `<< >>`, `+ -`, `* / %` y los
 * unarios `! - ~ +`. Los primarios son números (también `0x…`), textos entre comillas, nombres,
 * llamadas `f(a, b)`, índices `nombre[i]` y paréntesis.
 */
class LectorExpresion(private val texto: String) {
    /**
     * Cursor into texto. It starts at 0 and only moves forward, except where numero backs out of
     * an exponent.
     */
    private var i = 0

    /** El árbol de todo el texto; lanza IllegalArgumentException si algo sobra o falta. */
    fun leer(): Expresion.Nodo {
        val raiz = condicional()
        espacios()
        // Text left over after the whole tree, such as the ")" in "a)", is an error rather than
        // being ignored.
        if (i < texto.length) error("sobra «${texto.substring(i)}»")
        return raiz
    }

    private fun error(mensaje: String): Nothing =
        throw IllegalArgumentException("Fórmula «$texto»: $mensaje (posición ${i + 1})")

    private fun espacios() {
        while (i < texto.length && texto[i].isWhitespace()) i++
    }

    /** Consume [op] si viene ahora (y no es el comienzo de un operador más largo en [no]). */
    private fun toma(op: String, vararg no: String): Boolean {
        espacios()
        if (!texto.startsWith(op, i)) return false
        // Rejects op when a longer operator starts here, so at the | level "a || b" is not split
        // into two pipes. i moves only on success.
        if (no.any { texto.startsWith(it, i) }) return false
        i += op.length
        return true
    }

    private fun condicional(): Expresion.Nodo {
        // The condition is a full binary expression, and both branches recurse into condicional,
        // so "a ? b : c ? d : e" nests to the right.
        val c = binario(0)
        if (!toma("?")) return c
        val si = condicional()
        if (!toma(":")) error("falta «:»")
        val no = condicional()
        return Expresion.Nodo.Condicional(c, si, no)
    }

    /** Operadores de cada nivel, y los más largos que no deben confundirse con ellos. */
    private val niveles: List<List<Pair<String, Array<String>>>> = listOf(
        listOf("||" to arrayOf()),
        listOf("&&" to arrayOf()),
        listOf("|" to arrayOf("||")),
        listOf("^" to arrayOf()),
        listOf("&" to arrayOf("&&")),
        listOf("==" to arrayOf(), "!=" to arrayOf()),
        listOf("<=" to arrayOf(), ">=" to arrayOf(), "<" to arrayOf("<<"), ">" to arrayOf(">>")),
        listOf("<<" to arrayOf(), ">>" to arrayOf()),
        listOf("+" to arrayOf(), "-" to arrayOf()),
        listOf("*" to arrayOf(), "/" to arrayOf(), "%" to arrayOf()),
    )

    private fun binario(nivel: Int): Expresion.Nodo {
        if (nivel == niveles.size) return unario()
        // Reads the left operand first, then loops so that operators of one level group to the
        // left: "8-2-1" becomes (8-2)-1 = 5.
        var a = binario(nivel + 1)
        while (true) {
            // List order matters: "<=" is tried before "<", and "<" skips "<<", so shifts fall
            // through to the next level.
            val op = niveles[nivel].firstOrNull { (op, no) -> toma(op, *no) }?.first ?: return a
            a = Expresion.Nodo.Binario(op, a, binario(nivel + 1))
        }
    }

    private fun unario(): Expresion.Nodo {
        for (op in listOf("!", "-", "~", "+")) {
            // The "!=" exclusion keeps "!" from taking the start of that operator. Recursion
            // allows stacks such as "-!x".
            if (toma(op, "!=")) return Expresion.Nodo.Unario(op, unario())
        }
        return primario()
    }

    private fun primario(): Expresion.Nodo {
        espacios()
        if (i >= texto.length) error("falta un valor")
        val c = texto[i]
        return when {
            c == '(' -> {
                i++
                val dentro = condicional()
                if (!toma(")")) error("falta «)»")
                dentro
            }
            // There are no escapes: the string ends at the next quote of the same kind.
            c == '"' || c == '\'' -> {
                val fin = texto.indexOf(c, i + 1)
                if (fin < 0) error("texto sin cerrar")
                val v = texto.substring(i + 1, fin)
                i = fin + 1
                Expresion.Nodo.Cadena(v)
            }
            c.isDigit() || (c == '.' && i + 1 < texto.length && texto[i + 1].isDigit()) -> numero()
            c.isLetter() || c == '_' || c == '$' -> nombre()
            else -> error("«$c» inesperado")
        }
    }

    private fun numero(): Expresion.Nodo {
        val inicio = i
        if (texto.startsWith("0x", i, ignoreCase = true)) {
            i += 2
            // Hex digits run over all letters and digits, so a non-hex letter, as in "0x1G", makes
            // toLongOrNull fail and raises the error.
            while (i < texto.length && texto[i].isLetterOrDigit()) i++
            val v = texto.substring(inicio + 2, i).toLongOrNull(16) ?: error("número «${texto.substring(inicio, i)}»")
            return Expresion.Nodo.Numero(v.toDouble())
        }
        while (i < texto.length && (texto[i].isDigit() || texto[i] == '.')) i++
        if (i < texto.length && (texto[i] == 'e' || texto[i] == 'E')) {
            val marca = i
            i++
            if (i < texto.length && (texto[i] == '+' || texto[i] == '-')) i++
            if (i < texto.length && texto[i].isDigit()) {
                while (i < texto.length && texto[i].isDigit()) i++
            } else {
                // With no digit after the e or its sign, the cursor backs up, so "2e" yields 2 and
                // leaves the e for the caller.
                i = marca
            }
        }
        val fuente = texto.substring(inicio, i)
        return Expresion.Nodo.Numero(fuente.toDoubleOrNull() ?: error("número «$fuente»"))
    }

    private fun nombre(): Expresion.Nodo {
        val inicio = i
        // Dots belong to the name, so "a.b" becomes a single Variable.
        while (i < texto.length && (texto[i].isLetterOrDigit() || texto[i] == '_' || texto[i] == '$' || texto[i] == '.')) i++
        val nombre = texto.substring(inicio, i)
        if (toma("(")) {
            val argumentos = ArrayList<Expresion.Nodo>()
            if (!toma(")")) {
                do argumentos.add(condicional()) while (toma(","))
                if (!toma(")")) error("falta «)»")
            }
            return Expresion.Nodo.Llamada(nombre, argumentos)
        }
        if (toma("[")) {
            val indice = condicional()
            if (!toma("]")) error("falta «]»")
            return Expresion.Nodo.Indice(nombre, indice)
        }
        return Expresion.Nodo.Variable(nombre)
    }
}
