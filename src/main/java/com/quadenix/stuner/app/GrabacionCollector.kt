/*
 * Turns live-data samples into recording rows and flushes the recording to disk at intervals;
 * shared counters keep the last sample number, to drop repeats, and the last flush time.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.registros.Grabacion

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class GrabacionCollector(
  private val ultimo: Ref.LongRef,
  private val grabacion: Grabacion,
  private val escrito: Ref.LongRef,
  private val owner: EstadoApp,
  private val ruta: String,
) : FlowCollector<DatosVivos?> {

  override suspend fun emit(value: DatosVivos?) {
    val vivos = value ?: return
    val t = vivos.instanteMs
    // Skip samples that were already recorded
    if (vivos.numero == ultimo.element) return
    ultimo.element = vivos.numero
    val columnas = grabacion.columnas
    // Negative means unset; the first sample fixes it, so with start 3000 a sample at 5500 ms
    // gives time 2.5.
    if (grabacion.inicioMs < 0L) grabacion.inicioMs = t
    val fila = DoubleArray(columnas.size)
    for ((i, columna) in columnas.withIndex()) {
      fila[i] = if (i == 0 && columna.canal == "time") {
        (t - grabacion.inicioMs) / 1000.0
      } else {
        // Channels absent from the sample are stored as NaN.
        vivos.valorOrDefault(Double.NaN, columna.canal)
      }
    }
    grabacion._filas.add(fila)
    // Flush to disk at most every 2 seconds
    if (t - escrito.element < 2000L) return
    escrito.element = t
    if (!owner.volcar(grabacion, ruta, false)) {
      // A failed write ends collection by throwing.
      throw CancellationException("Registro detenido: no se pudo escribir")
    }
  }
}
