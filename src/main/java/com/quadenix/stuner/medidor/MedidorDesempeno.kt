package com.quadenix.stuner.medidor

import com.quadenix.stuner.ecu.Ejes
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Mide una prueba a partir de fixes de GPS.
 *
 * La integración de distancia usa la media entre la velocidad de un fix y el siguiente
 * (regla del trapecio). Los hitos se interpolan entre los dos fixes que cruzan la frontera.
 */
class MedidorDesempeno(val prueba: Prueba) {

    enum class Estado { ESPERANDO, LISTO, MIDIENDO, TERMINADA, CANCELADA }

    var estado = Estado.ESPERANDO
        private set
    var metros = 0.0; private set
    var segundos = 0.0; private set
    var kmh = 0.0; private set
    var rpm: Double? = null
    var maximaKmh = 0.0; private set
    /** Tiempo de cada hito alcanzado, en segundos desde el inicio. */
    val tiempos = mutableMapOf<Hito, Double>()
    /** Velocidad alcanzada en cada hito, en km/h. */
    val velocidades = mutableMapOf<Hito, Double>()
    /** Curva de la pasada, para reproducción y gráfica. */
    val puntos = mutableListOf<PuntoPasada>()
    val intervalos = ArrayDeque<Long>()     // intervalos entre fixes (para Hz)
    var ultimaPrecision: Double? = null; private set
    var ultimosSatelites: Int? = null; private set

    private var anterior: Fix? = null
    private var inicioMs: Long? = null
    private var quietoDesde: Long? = null
    /** Desde cuándo el acelerómetro marca la salida (lo lleva quien lo lee). */
    var aceleracionDesde: Long? = null

    /** Tiempo que se muestra: el del hito principal si ya llegó, si no el transcurrido. */
    val tiempo: Double get() = tiempos[Ejes.hitoPrincipal(prueba)] ?: segundos
    /** Velocidad actual en km/h. */
    val velocidad: Double get() = kmh

    /** Entrega un fix del GPS: lleva la calidad, deja lista la prueba, la arranca y la mide. */
    fun agregar(fix: Fix) {
        val prev = anterior
        anterior = fix
        if (prev != null && fix.ms > prev.ms) {
            intervalos.addLast(fix.ms - prev.ms)
            if (intervalos.size > 20) intervalos.removeFirst()
        }
        ultimaPrecision = fix.precision
        ultimosSatelites = fix.satelites
        // Sin velocidad del GPS, se deduce del desplazamiento desde el fix anterior.
        val v = fix.velocidad ?: prev?.let { desplazamiento(it, fix) } ?: 0.0
        val vPrevia = kmh / 3.6
        when (estado) {
            Estado.MIDIENDO -> medir(prev, fix, v)
            Estado.ESPERANDO, Estado.LISTO -> preparar(prev, fix, v, vPrevia)
            else -> {}
        }
        kmh = v * 3.6
    }

    /** Corta la pasada en curso. */
    fun parar() {
        if (estado == Estado.MIDIENDO) { estado = Estado.CANCELADA; inicioMs = null }
    }

    private fun preparar(prev: Fix?, fix: Fix, v: Double, vPrevia: Double) {
        val gpsListo = calidad.nivel >= 1
        if (esAceleracion()) {
            // Lista tras un segundo detenido con el GPS listo; la salida la marca el acelerómetro,
            // así que moverse mientras el acelerómetro confirma una salida no la desarma.
            if (v >= 0.3 && aceleracionDesde == null) { quietoDesde = null; estado = Estado.ESPERANDO; return }
            val desde = quietoDesde ?: fix.ms.also { quietoDesde = it }
            estado = if (gpsListo && fix.ms - desde >= 1000) Estado.LISTO else Estado.ESPERANDO
            return
        }
        // 100-200 se arma por debajo de 100 km/h y el frenado por encima; empiezan al cruzar 100.
        val cien = 100.0 / 3.6
        val armada = if (prueba == Prueba.FRENADO) v > cien else v < cien
        if (estado == Estado.LISTO && !armada && prev != null) {
            empezar(prev.ms + ((cien - vPrevia) / (v - vPrevia) * (fix.ms - prev.ms)).toLong())
            medir(prev, fix, v)
        } else {
            estado = if (gpsListo && armada) Estado.LISTO else Estado.ESPERANDO
        }
    }

    /** Velocidad (m/s) según el desplazamiento entre dos fixes; null si no hay tiempo entre ellos. */
    private fun desplazamiento(a: Fix, b: Fix): Double? {
        val dt = (b.ms - a.ms) / 1000.0
        if (dt <= 0) return null
        val norte = (b.lat - a.lat) * 111_320.0
        val este = (b.lon - a.lon) * 111_320.0 * cos(Math.toRadians(a.lat))
        return sqrt(norte * norte + este * este) / dt
    }

    /** Arranca la medición en el instante dado. */
    fun empezar(ahoraMs: Long) {
        inicioMs = ahoraMs
        estado = Estado.MIDIENDO
        metros = 0.0
        puntos.clear()
        // The first point starts at 0 km/h for acceleration tests and at 100 km/h otherwise,
        // matching the v0 assumed in medir.
        puntos.add(PuntoPasada(0.0, 0.0, if (esAceleracion()) 0.0 else 100.0, rpm))
    }

    fun esAceleracion(): Boolean =
        prueba == Prueba.CERO_CIEN || prueba == Prueba.CUARTO || prueba == Prueba.OCTAVO

    val calidad get(): CalidadGps {
        val hz = if (intervalos.isEmpty()) 0.0
            else 1000.0 / intervalos.sorted()[intervalos.size / 2].coerceAtLeast(1)
        return CalidadGps(hz, ultimaPrecision, ultimosSatelites)
    }

    fun medir(prev: Fix?, now: Fix, velMedida: Double) {
        // Does nothing before empezar or after a reset; a fix without a predecessor only serves as
        // the reference.
        val inicio = inicioMs ?: return
        prev ?: return

        // Clips the segment to the start so time before it is never integrated.
        val trasInicio = maxOf(prev.ms, inicio)
        // Si el fix anterior es previo al inicio, se parte de 0 (aceleración) o de 100 km/h.
        val v0 = if (prev.ms < inicio) (if (esAceleracion()) 0.0 else 100.0 / 3.6)
                 else prev.velocidad ?: kmh / 3.6
        val v1 = velMedida
        val dt = (now.ms - trasInicio) / 1000.0
        if (dt <= 0) return

        val mAntes = metros
        // Trapezoid step: v0 = 10 and v1 = 12 m/s over 0.5 s adds 5.5 m.
        val mDespues = mAntes + (v0 + v1) / 2.0 * dt
        val segAntes = (trasInicio - inicio) / 1000.0
        val segDespues = (now.ms - inicio) / 1000.0

        // Hitos de distancia: tiempo y velocidad, interpolados dentro del tramo.
        if (esAceleracion()) {
            val objetivos = Hito.entries.filter { it.metros != null }
            for (h in objetivos) {
                val lim = h.metros ?: continue
                // Each milestone is recorded once; later segments never overwrite it.
                if (h in tiempos) continue
                if (mAntes < lim && mDespues >= lim) {
                    val frac = interpolar(mAntes, lim, mDespues, v0, v1, dt)
                    tiempos[h] = segAntes + frac * dt
                    val vCruce = v0 + frac * (v1 - v0)
                    velocidades[h] = vCruce * 3.6
                }
            }
            // Velocidades crudas (no requieren interpolar distancia).
            for (h in listOf(Hito.MPH_60, Hito.KMH_100)) {
                val objetivo = h.ms ?: continue
                if (h in tiempos) continue
                if (v0 < objetivo && v1 >= objetivo) {
                    // Here v1 > v0, so the division is never by zero.
                    tiempos[h] = segAntes + (objetivo - v0) / (v1 - v0) * dt
                }
            }
        }
        // Hito de 200 km/h de la prueba 100-200, interpolado dentro del tramo.
        if (prueba == Prueba.CIEN_DOSCIENTOS && v0 < 200.0 / 3.6 && v1 >= 200.0 / 3.6) {
            tiempos[Hito.CIEN_DOSCIENTOS] = segAntes + (200.0 / 3.6 - v0) / (v1 - v0) * dt
        }

        metros = mDespues
        segundos = segDespues
        val kmhAhora = v1 * 3.6
        maximaKmh = maxOf(maximaKmh, kmhAhora)
        puntos += PuntoPasada(segDespues, metros, kmhAhora, rpm)

        // Sin avanzar tras más de un segundo: se reinicia, no es una prueba válida.
        if (esAceleracion() && metros < 0.5 && segDespues > 1.0) {
            // Clearing inicioMs makes later calls return early until empezar runs again.
            estado = Estado.LISTO; inicioMs = null; aceleracionDesde = null
            metros = 0.0; segundos = 0.0; maximaKmh = 0.0
            tiempos.clear(); velocidades.clear(); puntos.clear()
            return
        }

        // Cierre de la pasada.
        val terminada = when {
            prueba == Prueba.CERO_CIEN && Hito.KMH_100 in tiempos -> true
            prueba == Prueba.OCTAVO && Hito.OCTAVO in tiempos -> true
            prueba == Prueba.CUARTO && Hito.CUARTO in tiempos -> true
            prueba == Prueba.CIEN_DOSCIENTOS && Hito.CIEN_DOSCIENTOS in tiempos -> true
            prueba == Prueba.FRENADO && v1 < 0.3 -> {
                tiempos[Hito.FRENADO] = segDespues; velocidades[Hito.FRENADO] = 0.0; true
            }
            else -> false
        }
        // Completion is checked before the abort rules, so reaching the target in this segment
        // always wins.
        if (terminada) { estado = Estado.TERMINADA; return }

        // Pasada abortada: se detiene sin alcanzar el objetivo, cae por debajo de 25 m/s
        // en 100-200, o supera los 90 s.
        if (esAceleracion() && v1 < 0.3 && segDespues > 1.0) { estado = Estado.CANCELADA; return }
        // 25 m/s is 90 km/h.
        if (prueba == Prueba.CIEN_DOSCIENTOS && v1 < 25.0) { estado = Estado.CANCELADA; return }
        if (segDespues > 90.0) { estado = Estado.CANCELADA; return }
    }

    /** Fracción (0..1) del tramo en que se cruza el objetivo. */
    private fun interpolar(mAntes: Double, objetivo: Double, mDespues: Double,
                           v0: Double, v1: Double, dt: Double): Double {
        // Resolver la ecuación cuadrática de v = v0 + k*t con distancia(t) = objetivo.
        val aMs2 = (v1 - v0) / dt
        val dist = objetivo - mAntes
        // Constant speed: distance over speed, with v0 floored at 1e-6 so it never divides by
        // zero.
        val vX = if (abs(aMs2) < 1e-9) {
            val v = if (v0 < 1e-6) 1e-6 else v0
            dist / v / dt
        } else {
            // Positive root of a*t²/2 + v0*t - dist = 0; a negative discriminant is clamped to 0
            // and the result to the segment.
            val disc = v0 * v0 + 2.0 * aMs2 * dist
            val raiz = sqrt(if (disc < 0.0) 0.0 else disc)
            (-v0 + raiz) / aMs2 / dt
        }
        return vX.coerceIn(0.0, 1.0)
    }
}
