/*
 * Simulates an ECU behind the Enlace interface. Bytes passed to escribir collect in a pending
 * buffer. Depending on ecu.protocoloSerial3 and tsPermitido, they are parsed either as raw letter
 * commands or as length-prefixed frames. Each reply waits for a simulated wire time and is then
 * queued on an unbounded channel, which leer drains piece by piece, keeping a partly read reply
 * between calls. avanzarMotor moves the engine model forward by the real time elapsed since its
 * previous run, so 'r' and 'S' answer with freshly computed values. All memory pages, calibration
 * slots and flags such as primeraLectura live in the shared EcuSimulada, and several commands
 * change them.
 */
package com.quadenix.stuner.simulador

import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.protocolo.Crc32
import com.quadenix.stuner.protocolo.Enlace
import com.quadenix.stuner.protocolo.EnlaceCerrado
import com.quadenix.stuner.protocolo.Trama
import kotlin.math.exp
import kotlin.math.sin
import kotlin.random.Random
import kotlin.time.ComparableTimeMark
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay

/**
 * Enlace de mentira que hace de ECU: en el protocolo antiguo decodifica los comandos crudos
 * (`A`, `r`…) y los responde del bloque en vivo que el simulador calcula; en el nuevo entiende las
 * tramas enmarcadas con CRC-32.
 *
 * Le añade la latencia del cable a 115200 baudios.
 */
class EnlaceSimulado(
    private val ecu: EcuSimulada,
    private val latenciaMs: Long,
    override val nombre: String,
    private val tsPermitido: Boolean = true,
) : Enlace {

    /**
     * Unbounded, so responder's send never waits for space; cerrar closes it, and a leer blocked
     * on it then returns -1.
     */
    private val salida = Channel<ByteArray>(Channel.UNLIMITED)
    /**
     * Bytes written but not yet consumed; a command whose header or payload is incomplete stays
     * here until a later escribir supplies the rest.
     */
    private val pendiente = ArrayList<Byte>()
    /**
     * Reply currently being handed out by leer, with restoPos as the next index to copy; restoPos
     * at or past the end means a new reply must be taken from salida.
     */
    private var resto = ByteArray(0)
    private var restoPos = 0
    /**
     * Set only by cerrar and checked only by escribir, so leer can still drain queued replies
     * after closing.
     */
    private var cerrado = false
    private val reloj: TimeSource.WithComparableMarks = TimeSource.Monotonic

    /**
     * Mark of the end of the previous engine step; it starts at construction, so the first step
     * covers the time since the link was created.
     */
    private var ultimo: ComparableTimeMark = reloj.markNow()

    /** El motor avanza a lo que de verdad tomó responder, no a un intervalo fijo. */
    private fun avanzarMotor() {
        // Elapsed seconds, measured through whole microseconds: 250 ms gives 250000 µs, which
        // gives 0.25. Two calls less than a microsecond apart give dt 0, which skips the model but
        // still refreshes the live block.
        val dt = ultimo.elapsedNow().toLong(DurationUnit.MICROSECONDS) / 1_000_000.0
        if (dt > 0.0) ecu.segundosEcu += dt
        val quemando = ecu.quemandoMs
        // Burn time remaining drains by the elapsed milliseconds and is clamped at zero: 40 ms
        // pending with dt 0.025 leaves 15.
        if (quemando > 0.0) ecu.quemandoMs = maxOf(0.0, quemando - dt * 1000.0)
        ecu.ctx.invalidar()
        val mot = ecu.motor
        if (dt > 0.0) {
            mot.segundos += dt
            // Ciclo de acelerador que se repite cada 60 s.
            val ciclo = mot.segundos % 60.0
            // Throttle schedule: 0 while the engine is off and in the first 8 s. Then 55 until 14
            // s, 0 until 20 s, about 22 ±4 until 40 s, full 100 until 47 s, and 0 to the end.
            val tpsObjetivo = if (mot.encendido && ciclo >= 8.0) {
                when {
                    ciclo < 14.0 -> 55.0
                    ciclo < 20.0 -> 0.0
                    ciclo < 40.0 -> sin(ciclo) * 4.0 + 22.0
                    ciclo < 47.0 -> 100.0
                    else -> 0.0
                }
            } else 0.0
            val tpsAntes = mot.tps
            // First-order lag that closes the fraction min(1, 6·dt) of the gap. With dt 0.1 going
            // from 0 toward 55, that is 0.6·55 = 33. Any step of 1/6 s or longer jumps straight to
            // the target.
            val tps = minOf(1.0, dt * 6.0) * (tpsObjetivo - tpsAntes) + tpsAntes
            mot.tps = tps
            // Throttle rate in percent per second; 33 over 0.1 s gives 330. dt is positive inside
            // this block, so the division is defined.
            mot.tpsDot = (tps - tpsAntes) / dt
            // RPM target: 0 when off. With a closed throttle it is 1500 while still above 1600,
            // which gives a coast-down stage before dropping to the idle target of 850. Otherwise
            // it is linear, so tps 55 gives 55·62+900 = 4310.
            val rpmObjetivo = when {
                !mot.encendido -> 0.0
                tps < 1.0 -> if (mot.rpm > 1600.0) 1500.0 else 850.0
                else -> tps * 62.0 + 900.0
            }
            val rpmAntes = mot.rpm
            // Rises at a rate of 1.6 per second and falls at 1.1: from 850 toward 4310 with dt
            // 0.1, the gain is 0.16·3460 ≈ 553.6 rpm.
            mot.rpm = minOf(1.0, (if (rpmObjetivo > rpmAntes) 1.6 else 1.1) * dt) * (rpmObjetivo - rpmAntes) + rpmAntes
            // Snaps a switched-off engine to exactly zero so it does not decay asymptotically
            // forever.
            if (!mot.encendido && mot.rpm < 50.0) mot.rpm = 0.0
            // Corte por revoluciones, solo si la protección no está en "Off".
            val corte = ecu.escalar(0.0, "")
            // The cut needs a running engine, a positive limit and rpm at or above it.
            // engineProtectType must exist as a Bits constant whose selected option, trimmed and
            // compared without case, is not "Off". If the constant is missing, there is no cut.
            mot.corteRpm = mot.encendido && corte > 0.0 && mot.rpm >= corte &&
                ((ecu.def.constante("engineProtectType") as? Bits)
                    ?.let { it.opcion(ecu.memoria.indiceBits(it)) }
                    ?.let { !it.trim().equals("Off", ignoreCase = true) } ?: false)
            // The cut drops rpm to 100 below the limit: a limit of 6000 gives 5900, after which it
            // climbs again and can cut again.
            if (mot.corteRpm) mot.rpm = corte - 100.0
            val rpm = mot.rpm
            // Computed after the cut and the zero snap, so rpmDot includes those jumps.
            mot.rpmDot = (rpm - rpmAntes) / dt
            val soploObjetivo = if (rpm <= 0.0) 0.0 else
                ((mot.tps - 60.0) / 40.0).coerceIn(0.0, 1.0) * 0.0 * ((mot.rpm - 2500.0) / 2000.0).coerceIn(0.0, 1.0)
            val soplo = mot.soplo
            // Boost follows its target with the same lag form, closing min(1, 2.5·dt) of the gap.
            mot.soplo = minOf(1.0, 2.5 * dt) * (soploObjetivo - soplo) + soplo
            // A stopped engine reads 100. Running, MAP is rpm/7000·6 plus 0.72·tps+28, clamped to
            // 20..101, with boost added after the clamp: 850 rpm at tps 0 gives about 28.73.
            mot.map = if (mot.rpm <= 0.0) 100.0 else
                (mot.rpm / 7000.0 * 6.0 + (mot.tps * 0.72 + 28.0)).coerceIn(20.0, 101.0) + mot.soplo
            // Overrun fuel cut is closed throttle above 1700 rpm; it forces afr to 22 and pw to 0
            // below.
            mot.dfco = mot.tps < 1.0 && mot.rpm > 1700.0
            val clt = mot.clt
            // Coolant approaches 88 with a 150 s time constant. Using exp makes the step size
            // irrelevant: from 20 with dt 1, the gain is 0.00664·68 ≈ 0.45.
            mot.clt = (1.0 - exp(-dt / 150.0)) * (88.0 - clt) + clt
            mot.iat = sin(mot.segundos / 40.0) * 4.0 + 31.0
            // Battery shows 13.9 ±0.1 while running and a flat 12.4 when stopped.
            mot.bateria = if (mot.rpm > 0.0) sin(mot.segundos) * 0.1 + 13.9 else 12.4
            // Speed comes from rpm above 1000: 3400 gives 50. The gear is floor(50/25)+1 = 3,
            // capped at 5, and 0 below speed 1.
            val velocidad = if (mot.rpm > 1000.0) (mot.rpm - 900.0) / 50.0 else 0.0
            mot.velocidad = velocidad
            mot.marcha = if (velocidad > 1.0) minOf(5, (velocidad / 25.0).toInt() + 1) else 0
            mot.aceite = if (mot.rpm > 0.0) mot.rpm / 120.0 + 15.0 else 0.0
            // Table lookups by rpm and MAP. VE falls back to 60 when not positive and the AFR
            // target falls back to 14.7 when at or below 5. Advance is used as looked up.
            mot.ve = ecu.valor("veTable", mot.rpm, mot.map).takeIf { it > 0.0 } ?: 60.0
            mot.avance = ecu.valor("advTable1", mot.rpm, mot.map)
            val afrObjetivo = ecu.valor("afrTable", mot.rpm, mot.map).takeIf { it > 5.0 } ?: 14.7
            mot.afrObjetivo = afrObjetivo
            val afrBase = Ejes.curva(ecu.arreglo(""), ecu.arreglo(""), mot.clt) + afrObjetivo
            // During overrun cut the AFR is fixed at 22; otherwise the base is scaled by Gaussian
            // zones.
            mot.afr = if (mot.dfco) 22.0 else {
                // Zonas algo más ricas o pobres según rpm, MAP y temperatura, más algo de ruido.
                val rpmAhora = mot.rpm
                val map = mot.map
                // There is a rich bump up to +8% centred at 2600 rpm / 50 MAP and a lean dip up to
                // −5% centred at 5000 rpm / 85 MAP. There is also a cold bump up to +6% centred at
                // coolant 45. Two sines of amplitude 0.25 and 0.1 are added as noise. At 2600 rpm
                // and MAP 50, zonaBaja is 0.08, so the factor is about 1.08.
                val a = (rpmAhora - 2600.0) / 900.0
                val picoBajo = exp(-a * a) * 0.08
                val b = (map - 50.0) / 18.0
                val zonaBaja = exp(-b * b) * picoBajo
                val c = (rpmAhora - 5000.0) / 1200.0
                val picoAlto = exp(-c * c) * 0.05
                val m = (map - 85.0) / 15.0
                val conZonas = (zonaBaja - exp(-m * m) * picoAlto + 1.0) * afrBase
                val f = (mot.clt - 45.0) / 10.0
                val conFrio = (exp(-f * f) * 0.06 + 1.0) * conZonas
                sin(mot.segundos * 7.1) * 0.1 + (sin(mot.segundos * 2.3) * 0.25 + conFrio)
            }
            // Warm-up percent read from the wueRates curve at the current coolant, 100 when the
            // result is not positive.
            mot.wue = Ejes.curva(ecu.arreglo(""), ecu.arreglo("wueRates"), mot.clt).takeIf { it > 0.0 } ?: 100.0
            val tpsDot = mot.tpsDot
            // Accel enrichment applies only above 20 %/s and adds tpsDot/4, capped at 80: a rate
            // of 330 gives 82.5, capped to 80, so ae is 180.
            mot.ae = if (tpsDot > 20.0) minOf(80.0, tpsDot / 4.0) + 100.0 else 100.0
            // Combined correction: ae 180 with wue 100 gives 180.
            mot.gamma = mot.ae / 100.0 * mot.wue
            val reqFuel = ecu.escalar(8.0, "reqFuel")
            val apertura = ecu.escalar(1.0, "")
            // Pulse width is apertura plus gamma/100 · MAP/100 · VE/100 · reqFuel. Gamma 100, MAP
            // 30, VE 60 and reqFuel 8 give 1.44 ms plus apertura. It is 0 when stopped or in
            // overrun cut.
            mot.pw = if (mot.rpm > 0.0 && !mot.dfco)
                apertura + mot.gamma / 100.0 * (mot.map / 100.0 * (mot.ve / 100.0 * reqFuel))
            else 0.0
        }
        // The live block is rebuilt even when dt was 0. ultimo is taken after the step, so the
        // next dt starts from here.
        ecu.actualizarVivo()
        ultimo = reloj.markNow()
    }

    // Siembra fija (no depende del reloj): las respuestas salen idénticas de una sesión a la siguiente.
    private val azar: Random = Random(7)

    /**
     * Returns at most cant bytes and never spans two replies in one call, so callers must loop. It
     * suspends until a reply exists, and returns -1 once the channel is closed and empty.
     */
    override suspend fun leer(buf: ByteArray, desde: Int, cant: Int): Int {
        if (restoPos >= resto.size) {
            val b = salida.receiveCatching().getOrNull() ?: return -1
            resto = b; restoPos = 0
        }
        // A 75-byte reply read with cant 64 comes back as 64, then 11.
        val n = minOf(cant, resto.size - restoPos)
        resto.copyInto(buf, desde, restoPos, restoPos + n)
        restoPos += n
        return n
    }

    /**
     * Appends the bytes, then handles as many complete commands as are buffered, stopping when a
     * handler reports an incomplete one. Replies are sent inside this call, so it also suspends
     * for the simulated wire time.
     */
    override suspend fun escribir(datos: ByteArray) {
        if (cerrado) throw EnlaceCerrado()
        for (b in datos) pendiente.add(b)
        while (pendiente.isNotEmpty()) {
            val id = pendiente[0].toInt() and 0xFF
            // Under protocol 5 with tsPermitido, a first byte outside 0x41..0x7A that is not 0x3F
            // is read as the start of a frame. Letters and 0x3F are raw commands, where only Q and
            // S answer and anything else is dropped after one byte. Every other setup uses the
            // legacy parser.
            val atendido = if (ecu.protocoloSerial3 == 5 && tsPermitido &&
                (id !in 0x41..0x7A) && id != 0x3F
            ) trama() else if (ecu.protocoloSerial3 == 5 && tsPermitido) {
                // Comandos en crudo bajo el protocolo nuevo: Q = firma, S = versión.
                val cmd = id.toChar(); quitar(1)
                when (cmd) {
                    'Q' -> responder(1, ecu.firma.encodeToByteArray())
                    'S' -> {
                        avanzarMotor(); ecu.seclDesde = ecu.segundosEcu; ecu.actualizarVivo()
                        responder(1, ecu.version.encodeToByteArray())
                    }
                }
                true
            } else antiguo()
            if (!atendido) break
        }
    }

    /** Quita n bytes del frente del pendiente sin aparatos. */
    private fun quitar(n: Int) {
        // Clamped to the buffer size, so asking for more than is buffered empties it without
        // throwing.
        repeat(minOf(n, pendiente.size)) { pendiente.removeAt(0) }
    }

    /** Entero de 16 bits del pendiente, byte bajo primero. */
    private fun u16(off: Int): Int {
        // Little-endian: 0x34 then 0x12 gives 0x1234. The caller must have checked that off+1 is
        // buffered.
        val lo = pendiente[off].toInt() and 0xFF; val hi = pendiente[off + 1].toInt() and 0xFF
        return (hi shl 8) or lo
    }

    /** Comando en crudo, estilo protocolo antiguo. */
    private suspend fun antiguo(): Boolean {
        val fw = ecu.firma
        val dp = ecu.memoria
        val sel = ecu.protocoloSerial3
        val con16 = sel == 1 || sel == 0 || sel == 4
        // Returns false only when the fixed header or payload is not fully buffered, leaving the
        // bytes in place. Bytes at or above 0x80 become negative chars, reach else, and are
        // dropped one at a time.
        when (pendiente[0].toInt().toChar()) {
            'A' -> {
                // `A` crudo: 75 bytes del bloque en vivo, sin 0x00 líder.
                pendiente.clear()
                // The first live read pins seclDesde to the current ECU time.
                if (ecu.primeraLectura) {
                    ecu.primeraLectura = false
                    ecu.seclDesde = ecu.segundosEcu
                    ecu.actualizarVivo()
                }
                responder(1, if (con16) ByteArray(0) + ecu.bloque(0, 75) else ByteArray(0) + ecu.bloque(0, 75))
                return true
            }
            'G' -> {
                // Waits for all 11 bytes, then consumes them without a reply.
                if (pendiente.size < 11) return false
                quitar(11); return true
            }
            'Q' -> { quitar(1); responder(1, fw.encodeToByteArray()); return true }   // firma sin 0x00 inicial
            // S crudo: la versión (la firma con el protocolo 3).
            'S' -> {
                // Advances the engine and resets seclDesde before answering; under protocol 3 the
                // signature is sent in place of the version.
                quitar(1); avanzarMotor()
                ecu.seclDesde = ecu.segundosEcu
                ecu.actualizarVivo()
                val ver = if (sel == 3) fw else ecu.version
                responder(1, ver.encodeToByteArray()); return true
            }
            'n' -> { pendiente.clear(); responder(1, (if (con16) ByteArray(0) else ByteArray(0)) + ecu.bloque(0, 123)); return true }
            'd' -> {   // CRC de página (3B + CRC de 4)
                if (pendiente.size < 3) return false
                // Pages are 1-based, so byte 2 selects paginas[p-1]. An unknown page, including 0,
                // replies with four zero bytes. The CRC is sent high byte first.
                val p = pendiente[2].toInt() and 0xFF; quitar(3)
                val d = ByteArray(4)
                val b = dp.paginas.getOrNull(p - 1)
                if (b != null) { val c = com.quadenix.stuner.protocolo.Crc32.calcular(b); d[0]=(c ushr 24).toByte(); d[1]=(c ushr 16).toByte(); d[2]=(c ushr 8).toByte(); d[3]=c.toByte() }
                responder(3, d); return true
            }
            'r' -> {   // lectura del bloque en vivo (solo tabla 0x30)
                if (pendiente.size < 7) return false
                // Offset and length are little-endian at bytes 3 and 5, and the whole buffer is
                // cleared. Tables other than 0x30 are consumed with no reply.
                val p = pendiente[2].toInt() and 0xFF; val o = u16(3); val n = u16(5); pendiente.clear()
                if (p == 0x30) {
                    avanzarMotor()
                    if (ecu.primeraLectura) {
                        ecu.primeraLectura = false
                        ecu.seclDesde = ecu.segundosEcu
                        ecu.actualizarVivo()
                    }
                    responder(7, (if (con16) ByteArray(0) else ByteArray(0)) + ecu.bloque(o, n))
                }
                return true
            }
            'M' -> {   // escritura en crudo a la página (sin CRC ni respuesta)
                if (pendiente.size < 7) return false
                // The total is the 7-byte header plus n data bytes. Nothing is written until all
                // of it is buffered, bytes beyond the page end are skipped, and an unknown page is
                // consumed silently.
                val n = u16(5); val tot = n + 7
                if (pendiente.size < tot) return false
                val page = pendiente[2].toInt() and 0xFF; val off = u16(3)
                val datos = ByteArray(n) { pendiente[7 + it] }
                val b = dp.paginas.getOrNull(page - 1)
                if (b != null) {
                    for (i in 0 until n) { val t = off + i; if (t < b.size) b[t] = datos[i] }
                    ecu.ctx.invalidar()
                }
                quitar(tot); return true
            }
            'b','B' -> {   // burn en crudo: B + página + relleno. Sin respuesta.
                // Needs three bytes, then consumes them; nothing is written to any page.
                if (pendiente.size < 3) return false
                quitar(3); return true
            }
            'p' -> {   // lectura de página en crudo; lo que cae fuera de la página sale en 0
                if (pendiente.size < 7) return false
                // The reply always has n bytes: with a 256-byte page, o 250 and n 10, the last 4
                // bytes are zero. An unknown page gives all zeros.
                val p = pendiente[2].toInt() and 0xFF; val o = u16(3); val n = u16(5); quitar(7)
                val b = dp.paginas.getOrNull(p - 1); val d = ByteArray(n)
                if (b != null) for (i in 0 until n) { val t = o + i; d[i] = if (t in b.indices) b[t] else 0 }
                responder(7, d); return true
            }
            's' -> { quitar(1); responder(1, "Speeduino csx02019.8".encodeToByteArray()); return true }   // crudo sin null
            else -> { quitar(1); return true }
        }
    }

    /** Trama enmarcada completa del frente del pendiente. */
    private suspend fun trama(): Boolean {
        // The frame length is big-endian in the first two bytes, unlike the little-endian fields
        // inside. The frame adds 6 bytes to the payload, so 0x00 0x07 means 13 bytes.
        if (pendiente.size < 2) return false
        val largo = ((pendiente[0].toInt() and 0xFF) shl 8) or (pendiente[1].toInt() and 0xFF)
        val total = largo + 6
        if (pendiente.size < total) return false
        val marco = ByteArray(total) { pendiente[it] }
        // Removed before validation, so a bad frame cannot stall the bytes behind it.
        quitar(total)

        // If Trama.abrir throws, the frame is dropped with no reply, and true keeps the parse loop
        // going.
        val cuerpo = runCatching { Trama.abrir(marco) }.getOrNull() ?: return true   // basura cruda
        // 'r' y 'S' hacen avanzar el motor antes de responder.
        if (cuerpo.isNotEmpty() && (cuerpo[0].toInt() == 'r'.code || cuerpo[0].toInt() == 'S'.code)) avanzarMotor()
        val e = ecu
        val d = e.def; val arr = e.ctx; val vivo = e.vivo; val dp = e.eeprom
        val pb = e.crcCalibraciones; val dpLeido = e.memoria; val mot = e.motor
        val calibraciones = e.calibraciones
        // An empty payload or an unknown command gets a lone 0x83. Malformed or out-of-range
        // requests get 0x84, and accepted ones start with 0 or go through EcuSimulada.ok.
        val resp: ByteArray = if (cuerpo.isEmpty()) byteArrayOf(0x83.toByte()) else {
            val cmd = cuerpo[0].toInt().toChar()
            when (cmd) {
                'B', 'b' -> {   // burn: copia RAM -> ECU
                    // Page numbers are 1-based; a missing page byte gives -1 and a 0x84 reply.
                    val page = (if (cuerpo.size >= 3) cuerpo[2].toInt() and 0xFF else 0) - 1
                    if (page in dpLeido.paginas.indices) {
                        // Cuenta los bytes que cambian: cada uno alarga el quemado.
                        val vieja = dpLeido.paginas[page]; var cambian = 0
                        // Counts the bytes where the working memory differs from eeprom, then
                        // copies memory over. The burn adds 30 ms plus 2 ms per changed byte while
                        // running, so 10 changed bytes give 50 ms. maxOf keeps any longer burn
                        // that is already pending.
                        for (i in vieja.indices) if (vieja[i] != dp[page][i]) cambian++
                        vieja.copyInto(dp[page])
                        // 30 ms fijos más 2 ms por byte cambiado con el motor en marcha (0.2 ms parado).
                        e.quemandoMs = maxOf(e.quemandoMs,
                            cambian * (if (mot.rpm > 0.0) 2.0 else 0.2) + 30.0)
                        // Success is answered with 0x04.
                        ByteArray(0) + (0x04).toByte()
                    } else ByteArray(0) + (0x84).toByte()
                }
                'C' -> EcuSimulada.ok(byteArrayOf(-1))
                'E' -> {   // comandos experimentales
                    when {
                        // modo de prueba, solo con el motor parado
                        cuerpo.size >= 3 && cuerpo[1].toInt() == 0x01 -> {
                            // Test mode changes only with rpm at or below 0; otherwise the request
                            // is ignored but still acknowledged with 0.
                            if (mot.rpm <= 0.0) e.modoPrueba = cuerpo[2].toInt() == 0x01
                        }
                        // calibración del velocímetro: 'E' + 0x99 + modo (0 = pulsos por km, n = relación n)
                        cuerpo.size >= 3 && (cuerpo[1].toInt() and 0xFF) == 0x99 -> {
                            val op = cuerpo[2].toInt() and 0xFF
                            val habilitado = (d.constante("") as? Bits)?.let { dpLeido.indiceBits(it) != 0 } ?: false
                            // Needs the enabling flag, a moving vehicle and a running engine;
                            // otherwise nothing changes. Speed 50 with op 0 writes 50·4100/60 ≈
                            // 3416.7 to vssPulsesPerKm. With op 2 at 3400 rpm, 50000/3400 ≈ 14.7
                            // goes to vssRatio2.
                            if (habilitado && mot.velocidad > 0 && mot.rpm > 0) {
                                val (nombre, v) = if (op == 0)
                                    "vssPulsesPerKm" to (mot.velocidad * 4100.0 / 60.0)   // ppkm desde velocidad
                                else "vssRatio$op" to (mot.velocidad * 1000.0 / mot.rpm)   // relación velocidad/rpm
                                d.constante(nombre)?.let { c ->
                                    e.memoria.fijarValor(c, 0, v, arr, true)
                                    // The page goes straight to eeprom with no burn delay.
                                    // refrescoVss makes the next 'r' rebuild the live block after
                                    // copying its reply.
                                    dpLeido.paginas[c.pagina - 1].copyInto(dp[c.pagina - 1])
                                    e.refrescoVss = true
                                    arr.invalidar()
                                    e.actualizarVivo()
                                }
                            }
                        }
                    }
                    // Every 'E' variant is acknowledged with 0, whether or not it did anything.
                    byteArrayOf(0)
                }
                'F' -> EcuSimulada.ok("002".encodeToByteArray())
                'H', 'J', 'O', 'X' -> { e.registradorActivo = cmd; byteArrayOf(0) }
                'M' -> {   // escritura a página/tabla: 7B cabecera + datos
                    if (cuerpo.size < 7) byteArrayOf(0x84.toByte())
                    else {
                        // paginaDe receives the raw byte; a null result, meaning no buffer for it,
                        // gives 0x84.
                        val b = e.paginaDe(cuerpo[2])                  // página Y tabla
                        if (b == null) byteArrayOf(0x84.toByte())
                        else {
                            // Offset and length are little-endian here, unlike 't'. A write that
                            // would overrun the buffer, or a payload shorter than n, is rejected
                            // whole: off 250 with n 10 on 256 bytes gives 0x84.
                            val off = ((cuerpo[4].toInt() and 0xFF) shl 8) or (cuerpo[3].toInt() and 0xFF)
                            val n = ((cuerpo[6].toInt() and 0xFF) shl 8) or (cuerpo[5].toInt() and 0xFF)
                            if (off + n > b.size || cuerpo.size < n + 7) byteArrayOf(0x84.toByte())
                            else {
                                cuerpo.copyInto(b, off, 7, 7 + n)
                                arr.invalidar()
                                byteArrayOf(0)
                            }
                        }
                    }
                }
                'Q' -> EcuSimulada.ok(e.firma.encodeToByteArray())
                'S' -> {
                    e.seclDesde = e.segundosEcu
                    e.actualizarVivo()
                    EcuSimulada.ok(e.version.encodeToByteArray())
                }
                'T' -> {   // registro de dientes: eventos compuestos, o solo anchos con 'H' activo
                    val b: ByteArray
                    // Without 'H' active, the reply is 127 five-byte events (635 bytes); with it,
                    // 127 four-byte widths (508 bytes). A stopped engine leaves either one all
                    // zeros.
                    if (e.registradorActivo != 'H') {
                        b = ByteArray(635)
                        val rpm = mot.rpm
                        if (rpm > 0.0) {
                            // 36 teeth per revolution: at 3000 rpm each tooth takes 60e6/3000/36 ≈
                            // 555.6 µs.
                            val diente = 60_000_000.0 / rpm / 36.0          // µs por diente
                            // Timestamps start at the engine time expressed in microseconds.
                            var t = mot.segundos * 1_000_000.0
                            var eventos = 0
                            // Cada evento: 1B de banderas + 4B de tiempo en µs, byte alto primero.
                            fun evento(nivel: Boolean, sincro: Boolean, primario: Boolean) {
                                val base = eventos * 5
                                val l = t.toLong()
                                b[base] = ((if (nivel) 1 else 0) or (if (sincro) 2 else 0) or (if (primario) 4 else 0)).toByte()
                                // Only the low 32 bits are sent, high byte first.
                                for (k in 0 until 4) b[base + 1 + k] = (l ushr (3 - k) * 8).toByte()
                                eventos++
                            }
                            var i = 0
                            var cal = 0.0
                            // Tooth index i wraps at 70, and i 0 and 35 get a double gap. The
                            // level alternates and sync is set for teeth 10..13. After tooth 10 a
                            // secondary event follows 0.3 tooth later, and the next gap is
                            // shortened by that amount to keep the spacing.
                            while (eventos < 127) {
                                t += (if (i % 35 == 0) 2.0 else 1.0) * diente - cal
                                evento(i % 2 == 0, i in 10..13, true)
                                if (i == 10) { // evento secundario poco después del diente 10
                                    cal = 0.3 * diente; t += cal
                                    evento(true, true, false)
                                } else cal = 0.0
                                i++
                                i %= 70
                            }
                        }
                    } else {
                        // 127 anchos de diente de 4B, byte alto primero.
                        b = ByteArray(508)
                        val rpm = mot.rpm
                        if (rpm > 0.0) {
                            val diente = 60_000_000.0 / rpm / 36.0
                            for (i in 0 until 127) {
                                // Tooth 34 of each 35 is double width, and every width carries
                                // about ±1% sinusoidal jitter.
                                val ancho = (if (i % 35 == 34) 2.0 else 1.0) * diente
                                val l = ((sin(i * 0.7) * 0.01 + 1.0) * ancho).toLong()
                                for (k in 0 until 4) b[i * 4 + k] = (l ushr (3 - k) * 8).toByte()
                            }
                        }
                    }
                    EcuSimulada.ok(b)
                }
                'U' -> {
                    // Resets engine time, throttle, and rpm to idle or zero; ultimo is left alone,
                    // so the next dt is unaffected.
                    mot.segundos = 0.0; mot.rpm = if (mot.encendido) 850.0 else 0.0
                    mot.tps = 0.0; byteArrayOf(0)
                }
                'd' -> {   // CRC pelado de página/tabla
                    // A missing table byte is treated as 0. The reply is 0 followed by the CRC,
                    // high byte first.
                    val b = e.paginaDe(if (cuerpo.size >= 3) cuerpo[2] else 0)
                    if (b == null) byteArrayOf(0x84.toByte())
                    else { val c = com.quadenix.stuner.protocolo.Crc32.calcular(b)
                        byteArrayOf(0, (c ushr 24).toByte(), (c ushr 16).toByte(),
                            (c ushr 8).toByte(), c.toByte()) }
                }
                'h', 'j', 'o', 'x' -> { e.registradorActivo = null; byteArrayOf(0) }
                'k' -> {   // CRC-32 de una calibración cargada
                    // Returns the stored CRC, which 't' keeps up to date, for a slot index within
                    // calibraciones.
                    val idx = if (cuerpo.size >= 3) cuerpo[2].toInt() and 0xFF else 0
                    if (idx !in calibraciones.indices) byteArrayOf(0x84.toByte())
                    else {
                        val c = pb[idx]
                        byteArrayOf(0, (c ushr 24).toByte(), (c ushr 16).toByte(),
                            (c ushr 8).toByte(), c.toByte())
                    }
                }
                'p' -> {   // lectura de página/tabla, hasta bloqueMaximo bytes
                    if (cuerpo.size < 7) byteArrayOf(0x84.toByte())
                    else {
                        val b = e.paginaDe(cuerpo[2])
                        if (b == null) byteArrayOf(0x84.toByte())
                        else {
                            val off = ((cuerpo[4].toInt() and 0xFF) shl 8) or (cuerpo[3].toInt() and 0xFF)
                            val n = ((cuerpo[6].toInt() and 0xFF) shl 8) or (cuerpo[5].toInt() and 0xFF)
                            // Both the range and bloqueMaximo must hold, otherwise the reply is
                            // 0x84.
                            val tope = d.bloqueMaximo
                            if (off + n <= b.size && n <= tope) EcuSimulada.ok(b.copyOfRange(off, off + n))
                            else byteArrayOf(0x84.toByte())
                        }
                    }
                }
                'r' -> {   // lectura del bloque en vivo (solo tabla 0x30)
                    if (cuerpo.size < 7) byteArrayOf(0x84.toByte())
                    else if (cuerpo[2].toInt() != 0x30) byteArrayOf(0x83.toByte())
                    else {
                        val off = ((cuerpo[4].toInt() and 0xFF) shl 8) or (cuerpo[3].toInt() and 0xFF)
                        // fin is offset plus length, checked against the live block, which already
                        // reflects the step taken before the dispatch.
                        val fin = (((cuerpo[6].toInt() and 0xFF) shl 8) or (cuerpo[5].toInt() and 0xFF)) + off
                        if (fin > vivo.size) byteArrayOf(0x84.toByte())
                        else {
                            if (e.primeraLectura) {
                                e.primeraLectura = false
                                e.seclDesde = e.segundosEcu
                                e.actualizarVivo()
                            }
                            val datos = EcuSimulada.ok(vivo.copyOfRange(off, fin))
                            // Refreshed after the copy, so this reply still carries the values
                            // from before the refresh.
                            if (e.refrescoVss) {
                                e.refrescoVss = false
                                e.actualizarVivo()
                            }
                            datos
                        }
                    }
                }
                't' -> {   // carga de calibración: 1B destino + 2B desplazamiento + 2B largo + datos
                    if (cuerpo.size < 7) byteArrayOf(0x84.toByte())
                    else {
                        val src = cuerpo[2].toInt() and 0xFF
                        // Offset and length are big-endian for this command.
                        val off = ((cuerpo[3].toInt() and 0xFF) shl 8) or (cuerpo[4].toInt() and 0xFF)
                        val n = ((cuerpo[5].toInt() and 0xFF) shl 8) or (cuerpo[6].toInt() and 0xFF)
                        if (cuerpo.size < n + 7) byteArrayOf(0x84.toByte())
                        else when (src) {
                            // destinos 0 y 1: exactamente 64 bytes de una vez
                            0, 1 -> if (n != 64) byteArrayOf(0x84.toByte()) else {
                                calibraciones[src] = cuerpo.copyOfRange(7, n + 7)
                                pb[src] = Crc32.calcular(calibraciones[src])
                                byteArrayOf(0)
                            }
                            // destino 2: 1024 bytes armados por trozos; desplazamiento 0 empieza de nuevo
                            2 -> {
                                // Offset 0 restarts slot 2 from zeros. The CRC is recomputed only
                                // once a chunk reaches byte 1023: chunks 0..511 and 512..1023
                                // update it on the second chunk.
                                if (off == 0) calibraciones[2] = ByteArray(1024)
                                if (off + n > 1024) byteArrayOf(0x84.toByte())
                                else {
                                    cuerpo.copyInto(calibraciones[2], off, 7, 7 + n)
                                    if (off + n >= 1023) pb[2] = Crc32.calcular(calibraciones[2])
                                    byteArrayOf(0)
                                }
                            }
                            else -> byteArrayOf(0x84.toByte())
                        }
                    }
                }
                else -> byteArrayOf(0x83.toByte())
            }
        }
        // The reply is wrapped as a frame. Passing total makes the delay also count the request
        // frame.
        responder(total, Trama.envolver(resp))
        return true
    }

    private suspend fun responder(cantEnviada: Int, resp: ByteArray) {
        // An empty reply sends nothing, so leer keeps waiting.
        if (resp.isEmpty()) return
        if (azar.nextDouble() < 0.0) return                       // la respuesta se pierde (reintento)
        if (azar.nextDouble() < 0.0) {
            val i = azar.nextInt(if (resp.size > 2) 2 else 0, resp.size)
            resp[i] = (resp[i].toInt() xor 0x5A).toByte()         // byte corrupto
        }
        // 10 bits per byte at 115200 baud, in integer milliseconds: a 75-byte reply to a 1-byte
        // request gives 760000/115200 = 6 ms, plus latenciaMs.
        val ms = latenciaMs + (resp.size + cantEnviada) * 10_000L / 115_200L    // 10 bits por byte a 115200
        delay(ms)
        salida.send(resp)
    }

    /**
     * Replies already queued stay readable until leer drains them.
     */
    override suspend fun cerrar() { cerrado = true; salida.close() }

    /**
     * Drops the partly read reply and every queued one; unparsed bytes in pendiente are kept.
     */
    override suspend fun descartar() {
        resto = ByteArray(0); restoPos = 0
        while (salida.tryReceive().isSuccess) { /* vaciar */ }
    }
}
