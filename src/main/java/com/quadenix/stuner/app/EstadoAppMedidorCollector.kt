/*
 * Updates a MedidorDesempeno from flow values, with the branch chosen by classId. A time and tps
 * pair can start a timed run, and the other branch copies the live rpm reading.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.medidor.MedidorDesempeno

import kotlinx.coroutines.flow.FlowCollector

internal class EstadoAppMedidorCollector(
    private val desempeno: MedidorDesempeno,
    private val classId: Int,
) : FlowCollector<Any?> {
override suspend fun emit(value: Any?) {
      when(classId) {
        0 -> {
          var instanteMs = (value as Pair<Long, Double>).first
          var tps = (value as Pair<Long, Double>).second

          if (
            desempeno.estado == MedidorDesempeno.Estado.LISTO &&
                desempeno.esAceleracion()
          ) {
            // A tps of 0.12 or more keeps the first instant it was seen. For example, if it was
            // first seen at 1000 ms, a sample at 1080 ms starts the run from 1000. A lower tps
            // clears that instant.
            if (tps >= 0.12) {
              val desde = desempeno.aceleracionDesde ?: instanteMs.also {
                desempeno.aceleracionDesde = it
              }
              // Empieza tras 80 ms sostenidos.
              if (instanteMs - desde >= 80) desempeno.empezar(desde)
            } else {
              desempeno.aceleracionDesde = null
            }
          }

        }
        else -> {
          // A null value or a missing rpm key leaves rpm null.
          val datos = value as DatosVivos?
          desempeno.rpm = datos?.valores?.get("rpm")
        }
      }
    }
}
