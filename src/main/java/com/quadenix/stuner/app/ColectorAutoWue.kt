package com.quadenix.stuner.app

import com.quadenix.stuner.afinacion.AutoWue
import com.quadenix.stuner.afinacion.DescarteWue
import com.quadenix.stuner.ecu.DatosVivos

import kotlin.math.absoluteValue

import kotlinx.coroutines.flow.FlowCollector

/**
 * Junta las lecturas en vivo para la autoafinación de la curva de calentamiento, como
 * [ColectorAutoVe] con la tabla VE: cada lectura útil suma el factor de la sonda a los dos puntos
 * de la curva que rodean la temperatura del motor, repartido según lo cerca que esté de cada uno.
 */
internal class ColectorAutoWue(private val wue: AutoWue, private val app: EstadoApp) : FlowCollector<DatosVivos?> {

    override suspend fun emit(value: DatosVivos?) {
        val datos = value ?: return
        fun canal(nombre: String, porDefecto: Double = 0.0) = datos.valorOrDefault(porDefecto, nombre)
        val causas = wue._descartes
        // La temperatura cruda viene desplazada 40 grados; la curva va en °C.
        val temperatura = canal("coolantRaw", 40.0) - 40.0
        val afr = canal("afr")
        val (i, fraccion) = wue.posicion(temperatura)
        // El objetivo en frío de la curva, si la ECU lo tiene; si no, el objetivo del momento.
        val objetivoFrio = wue.ajusteObjetivo[i] * (1 - fraccion) + wue.ajusteObjetivo[i + 1] * fraccion
        val objetivo = if (objetivoFrio > 0) objetivoFrio else canal("afrTarget")
        val causa = when {
            !datos.bandera("running") || datos.bandera("crank") || canal("rpm") < 300 -> DescarteWue.APAGADO
            app.analisis(true)?.filtroQueDescarta(datos.valores) != null -> return
            canal("warmupEnrich", 100.0) <= 100.0 -> DescarteWue.CALIENTE
            datos.bandera("tpsaccaen") || datos.bandera("tpsaccden") || datos.bandera("mapaccaen") ||
                canal("accelEnrich", 100.0) > 100.5 -> DescarteWue.ACELERACION
            datos.bandera("DFCOOn") -> DescarteWue.CORTE
            objetivo <= 0 || afr <= 0 || (afr / objetivo - 1).absoluteValue > 0.25 -> DescarteWue.SONDA
            else -> null
        }
        if (causa != null) {
            causas[causa] = (causas[causa] ?: 0) + 1
        } else {
            val posicion = i + fraccion
            // Una sonda que no cambia mientras el motor pasa de un punto al siguiente está quieta:
            // lo pendiente se descarta; cuando cambia, lo pendiente se suma a la curva.
            if (afr == wue.afrVisto) {
                if (!wue.quieta && (posicion - wue.desde).absoluteValue >= 1.0) {
                    wue.quieta = true
                    causas[DescarteWue.SONDA_QUIETA] = (causas[DescarteWue.SONDA_QUIETA] ?: 0) + wue.lecturasPendientes
                    wue.pendientes.clear(); wue.lecturasPendientes = 0
                }
            } else {
                wue.afrVisto = afr; wue.desde = posicion; wue.quieta = false
                wue.pendientes.forEach { (p, w, s) -> wue.peso[p.toInt()] += w; wue.suma[p.toInt()] += s }
                wue.pendientes.clear()
                wue.utiles += wue.lecturasPendientes; wue.lecturasPendientes = 0
            }
            if (wue.quieta) {
                causas[DescarteWue.SONDA_QUIETA] = (causas[DescarteWue.SONDA_QUIETA] ?: 0) + 1
            } else {
                val factor = afr / objetivo * (canal("egoCorrection", 100.0) / 100.0)
                wue.pendientes.add(doubleArrayOf(i.toDouble(), 1 - fraccion, (1 - fraccion) * factor))
                wue.pendientes.add(doubleArrayOf((i + 1).toDouble(), fraccion, fraccion * factor))
                wue.lecturasPendientes++
            }
        }
        app.revisionAutoWue++
    }
}
