/*
 * Simulates a Speeduino-style ECU by holding calibration pages in a MemoriaEcu and encoding engine
 * state into a live data block. The constructor first fills memory: it either copies supplied
 * pages and stops the engine, or seeds everything from the INI. Seeding covers INI defaults, a
 * fixed demonstration setup, shaped tables and curves, warm-up bins, serial settings, and sensor
 * calibration tables with CRCs. Declaration order matters: the first init block runs, then eeprom
 * is initialised from memoria.copia(), then the second init block fills vivo through
 * actualizarVivo. Readers such as bloque, valor, arreglo and escalar go through memoria and ctx,
 * while companion helpers build responses, 5-byte log events and evenly spread axes.
 */
package com.quadenix.stuner.simulador

import com.quadenix.stuner.calibracion.Calibracion
import com.quadenix.stuner.calibracion.ContextoAdc
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.CanalBits
import com.quadenix.stuner.ini.CanalEscalar
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Escalar
import com.quadenix.stuner.ini.Token
import com.quadenix.stuner.protocolo.Crc32
import kotlin.jvm.internal.Ref
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.sin

/**
 * ECU Speeduino simulada: memoria de calibración, canales en vivo y un [MotorSimulado].
 *
 * Si se dan [paginasIniciales] se copian tal cual y el motor arranca apagado; si no, la memoria
 * se llena con los valores por defecto del INI y una calibración de demostración.
 */
class EcuSimulada(
    val def: DefinicionIni,
    val version: String = "Speeduino 2025.01.7 (simulada)",
    protocoloSerial: Int = 5,
    paginasIniciales: List<ByteArray>? = null,
) {
    /**
     * modoPrueba, quemandoMs, refrescoVss and registradorActivo are only read by actualizarVivo,
     * where they drive the testactive, burnPending (when quemandoMs is above zero), vssRefresh and
     * toothLog1Ready flags.
     */
    var modoPrueba = false
    var quemandoMs = 0.0
    var refrescoVss = false
    var registradorActivo: Char? = null
    /**
     * secl is derived as floor(segundosEcu - seclDesde) wrapped to 0..255; for example 300.7 -
     * 40.0 gives 260, which is written as 4.
     */
    var seclDesde = 0.0
    var segundosEcu = 0.0

    val firma = def.firma
    /**
     * This is fixed text and does not follow the version constructor parameter.
     */
    val versionFirmware: String = "Speeduino 2025.01.7"

    val memoria = MemoriaEcu(def)
    /**
     * ctx is the context used after construction for channel scales and memory reads; the seeding
     * branch of init builds its own ContextoEcu over the same memoria.
     */
    val ctx = ContextoEcu(def, memoria) { null }
    /**
     * Sized from the INI; actualizarVivo writes only channels whose bytes fit inside it.
     */
    val vivo = ByteArray(def.tamanoVivo)

    /**
     * Starts as a warm, running idle; these values are overridden when initial pages are supplied.
     */
    val motor = MotorSimulado().apply {
        rpm = 850.0; map = 35.0; clt = 32.0; iat = 31.0; bateria = 13.9
        ve = 50.0; avance = 12.0; afrObjetivo = 14.7; afr = 14.7; pw = 2.5
        wue = 130.0; ae = 100.0; gamma = 100.0; aceite = 40.0; encendido = true
    }
    var primeraLectura = true

    /** Tablas de calibración de sensores (índices 0 y 1 termistores, 2 AFR) y sus CRC. */
    val calibraciones = arrayOf(ByteArray(0), ByteArray(0), ByteArray(0))
    /**
     * crcCalibraciones[i] holds the Crc32 of calibraciones[i]; both stay at an empty array and 0
     * when init finds no data for that index.
     */
    val crcCalibraciones = LongArray(3)

    init {
        if (paginasIniciales != null) {
            paginasIniciales.forEachIndexed { i, pagina ->
                if (i < memoria.paginas.size) {
                    // Only the overlapping bytes are copied: extra supplied pages are ignored, and
                    // a short page leaves the rest of the target page as it was.
                    pagina.copyInto(memoria.paginas[i], 0, 0, minOf(pagina.size, memoria.paginas[i].size))
                }
            }
            // With supplied pages the engine starts stopped, so live data shows zero rpm, speed,
            // gear and pulse width.
            motor.encendido = false
            motor.rpm = 0.0
            motor.tps = 0.0
            motor.map = 100.0
            motor.velocidad = 0.0
            motor.marcha = 0
            motor.pw = 0.0
        } else {
            // Every batch of writes below is followed by ecu.invalidar() before later values are
            // read back through ecu.
            val ecu = ContextoEcu(def, memoria) { null }

            // Valores por defecto del INI.
            for ((nombre, valor) in def.porDefecto) {
                val constante = def.constante(nombre)
                // Defaults for names the INI does not define, or that are not stored in the ECU,
                // are skipped.
                if (constante == null || !constante.enEcu) continue
                when (constante) {
                    is Bits -> {
                        val texto = valor.comoTexto()
                        // A Bits default is matched case-insensitively to an option's text;
                        // failing that, numeric text is used as the index (for example "2" gives
                        // index 2); otherwise nothing is written.
                        val indice = constante.opciones.indexOfFirst { it.equals(texto, ignoreCase = true) }
                            .takeIf { it >= 0 }
                            ?: texto.toDoubleOrNull()?.toInt()
                        if (indice != null) memoria.fijarBits(constante, indice)
                    }
                    is Escalar -> (valor as? Token.Num)?.let { memoria.fijarValor(constante, 0, it.v, ecu, true) }
                    is Arreglo -> (valor as? Token.Num)?.let { num ->
                        for (i in 0 until constante.cantidad) {
                            memoria.fijarValor(constante, i, num.v, ecu, true)
                        }
                    }
                    else -> {}
                }
                ecu.invalidar()
            }

            // Uses the same option matching as the defaults above; a name that is missing or not
            // Bits is skipped silently.
            fun aplicarBits(nombre: String, opcion: String) {
                val bits = def.constante(nombre) as? Bits ?: return
                val indice = bits.opciones.indexOfFirst { it.equals(opcion, ignoreCase = true) }
                if (indice >= 0) {
                    memoria.fijarBits(bits, indice)
                } else {
                    opcion.toDoubleOrNull()?.let { memoria.fijarBits(bits, it.toInt()) }
                }
                ecu.invalidar()
            }

            fun aplicarEscalar(nombre: String, valor: Double) {
                val escalar = def.constante(nombre) as? Escalar ?: return
                memoria.fijarValor(escalar, 0, valor, ecu, true)
                ecu.invalidar()
            }

            // Fixed demonstration configuration, applied after the INI defaults so these values
            // win.
            aplicarBits("nCylinders", "4")
            aplicarBits("pinLayout", "Speeduino v0.4")
            aplicarBits("injLayout", "Paired")
            aplicarBits("algorithm", "MAP")
            aplicarBits("ignAlgorithm", "MAP")
            aplicarBits("sparkMode", "Wasted Spark")
            aplicarBits("TrigPattern", "Missing Tooth")
            aplicarBits("egoType", "Wide Band")
            aplicarBits("engineType", "Even fire")
            aplicarBits("engineProtectType", "Spark Only")
            aplicarBits("hardRevMode", "Fixed")
            aplicarEscalar("reqFuel", 8.2)
            aplicarEscalar("injOpen", 1.0)
            aplicarEscalar("stoich", 14.7)
            aplicarEscalar("numTeeth", 36.0)
            aplicarEscalar("divider", 2.0)
            aplicarEscalar("missingTeeth", 1.0)
            aplicarEscalar("crankRPM", 400.0)
            aplicarEscalar("hardRevLim", 7200.0)
            aplicarEscalar("SoftRevLim", 6800.0)
            aplicarEscalar("triggerAngle", 0.0)
            aplicarEscalar("dwellRun", 3.0)
            aplicarEscalar("dwellCrank", 4.5)
            aplicarEscalar("mapMin", 10.0)
            aplicarEscalar("mapMax", 260.0)
            aplicarEscalar("tpsMin", 18.0)
            aplicarEscalar("tpsMax", 230.0)
            aplicarEscalar("lnchSoftLim", 4200.0)
            aplicarEscalar("lnchHardLim", 4500.0)
            aplicarEscalar("lnchRetard", 5.0)
            aplicarEscalar("lnchCtrlTPS", 50.0)

            // Tablas 3D: ejes repartidos y celdas con una forma de demostración.
            for (tabla in def.tablas.values) {
                val valores = tabla.valores
                val ejeX = def.constante(tabla.binesX) as? Arreglo ?: continue
                val ejeY = def.constante(tabla.binesY) as? Arreglo ?: continue
                val celdas = def.constante(valores) as? Arreglo ?: continue
                // The X axis is forced to 500..7000 when the bins name contains "rpm" or the X
                // channel is rpm. The Y axis is forced to 20..100 for load or map channels.
                // Otherwise eje spreads the axis over the array's own limits.
                val rangoX = if (tabla.binesX.contains("rpm", ignoreCase = true) || tabla.canalX == "rpm") {
                    500.0 to 7000.0
                } else {
                    null
                }
                val xs = eje(ejeX, ecu, rangoX)
                val rangoY = if (tabla.canalY in setOf("fuelLoad", "ignLoad", "map", "fuelLoad2", "ignLoad2")) {
                    20.0 to 100.0
                } else {
                    null
                }
                val ys = eje(ejeY, ecu, rangoY)
                // Axes are written and invalidated before the cell limits are read, so the limits
                // see the new axes.
                xs.forEachIndexed { i, v -> memoria.fijarValor(ejeX, i, v, ecu, true) }
                ys.forEachIndexed { i, v -> memoria.fijarValor(ejeY, i, v, ecu, true) }
                ecu.invalidar()
                val minimo = celdas.minimo.valor(ecu)
                val maximo = celdas.maximo.valor(ecu)
                for (fila in ys.indices) {
                    for (col in xs.indices) {
                        // fx and fy run from 0 to 1 across the grid. For example, column 8 of 16
                        // gives 8/15 ≈ 0.533, and a single bin divides by 1 instead of 0.
                        val fx = col / (xs.size - 1.0).coerceAtLeast(1.0)
                        val fy = fila / (ys.size - 1.0).coerceAtLeast(1.0)
                        // Worked veTable cell at fx = fy = 0.5: sin(π/2)*14 = 14, plus 50*0.5+38 =
                        // 63, minus 6*0.25 = 1.5, gives 75.5. Any other table gets 25% to 75% of
                        // its span.
                        val v = when (valores) {
                            "veTable", "veTable2" -> sin(fx * PI) * 14.0 + (50.0 * fy + 38.0) - 6.0 * fx * fx
                            "advTable1", "advTable2" -> sin(fx * PI) * 4.0 + (24.0 * fx + 12.0 - 14.0 * fy)
                            "afrTable" -> 14.7 - 2.3 * fy * fy - fx * 0.3
                            "lambdaTable" -> (14.7 - 2.3 * fy * fy) / 14.7
                            else -> ((fx + fy) * 0.5 / 2.0 + 0.25) * (maximo - minimo) + minimo
                        }
                        // Cells are row-major (row * column count + column) and clamped to the
                        // limits taken in either order.
                        memoria.fijarValor(
                            celdas, xs.size * fila + col,
                            v.coerceIn(minOf(minimo, maximo), maxOf(minimo, maximo)), ecu, true,
                        )
                    }
                }
                ecu.invalidar()
            }

            // Curvas: eje X centrado en cada celda, valores de demostración.
            for (curva in def.curvas.values) {
                val ejeY = curva.ejeY
                val binesX = def.constante(curva.binesX) as? Arreglo ?: continue
                val ejeX = curva.ejeX
                // X bins sit at cell centres; with 4 bins over 0..100 they are 12.5, 37.5, 62.5
                // and 87.5. Bounds come from the curve's own X axis when present, otherwise from
                // the array limits.
                val xs = DoubleArray(binesX.cantidad) { i ->
                    val minimo = (ejeX?.first ?: binesX.minimo).valor(ecu)
                    val maximo = (ejeX?.second ?: binesX.maximo).valor(ecu)
                    (i + 0.5) * (maximo - minimo) / binesX.cantidad + minimo
                }
                xs.forEachIndexed { i, v -> memoria.fijarValor(binesX, i, v, ecu, true) }
                ecu.invalidar()
                for (nombre in curva.binesY) {
                    // Each Y array of the curve is filled only if it is defined as an Arreglo
                    // stored in the ECU.
                    val valores = (def.constante(nombre) as? Arreglo)?.takeIf { it.enEcu } ?: continue
                    val minimo = (ejeY?.first ?: valores.minimo).valor(ecu)
                    val maximo = (ejeY?.second ?: valores.maximo).valor(ecu)
                    for (i in 0 until valores.cantidad) {
                        // f runs from 0 to 1. For example, with 10 wueRates values the last gives
                        // 180 - 80 = 100; other curves get 30% to 70% of their span.
                        val f = i / (valores.cantidad - 1.0).coerceAtLeast(1.0)
                        val v = when (nombre) {
                            "asePct" -> 40.0 - 30.0 * f
                            "wueRates" -> 180.0 - 80.0 * f
                            "crankingEnrichValues" -> 250.0 - 150.0 * f
                            else -> (f * 0.4 + 0.3) * (maximo - minimo) + minimo
                        }
                        memoria.fijarValor(valores, i, v, ecu, true)
                    }
                }
                ecu.invalidar()
            }

            // Vuelve a escribir los valores que quedaron fuera de su rango.
            for (constante in def.constantes.values) {
                when (constante) {
                    is Escalar -> {
                        val valor = memoria.valor(constante, 0, ecu)
                        val minimo = constante.minimo.valor(ecu)
                        val maximo = constante.maximo.valor(ecu)
                        if (valor < minOf(minimo, maximo) || valor > maxOf(minimo, maximo)) {
                            memoria.fijarValor(constante, 0, valor, ecu, true)
                        }
                    }
                    is Arreglo -> {
                        val minimo = constante.minimo.valor(ecu)
                        val maximo = constante.maximo.valor(ecu)
                        for (i in 0 until constante.cantidad) {
                            val valor = memoria.valor(constante, i, ecu)
                            if (valor < minOf(minimo, maximo) || valor > maxOf(minimo, maximo)) {
                                memoria.fijarValor(constante, i, valor, ecu, true)
                            }
                        }
                    }
                    else -> {}
                }
                ecu.invalidar()
            }

            // Bines de calentamiento de -20 °C a 85 °C.
            (def.constante("wueBins") as? Arreglo)?.let { bines ->
                for (i in 0 until bines.cantidad) {
                    // Spreads 105 degrees evenly from -20; with 10 bins, bin 3 is 3*105/9 - 20 =
                    // 15.
                    memoria.fijarValor(bines, i, i * 105.0 / (bines.cantidad - 1).coerceAtLeast(1) - 20.0, ecu, true)
                }
            }
            ecu.invalidar()

            (def.constante("enable_secondarySerial") as? Bits)?.let { memoria.fijarBits(it, 1) }
            (def.constante("secondarySerialProtocol") as? Bits)?.let { memoria.fijarBits(it, protocoloSerial) }

            // Indices 0 and 1 build a temperature table from the first thermistor and
            // limites[indice], and a failure there yields null. Index 2 takes the first solution
            // with a formula whose AFR table builds at scale 10.0, then rebuilds that table at the
            // reference scale. Any other index, or null data, leaves that slot unchanged.
            for (referencia in def.tablasReferencia) {
                val escala = referencia.escala
                val termistores = referencia.termistores
                for (identificador in referencia.identificadores) {
                    val indice = identificador.first
                    val datos = when {
                        termistores.isNotEmpty() && indice >= 0 && indice < 2 -> {
                            val termistor = termistores.first()
                            runCatching {
                                Calibracion.tablaTemperatura(
                                    Calibracion.curvaTemperatura(termistor.resistenciaTarjeta, termistor.puntos),
                                    referencia.limites[indice],
                                    escala,
                                )
                            }.getOrNull()
                        }
                        indice == 2 -> referencia.soluciones.mapNotNull { solucion ->
                            val formula = solucion.formula ?: return@mapNotNull null
                            // Turns an ADC count into a number by evaluating the solution's
                            // formula with that count in a ContextoAdc.
                            val conversion: (Int) -> Double = { adc -> Ejes.aNumero(formula.evaluar(ContextoAdc(adc), null)) }
                            if (Calibracion.tablaAfr(conversion, 10.0) == null) null else solucion.nombre to conversion
                        }.firstOrNull()?.let { Calibracion.tablaAfr(it.second, escala) }
                        else -> null
                    } ?: continue
                    // The table and its CRC are stored together so they stay matched.
                    calibraciones[indice] = datos
                    crcCalibraciones[indice] = Crc32.calcular(datos)
                }
            }
        }
    }

    /** Lo que la ECU guardó en EEPROM al arrancar. */
    val eeprom = memoria.copia()

    /**
     * Runs after eeprom is taken, so vivo is filled once whichever branch the first init block
     * followed.
     */
    init {
        actualizarVivo()
    }

    /** Vuelve a armar el bloque de datos en vivo a partir del estado del motor. */
    fun actualizarVivo() {
        val secl = floor(segundosEcu - seclDesde).toLong().mod(256L).toDouble()
        // Maps channel names to physical values. Channels absent from this map stay zero unless
        // they are named flags below. For example, iatRaw and coolantRaw add 40, tps 50 gives
        // tpsADC 124, and runSecs is capped at 255.
        val valores = mapOf(
            "secl" to secl,
            "map" to motor.map,
            "iatRaw" to motor.iat + 40.0,
            "coolantRaw" to motor.clt + 40.0,
            "batCorrection" to 100.0,
            "batteryVoltage" to motor.bateria,
            "afr" to motor.afr,
            "afr2" to motor.afr,
            "egoCorrection" to 100.0,
            "airCorrection" to 100.0,
            "warmupEnrich" to motor.wue,
            "rpm" to motor.rpm,
            "accelEnrich" to motor.ae,
            "gammaEnrich" to motor.gamma,
            "VE1" to motor.ve,
            "VE2" to 0.0,
            "VE" to motor.ve,
            "afrTarget" to motor.afrObjetivo,
            "TPSdot" to motor.tpsDot,
            "advance" to motor.avance,
            "advance1" to motor.avance,
            "tps" to motor.tps,
            "loopsPerSecond" to 4100.0,
            "freeRAM" to 1450.0,
            "baro" to 100.0,
            "pulseWidth" to motor.pw,
            "pulseWidth1" to motor.pw,
            "pulseWidth2" to motor.pw,
            "pulseWidth3" to motor.pw,
            "dwell" to 3.0,
            "dwellActual" to 3.0,
            "fuelLoad" to motor.map,
            "ignLoad" to motor.map,
            "rpmDOT" to motor.rpmDot,
            "syncLossCounter" to 0.0,
            "iacStepsOrPWM" to 30.0,
            "idleLoad" to 30.0,
            "CLIdleTarget" to 85.0,
            "vss" to motor.velocidad,
            "gear" to motor.marcha.toDouble(),
            "fuelPressure" to 43.0,
            "oilPressure" to motor.aceite,
            "ethanolPct" to 0.0,
            "nSquirts" to 2.0,
            "nitrous_status" to 0.0,
            "runSecs" to if (motor.segundos > 255.0) 255.0 else motor.segundos,
            "boostTarget" to 0.0,
            "boostDuty" to 0.0,
            "tpsADC" to motor.tps * 2.12 + 18.0,
        )
        // Needed because bit channels OR into the existing bytes; without it, flags from the
        // previous call would persist.
        vivo.fill(0)
        val littleEndian = def.littleEndian
        for (canal in def.canales.values) {
            when (canal) {
                is CanalEscalar -> {
                    val valor = valores[canal.nombre] ?: continue
                    val posicion = canal.posicion
                    val tipo = canal.tipo
                    // The channel is written only if all of its bytes fit in vivo.
                    if (tipo.bytes + posicion <= vivo.size) {
                        val escala = canal.escala.valor(ctx)
                        val traslado = canal.traslado.valor(ctx)
                        // The raw value is physical / scale - offset; for example afr 14.7 with
                        // scale 0.1 and offset 0 gives 147. A zero scale writes 0.
                        val crudo = if (escala == 0.0) 0.0 else valor / escala - traslado
                        Ejes.escribir(vivo, posicion, tipo, def.littleEndian, crudo)
                    }
                }
                is CanalBits -> {
                    val posicion = canal.posicion
                    val nombre = canal.nombre
                    val bitBajo = canal.bitBajo
                    val tipo = canal.tipo
                    val valor = valores[nombre]
                    // A bit field with a mapped value is updated by read-modify-write, so it keeps
                    // the other bits sharing its bytes.
                    if (valor != null && posicion < vivo.size) {
                        val actual = Ejes.leer(vivo, posicion, tipo, littleEndian).toLong()
                        // For bitBajo 2 and bitAlto 4 the mask is 0b11100 = 28; a value of 5
                        // becomes 20, and bits beyond the field width are dropped by the mask.
                        val mascara = ((1L shl (canal.bitAlto - bitBajo + 1)) - 1L) shl bitBajo
                        val nuevo = (actual and mascara.inv()) or ((valor.toLong() shl bitBajo) and mascara)
                        Ejes.escribir(vivo, canal.posicion, tipo, def.littleEndian, nuevo.toDouble())
                        // Mapped bit fields skip the named-flag handling below.
                        continue
                    }
                    // Banderas de estado; softlimitOn, launchHard y launchSoft quedan apagadas.
                    val activo = when (nombre) {
                        "sync", "fullSync", "running", "fuelPump",
                        "inj1Status", "inj2Status", "inj3Status", "inj4Status" -> motor.rpm > 0.0
                        "crank" -> motor.rpm > 0.0 && motor.rpm < 400.0
                        "ase" -> motor.segundos < 8.0
                        "warmup" -> motor.wue > 100.5
                        "tpsaccaen" -> motor.ae > 100.5
                        "fanStatus" -> motor.clt > 92.0
                        "burnPending" -> quemandoMs > 0.0
                        "hardLimitOn", "engineProtectRPM" -> motor.corteRpm
                        "DFCOOn" -> motor.dfco
                        "testactive" -> modoPrueba
                        "vssRefresh" -> refrescoVss
                        "toothLog1Ready" -> registradorActivo != null && motor.rpm > 0.0
                        else -> false
                    }
                    // A flag only sets bit bitBajo and is never cleared here; clearing relies on
                    // the fill at the start.
                    if (activo && posicion < vivo.size) {
                        val actual = Ejes.leer(vivo, posicion, tipo, littleEndian).toLong()
                        Ejes.escribir(vivo, canal.posicion, tipo, def.littleEndian, (actual or (1L shl bitBajo)).toDouble())
                    }
                }
                else -> {}
            }
        }
    }

    /** Bytes del bloque en vivo; lo que cae fuera se rellena con cero. */
    fun bloque(inicio: Int, largo: Int): ByteArray {
        // Positions before 0 or past vivo's end read as 0, so any window can be requested.
        val datos = ByteArray(largo)
        for (i in 0 until largo) {
            val pos = inicio + i
            datos[i] = if (pos >= 0 && pos < vivo.size) vivo[pos] else 0
        }
        return datos
    }

    /**
     * Read from memory on every access; 5 when the INI has no such Bits constant.
     */
    val protocoloSerial3: Int
        get() = (def.constante("secondarySerialProtocol") as? Bits)?.let { memoria.indiceBits(it) } ?: 5

    /** Página por su número de protocolo (empieza en 1). */
    fun paginaDe(numero: Byte): ByteArray? = memoria.paginas.getOrNull((numero.toInt() and 0xFF) - 1)

    /** Valor interpolado de la tabla 3D cuyos valores se llaman [nombre]. */
    internal fun valor(nombre: String, x: Double, y: Double): Double {
        // Uses the first table whose values array has this name, and returns 0.0 when there is
        // none.
        val t = def.tablas.values.find { it.valores == nombre } ?: return 0.0
        return Ejes.tabla(arreglo(t.binesX), arreglo(t.binesY), arreglo(t.valores), x, y)
    }

    /**
     * An empty array stands in when the name is not an Arreglo, and the result is passed as such
     * to Ejes.tabla.
     */
    internal fun arreglo(nombre: String): DoubleArray =
        (def.constante(nombre) as? Arreglo)?.let { memoria.valores(it, ctx) } ?: DoubleArray(0)

    /**
     * Returns element 0 of the named constant from memory; the given valor is used only when the
     * INI does not define the name.
     */
    internal fun escalar(valor: Double, nombre: String): Double =
        def.constante(nombre)?.let { memoria.valor(it, 0, ctx) } ?: valor

    /** Entero de 16 bits sin signo en el orden de bytes del INI. */
    private fun u16(datos: ByteArray, i: Int): Int =
        if (def.littleEndian) {
            (datos[i].toInt() and 0xFF) or ((datos[i + 1].toInt() and 0xFF) shl 8)
        } else {
            ((datos[i].toInt() and 0xFF) shl 8) or (datos[i + 1].toInt() and 0xFF)
        }

    /**
     * Holds helpers that need no instance state: the status-prefixed response, composite log
     * events and axis spreading.
     */
    companion object {
        /** Respuesta con el byte de estado 0 delante. */
        @JvmStatic
        fun ok(datos: ByteArray): ByteArray = byteArrayOf(0) + datos

        /**
         * Agrega un evento de 5 bytes al registro compuesto: tiempo en 4 bytes big-endian y un
         * byte de banderas. Admite hasta 127 eventos.
         */
        private fun evento(
            cantidad: Ref.IntRef,
            tiempo: Ref.DoubleRef,
            buffer: ByteArray,
            primario: Boolean,
            secundario: Boolean,
            disparo: Boolean,
        ) {
            // With at most 127 events of 5 bytes each, the buffer needs at least 635 bytes.
            if (cantidad.element >= 127) return
            // The time is truncated to a whole number and written high byte first; for example
            // 70000 = 0x00011170 gives bytes 00 01 11 70.
            val micros = tiempo.element.toLong()
            for (i in 0 until 4) {
                buffer[cantidad.element * 5 + i] = (micros ushr ((3 - i) * 8)).toByte()
            }
            // Bit 4 is always set, bit 0 marks primary, bit 1 secondary and bit 3 a trigger; for
            // example primary plus trigger gives 17 | 8 = 25.
            var banderas = if (primario) 17 else 16
            if (secundario) banderas = banderas or 2
            if (disparo) banderas = banderas or 8
            buffer[cantidad.element * 5 + 4] = banderas.toByte()
            // The count advances only after all 5 bytes are written, and it is shared with the
            // caller through the IntRef.
            cantidad.element++
        }

        /** Valores del eje repartidos entre [rango] o, si no hay, entre los límites del arreglo. */
        private fun eje(arreglo: Arreglo, ecu: ContextoEcu, rango: Pair<Double, Double>?): DoubleArray {
            // Spreads n values evenly, both ends included; for example n = 5 over 20..100 gives
            // 20, 40, 60, 80 and 100, and n = 1 gives only the minimum.
            val n = arreglo.cantidad
            val minimo = rango?.first ?: arreglo.minimo.valor(ecu)
            val maximo = rango?.second ?: arreglo.maximo.valor(ecu)
            return DoubleArray(n) { i -> minimo + (maximo - minimo) * i / (n - 1).coerceAtLeast(1) }
        }
    }
}
