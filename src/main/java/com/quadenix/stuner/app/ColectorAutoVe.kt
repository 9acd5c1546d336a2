package com.quadenix.stuner.app

import com.quadenix.stuner.afinacion.AutoVe
import com.quadenix.stuner.afinacion.DescarteVe
import com.quadenix.stuner.afinacion.FiltroDelIni
import com.quadenix.stuner.afinacion.MuestraVe
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ini.Tabla3D

import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue

import kotlinx.coroutines.flow.FlowCollector

/**
 * Junta las lecturas en vivo para la autoafinación de la VE (el caso 0 de
 * [EstadoAppAutoVeCollector], que aquí corre sin las piezas internas de Compose de esa clase):
 * [principal] es la [AutoVe], [outer] la app, [t] la tabla VE y [ultima] la hora de la última revisión.
 */
internal class ColectorAutoVe(
    private val principal: Any?,
    private val outer: Any?,
    private val t: Any?,
    private val ultima: Any?,
) : FlowCollector<DatosVivos?> {
    override suspend fun emit(value: DatosVivos?) {
        // A null sample is ignored: nothing is stored, counted or revised.
        val datos = value as DatosVivos? ?: return
        val ve = principal as AutoVe
        val tab = t as Tabla3D
        val app = outer as EstadoApp
        val causas = ve._descartes
        fun canal(nombre: String, porDefecto: Double = 0.0) = datos.valorOrDefault(porDefecto, nombre)
        val muestra = MuestraVe(
          ms = datos.instanteMs,
          rpm = canal(tab.canalX ?: "rpm"),
          carga = canal(tab.canalY ?: "fuelLoad"),
          afr = canal("afr"),
          afrObjetivo = canal("afrTarget"),
          ego = canal("egoCorrection", 100.0),
          tpsDot = canal("TPSdot"),
          calentamiento = canal("warmupEnrich", 100.0),
          acelerando = (datos.bandera("tpsaccaen") || datos.bandera("tpsaccden")
              || datos.bandera("mapaccaen")) || canal("accelEnrich", 100.0) > 100.5,
          corte = datos.bandera("DFCOOn"),
          corriendo = datos.bandera("running") && !datos.bandera("crank"),
          // Sin análisis del INI no hay filtro.
          filtro = app.analisis(false)?.filtroQueDescarta(datos.valores),
        )

        val opc = ve.opciones

        // Motivo por el que la muestra no sirve, o null si pasa los filtros.
        val descarte = run {
          // The first failing check names the reason, so a stopped engine is reported as APAGADO
          // even if the INI filter would also reject it.
          if (!muestra.corriendo || muestra.rpm < 300) return@run DescarteVe.APAGADO
          muestra.filtro?.let { return@run FiltroDelIni(it) }
          // Axis ends are the first and last breakpoints. Only limits listed in opc.ejes are
          // enforced.
          val eX = ve.rpm.first(); val eY = ve.carga.first()
          val sX = ve.rpm.last(); val sY = ve.carga.last()
          // Fuera de los ejes que las opciones delimitan.
          if (("xAxisMin" in opc.ejes && muestra.rpm < eX) || ("xAxisMax" in opc.ejes && muestra.rpm > sX)
            || ("yAxisMin" in opc.ejes && muestra.carga < eY) || ("yAxisMax" in opc.ejes && muestra.carga > sY)
          ) return@run DescarteVe.FUERA
          if (muestra.calentamiento > 101) return@run DescarteVe.CALENTAMIENTO
          if (muestra.acelerando) return@run DescarteVe.ACELERACION
          if (muestra.tpsDot.absoluteValue > 30) return@run DescarteVe.TRANSICION
          if (muestra.corte) return@run DescarteVe.CORTE
          // AFR u objetivo sin valor, o más de un 25 % lejos del objetivo.
          if (muestra.afrObjetivo <= 0 || muestra.afr <= 0
                || (muestra.afr / muestra.afrObjetivo - 1).absoluteValue > 0.25)
            return@run DescarteVe.SONDA
          return@run null
        }

        // Historia de las muestras recientes: solo el pasado cuenta.
        val historia = ve.historia
        historia.addLast(muestra)
        // The new sample is added before trimming. At least two samples always stay, and older
        // ones go once they are more than 920 ms behind.
        while (historia.size > 2 && datos.instanteMs - historia.first().ms > 920) historia.removeFirst()

        // Si el AFR no cambia mientras el punto se mueve una celda o más, la sonda está quieta y lo pendiente
        // se descarta; si cambia, lo pendiente se suma a la tabla.
        val (celdaX, fraccionX) = AutoVe.posicion(ve.rpm, muestra.rpm)
        val posX = celdaX + fraccionX
        val (celdaY, fraccionY) = AutoVe.posicion(ve.carga, muestra.carga)
        val posY = celdaY + fraccionY
        // Positions are fractional cells, so cell 3 with fraction 0.4 is 3.4. An unchanged AFR
        // counts as stuck only after the point has moved a full cell from where the AFR last
        // changed.
        val quieta = if (muestra.afr == ve.afrVisto) {
          if (!ve.quieta && ((posX - ve.desdeX).absoluteValue >= 1.0 || (posY - ve.desdeY).absoluteValue >= 1.0)) {
            ve.quieta = true
            val pisadas = ve.lecturasPendientes
            // Held readings are all charged to SONDA_QUIETA and dropped, so none reach peso or
            // suma.
            if (pisadas > 0) causas[DescarteVe.SONDA_QUIETA] = (causas[DescarteVe.SONDA_QUIETA] ?: 0) + pisadas
            ve.pendientes.clear(); ve.lecturasPendientes = 0
          }
          ve.quieta
        } else {
          ve.afrVisto = muestra.afr; ve.desdeX = posX; ve.desdeY = posY; ve.quieta = false
          // A changed AFR confirms the held readings: they are added to the table and counted as
          // useful.
          ve.pendientes.forEach { (iy, ix, w, s) ->
            ve.peso[iy.toInt()][ix.toInt()] += w; ve.suma[iy.toInt()][ix.toInt()] += s
          }
          ve.pendientes.clear()
          ve.utiles += ve.lecturasPendientes; ve.lecturasPendientes = 0
          false
        }

        // Stability is judged only if no earlier reason applied. A stuck sensor is blamed only
        // when every other check passes.
        val causa = descarte ?: run {
          val corte = datos.instanteMs - 420
          // The oldest sample being newer than the cutoff means the history does not yet span
          // 420 ms.
          if (historia.first().ms > corte) DescarteVe.INESTABLE // historia todavía corta
          else {
            val reciente = historia.filter { it.ms >= corte }
            // Cualquier transitorio en la ventana la vuelve inestable.
            when {
              reciente.any { it.acelerando || it.corte } -> DescarteVe.INESTABLE
              else -> {
                val tolX = AutoVe.tolerancia(ve.rpm, muestra.rpm)
                val tolY = AutoVe.tolerancia(ve.carga, muestra.carga)
                // reciente always holds at least the current sample, so the division never has
                // zero samples.
                val mx = reciente.sumOf { it.rpm } / reciente.size
                val my = reciente.sumOf { it.carga } / reciente.size
                if (reciente.any { (it.rpm - mx).absoluteValue > 2.0 * tolX
                    || (it.carga - my).absoluteValue > 2.0 * tolY }) DescarteVe.INESTABLE
                else {
                  // Deriva dentro de la ventana, medida por tercios.
                  val k = maxOf(1, reciente.size / 3)
                  if (AutoVe.estableDeriva(reciente, k) { it.rpm } > tolX / 2
                    || AutoVe.estableDeriva(reciente, k) { it.carga } > tolY / 2) DescarteVe.INESTABLE
                  else null
                }
              }
            }
          }
        } ?: if (quieta) DescarteVe.SONDA_QUIETA else null

        if (causa == null) {
          // La lectura de la sonda se asigna al punto de la muestra de hace al menos 120 ms.
          val trabada = historia.lastOrNull { it.ms <= datos.instanteMs - 120 } ?: muestra
          // Example: AFR 14.0, target 12.5 and ego 100 give a factor of 1.12.
          val factor = muestra.afr / trabada.afrObjetivo * (trabada.ego / 100.0)
          val (ix, fx) = AutoVe.posicion(ve.rpm, trabada.rpm)
          val (iy, fy) = AutoVe.posicion(ve.carga, trabada.carga)
          // Bilinear split over the four surrounding cells, with weights summing to 1. For
          // example, fx 0.25 and fy 0.5 give 0.375, 0.125, 0.375 and 0.125.
          ve.sumar(iy, ix, (1 - fx) * (1 - fy), factor)
          ve.sumar(iy, ix + 1, fx * (1 - fy), factor)
          ve.sumar(iy + 1, ix, (1 - fx) * fy, factor)
          ve.sumar(iy + 1, ix + 1, fx * fy, factor)
          ve.lecturasPendientes++
        } else causas[causa] = (causas[causa] ?: 0) + 1

        // Como mucho una revisión cada 500 ms.
        val ultimaRevision = ultima as Ref.LongRef
        val listo = datos.instanteMs
        // Uses the sample clock rather than wall time.
        if (listo - ultimaRevision.element >= 500) {
          ultimaRevision.element = listo
          app.revisionAutoVe++
        }
    }
}
