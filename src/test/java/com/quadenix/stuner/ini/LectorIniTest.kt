/*
 * Checks that LectorIni turns ini text into a DefinicionIni and reports problems as numbered
 * warnings instead of throwing. It also checks that Expresion parses and evaluates formulas. Every
 * ini test goes through leer, which runs one reader with a map of settings that choose #if
 * branches. leer pairs the definition with the reader's warnings, read after parsing. The first
 * tests parse the bundled asset from disk, while the rest feed small inline texts so that offsets,
 * branches and warning texts can be traced by hand. Formula tests evaluate against a fixed
 * context.
 */
package com.quadenix.stuner.ini

import com.quadenix.stuner.ecu.Ejes
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class LectorIniTest {

    /**
     * The path is relative to the working directory, so the asset is only found when tests run
     * from the module root. JUnit builds a new instance per test method, so the file is read again
     * for each test.
     */
    private val incluido = File("src/main/assets/speeduino-202501.7.ini").readText()

    /**
     * avisos is read after leer returns, so it holds every warning raised during that one parse.
     * The default settings are DefinicionIni.AJUSTES_CR.
     */
    private fun leer(texto: String, ajustes: Map<String, Boolean> = DefinicionIni.AJUSTES_CR) =
        LectorIni(texto).let { it.leer(ajustes) to it.avisos }

    @Test
    fun elIniIncluidoTieneLoQueLaEcuSimuladaBuscaPorNombre() {
        val (def, avisos) = leer(incluido)
        // The asset must parse with no warnings at all. Any unknown type, offset past a page or
        // unbalanced directive in it would make this fail first.
        assertEquals(emptyList<String>(), avisos)
        assertEquals("speeduino 202501", def.firma)
        // Page sizes are compared in page order, one entry per page.
        assertEquals(listOf(128, 288, 288, 288), def.paginas.map { it.tamano })
        // The expected identifier contains literal backslashes and a dollar sign, escaped for
        // Kotlin, and is compared as plain text.
        assertEquals("\\\$tsCanId\\x02", def.pagina(2).identificador)

        for (nombre in listOf("nCylinders", "pinLayout", "injLayout", "algorithm", "ignAlgorithm", "sparkMode", "TrigPattern",
            "egoType", "engineType", "engineProtectType", "hardRevMode", "enable_secondarySerial", "secondarySerialProtocol")) {
            // The constant name is passed as the assertion message, so a failure names the
            // constant that did not parse as Bits.
            assertTrue(nombre, def.constante(nombre) is Bits)
        }
        for (nombre in listOf("reqFuel", "injOpen", "stoich", "numTeeth", "divider", "missingTeeth", "crankRPM", "hardRevLim",
            "SoftRevLim", "triggerAngle", "dwellRun", "dwellCrank", "mapMin", "mapMax", "tpsMin", "tpsMax", "lnchSoftLim",
            "lnchHardLim", "lnchRetard", "lnchCtrlTPS", "vssPulsesPerKm", "vssRatio6")) {
            assertTrue(nombre, def.constante(nombre) is Escalar)
        }
        assertEquals("Wide Band", (def.constante("egoType") as Bits).opcion(2))
        assertEquals("TunerStudio", (def.constante("secondarySerialProtocol") as Bits).opcion(5))
        // opcion and opciones share positions: the option text "4" sits at index 4 of the
        // nCylinders list.
        assertEquals(4, (def.constante("nCylinders") as Bits).opciones.indexOf("4"))

        // Las tablas y curvas que la simulada llena, con sus ejes y celdas en constantes.
        for (valores in listOf("veTable", "advTable1", "afrTable")) {
            // single fails if no table, or more than one table, uses this values constant.
            val t = def.tablas.values.single { it.valores == valores }
            // Each of these tables is 16 by 16, which gives 256 cells and 16 bins on each axis.
            assertEquals(256, (def.constante(t.valores) as Arreglo).cantidad)
            assertEquals(16, (def.constante(t.binesX) as Arreglo).cantidad)
            assertEquals(16, (def.constante(t.binesY) as Arreglo).cantidad)
        }
        assertEquals("rpm", def.tablas["veTable1Tbl"]!!.canalX)
        // The Y constants of all curves are collected into a set, so a constant shared between
        // curves counts once.
        assertEquals(setOf("wueRates", "crankingEnrichValues", "asePct"), def.curvas.values.flatMap { it.binesY }.toSet())
        def.curvas.values.forEach { assertTrue(it.binesX, def.constante(it.binesX) is Arreglo) }

        // Canales que la simulada escribe en el bloque en vivo, dentro del bloque.
        for (nombre in listOf("secl", "map", "iatRaw", "coolantRaw", "rpm", "afr", "afrTarget", "TPSdot", "advance", "tps",
            "pulseWidth", "fuelLoad", "ignLoad", "vss", "oilPressure", "boostDuty", "VE1")) {
            val c = def.canales[nombre] as CanalEscalar
            // A channel fits when its position plus its type's width stays within tamanoVivo. A
            // two-byte channel placed at tamanoVivo - 1 would end one byte past the block and
            // fail.
            assertTrue(nombre, c.posicion + c.tipo.bytes <= def.tamanoVivo)
        }
        for (nombre in listOf("sync", "running", "crank", "burnPending", "DFCOOn", "testactive", "toothLog1Ready", "tpsaccaen")) {
            assertTrue(nombre, def.canales[nombre] is CanalBits)
        }
        assertEquals(0, (def.canales["secl"] as CanalEscalar).posicion)
        // coolant is computed rather than read from bytes, unlike coolantRaw above.
        assertTrue(def.canales["coolant"] is CanalCalculado)
        assertTrue(def.comandosControlador.keys.containsAll(listOf("cmdEnableTestMode", "cmdStopTestMode", "cmdtestinj4Pulsed", "cmdtestspk4off")))
        assertTrue(def.medidores.keys.containsAll(listOf("oilPressureGauge", "cltGauge", "batteryVoltage", "mapGauge", "iatGauge", "afrGauge")))
        assertEquals("veTable1Tbl", def.analisisVe.mapa.first())
        assertTrue(def.simbolos.contains("CELSIUS"))
        // identificadores pairs each index with its label, in file order.
        assertEquals(listOf(0 to "Coolant Temperature Sensor", 1 to "Air Temperature Sensor"), def.tablasReferencia[0].identificadores)
    }

    @Test
    fun losAjustesEligenLasRamasDelIf() {
        // Adding LAMBDA flips an #if: afrTable stops existing as a constant, and afrTable1Tbl
        // takes its values from lambdaTable instead.
        val (def, _) = leer(incluido, DefinicionIni.AJUSTES_CR + ("LAMBDA" to true))
        assertNull(def.constante("afrTable"))
        assertEquals("lambdaTable", def.tablas["afrTable1Tbl"]!!.valores)

        // Traced with B false: #set A makes the outer #if A true, and the inner #if B is skipped,
        // so [Constants] is ignored. Its #else runs #unset A and #set C. The outer #else is
        // skipped, so D is never set, leaving only C.
        val texto = """
            #set A
            #if A
              #if B
            [Constants]
              #else
            #unset A
            #set C
              #endif
            #else
            #set D
            #endif
        """.trimIndent()
        // The settings map holds only B, so no AJUSTES_CR symbol appears in simbolos, and B itself
        // is not listed.
        val (otra, avisos) = leer(texto, mapOf("B" to false))
        assertEquals(setOf("C"), otra.simbolos)
        assertEquals(emptyList<String>(), avisos)
    }

    @Test
    fun lastOffsetPoneLaConstanteTrasLaAnterior() {
        // Offsets traced: uno is a U16 at 2 and ends at 4, dos has three U08 cells from lastOffset
        // 4 and ends at 7, and tres starts at 7. The page is 8 bytes, so all three fit.
        val (def, avisos) = leer("""
            [Constants]
            pageSize = 8
            page = 1
            uno = scalar, U16, 2, "", 1, 0, 0, 255, 0
            dos = array, U08, lastOffset, [3], "", 1, 0, 0, 9, 0
            tres = scalar, U08, lastOffset, "", 1, 0, 0, 255, 0
        """.trimIndent())
        assertEquals(emptyList<String>(), avisos)
        // constantes keeps declaration order, and the list comparison relies on it.
        assertEquals(listOf(2, 4, 7), def.constantes.values.map { it.posicion })
    }

    @Test
    fun unaLineaMalFormadaSeAvisaYSeSalta() {
        // Each bad line is reported with its 1-based line in the text and its section, then
        // skipped. U09 is not a type. tres needs 2 U16 cells, 4 bytes from offset 2, past the
        // 4-byte page. sinIgual has no '='. The #endif has no opening #if. The channel line is
        // rejected and its text echoed.
        val texto = """
            [Constants]
            pageSize = 4
            page = 1
            uno = scalar, U08, 0, "", 1, 0, 0, 255, 0
            dos = scalar, U09, 1, "", 1, 0, 0, 255, 0
            tres = array, U16, 2, [2], "", 1, 0, 0, 9, 0
            sinIgual
            #endif
            [OutputChannels]
            rpm = scalar, U16
        """.trimIndent()
        val (def, avisos) = leer(texto)
        assertEquals(listOf(
            "línea 5 [Constants]: tipo U09",
            "línea 6 [Constants]: se sale de la página 1 (2+4)",
            "línea 7 [Constants]: falta «=»",
            "línea 8 [Constants]: #endif sin #if",
            "línea 10 [OutputChannels]: canal scalar, U16",
        ), avisos)
        // Only the valid constants survive, in order, and the rejected channel leaves canales
        // empty.
        assertEquals(listOf("uno", "tres"), def.constantes.keys.toList())
        assertTrue(def.canales.isEmpty())
    }

    /**
     * valor knows rpm = 3000 and nombre = "ve". elemento returns row * 10 for tabla and null for
     * any other name.
     */
    private val ctx = object : ContextoExpresion {
        override fun valor(nombre: String): Any? = mapOf("rpm" to 3000.0, "nombre" to "ve")[nombre]
        override fun elemento(nombre: String, fila: Int): Any? = if (nombre == "tabla") fila * 10.0 else null
    }

    /**
     * When desconocidas is given, names the context cannot resolve are added to it. In the test
     * below the whole sum of unknowns comes to 0.0.
     */
    private fun eval(texto: String, desconocidas: MutableSet<String>? = null) = Expresion.de(texto).evaluar(ctx, desconocidas)

    @Test
    fun operadoresYPrecedencia() {
        assertEquals(7.0, eval("1 + 2 * 3"))
        assertEquals(9.0, eval("(1 + 2) * 3"))
        // Subtraction is left-associative: (10 - 4) - 3 = 3, not 10 - 1.
        assertEquals(3.0, eval("10 - 4 - 3"))
        assertEquals(6.0, eval("-2 * -3"))
        // & binds tighter than |: 7 & 3 = 3, then 3 | 8 = 11. Shifts run left to right: 1 << 4 =
        // 16, and 16 >> 2 = 4.
        assertEquals(11.0, eval("7 & 3 | 8"))
        assertEquals(4.0, eval("1 << 4 >> 2"))
        // Comparisons give 1.0 or 0.0. Here 2 < 3 is 1 and 4 > 5 is 0, so their && is 0, and rpm
        // >= 3000 makes the || 1.
        assertEquals(1.0, eval("2 < 3 && 4 > 5 || rpm >= 3000"))
        assertEquals(0.0, eval("!(rpm == 3000) && 1"))
        // The conditional nests to the right, and with rpm 3000 the first test already picks 20.
        assertEquals(20.0, eval("rpm > 2000 ? 20 : rpm > 1000 ? 10 : 0"))
        assertEquals(16.0, eval("0x10"))
        // With a text operand, + concatenates, and the number 2 is written without a decimal part.
        assertEquals("ve2", eval("nombre + 2"))
        // == chains left to right: (1 == 1) gives 1.0, and 1.0 == 1 gives 1.0 again.
        assertEquals(1.0, eval("1 == 1 == 1"))
    }

    @Test
    fun funcionesIndicesYNombresDesconocidos() {
        assertEquals(5.0, eval("max(1, 5, 3)"))
        assertEquals(1024.0, eval("pow(2, 10)"))
        // 2.5 rounds to 2.0 here, so a half does not always round up.
        assertEquals(2.0, eval("round(2.5)"))
        // The index is itself an expression: 1 + 2 = 3, and elemento returns 3 * 10 = 30.
        assertEquals(30.0, eval("tabla[1 + 2]"))
        val desconocidas = LinkedHashSet<String>()
        assertEquals(0.0, eval("x + otra[2] + foo(rpm)", desconocidas))
        // An unknown name is recorded with a suffix for how it was used: [] for an index, () for a
        // call. rpm is known and is not listed.
        assertEquals(setOf("x", "otra[]", "foo()"), desconocidas)
        // variables comes from parsing alone: it lists the names read, including indexed names and
        // call arguments, but not the called function's name.
        assertEquals(setOf("x", "otra", "rpm"), Expresion.de("x + otra[2] + foo(rpm)").variables)
        // Each malformed formula must fail when parsed, with an IllegalArgumentException whose
        // message starts by quoting the formula.
        for (malo in listOf("1 +", "(1", "max(1,", "2 $ 3", "a ? b")) {
            try {
                Expresion.de(malo)
                fail(malo)
            } catch (e: IllegalArgumentException) {
                assertTrue(e.message!!, e.message!!.startsWith("Fórmula «$malo»"))
            }
        }
        // NaN counts as false for Ejes.esVerdad.
        assertFalse(Ejes.esVerdad(Double.NaN))
    }
}
