package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.cargarRespaldo
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.Interruptor
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.ecu.Bloqueo
import com.quadenix.stuner.ecu.Comparar
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ecu.Msq
import com.quadenix.stuner.ecu.PlanCarga
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.ini.Bits
import kotlinx.coroutines.launch

// Cargar un respaldo (o un mapa) en la ECU: el plan con sus diferencias, la hoja que las muestra y
// la carga misma.

/** Los dos planes de una carga: con las calibraciones del archivo ([listasOpciones]) y sin ellas ([defs]). */
class PlanesCarga(val listasOpciones: PlanCarga, val defs: PlanCarga)

/**
 * Compara [mapa] con la memoria de la ECU conectada. Con [conCalibraciones] entran las constantes
 * de calibración; sin ellas se conservan. Null sin ECU conectada.
 */
fun EstadoApp.planCarga(mapa: MemoriaEcu, conCalibraciones: Boolean): PlanCarga? {
    val def = sesion.definicion ?: return null
    val memoria = sesion.memoria ?: return null
    val calibracion = constantesDeCalibracion()
    val conservados = if (conCalibraciones) emptySet() else calibracion
    // Solo lo que la carga manda: constantes de la ECU que no se conservan.
    val enviadas = def.constantes.values.filter { it.enEcu && it.nombre !in conservados }
    val diferencias = Comparar.diferencias(def, memoria, mapa, enviadas)
    val calibraciones = diferencias.map { it.constante.nombre }.filter { it in calibracion }.toSet()
    val pideLlave = diferencias.any { it.constante.nombre in def.reinicioRequerido }
    // La placa elegida dice a qué pines van inyectores y bobinas: un mapa de otra no se carga.
    val placa = def.constantes["pinLayout"] as? Bits
    val otraPlaca = if (placa != null && placa.nombre !in conservados &&
        memoria.indiceBits(placa) != mapa.indiceBits(placa)
    ) placa.opciones.getOrNull(mapa.indiceBits(placa)) ?: "?" else null
    return PlanCarga(diferencias, calibraciones, conservados, otraPlaca, pideLlave)
}

/** Los dos planes de [mapa] (con y sin calibraciones); null sin ECU conectada. */
fun EstadoApp.planesCarga(mapa: MemoriaEcu): PlanesCarga? {
    val con = planCarga(mapa, true) ?: return null
    val sin = planCarga(mapa, false) ?: return null
    return PlanesCarga(con, sin)
}

/** La frase de un mapa de otro firmware: la firma del archivo y la de la ECU ([propia]). */
fun textoOtraFirma(lectura: Msq.Lectura, propia: String?): String {
    val suya = lectura.firma?.trim()
    return if (suya.isNullOrEmpty()) "El archivo no dice para qué firmware es."
    else "El archivo es de «$suya»" + (if (propia != null) " y la ECU tiene «${propia.trim()}»." else ".")
}

/**
 * Abre la hoja de un respaldo: sus diferencias con la ECU conectada, las notas del archivo y
 * CARGAR. [ruta] permite compartir el archivo; [lectura] trae las notas de su lectura.
 */
fun abrirRespaldo(app: EstadoApp, titulo: String, memoria: MemoriaEcu, ruta: String?, lectura: Msq.Lectura?) {
    val firma = app.sesion.definicion?.firma
    val planes = app.planesCarga(memoria)
    if (planes == null) {
        app.avisar("Conecta la ECU para ver qué cambia y cargar «$titulo».", null)
        return
    }
    val otraFirma = lectura?.otraFirma(firma) ?: false
    // El puerto secundario no recibe sus propios ajustes: el aviso del resultado lo dice.
    val extra = if (app.sesion.porPuertoSecundario) titulo else null
    // Un respaldo de esta misma ECU trae sus calibraciones; uno de otro lado las deja.
    val usarOpciones = lectura == null || (ruta != null && ruta.startsWith(app.carpeta("respaldos")))
    app.hoja = {
        Column(Modifier.fillMaxWidth()) {
            Text(titulo, Modifier.padding(horizontal = 18.dp, vertical = 6.dp), style = it(18.sp))
            RespaldosCargaContenido(planes, usarOpciones, app, titulo, lectura, firma, ruta, otraFirma, memoria, extra)
        }
    }
}

/**
 * Manda [ecu] a la ECU (con o sin sus calibraciones) y avisa el resultado; con [etiqueta] el aviso
 * dice que el puerto del Bluetooth quedó como estaba.
 */
fun cargarRespaldoEnEcu(app: EstadoApp, ecu: MemoriaEcu, conCalibraciones: Boolean, etiqueta: String?) {
    val alTerminar = { cambio: ResultadoCambio? ->
        when (cambio) {
            is ResultadoCambio.Bloqueado -> app.avisar(cambio.bloqueo.motivo, null)
            is ResultadoCambio.Error -> app.avisar(cambio.mensaje, null)
            null -> app.avisar("La conexión cambió: no se cargó", null)
            else -> {
                app.avisar(
                    if (etiqueta != null) "Cargado en RAM, con el puerto del Bluetooth como estaba. Revisa y quema."
                    else "Cargado en RAM. Revisa y quema.",
                    null,
                )
                app.pestana(Destino.Quemar)
            }
        }
    }
    // A non-null reason blocks the load. alTerminar still receives a Bloqueado result,
    // so the caller gets one callback either way.
    val motivo = app.motivoNoCambiar(true, "Pasa a modo Afinación para cargar un respaldo", false)
    if (motivo != null) {
        alTerminar(ResultadoCambio.Bloqueado(Bloqueo(motivo, false)))
    } else {
        // The connection is read before launching, so the load uses the session
        // connection current at tap time.
        val conexion = app.sesion.conexion
        app.alcance.launch { app.cargarRespaldo(ecu, conCalibraciones, conexion, alTerminar) }
    }
}

/**
 * Qué cambia en la ECU si se carga [archivo]: cuántos ajustes, los primeros, y el interruptor
 * para traer también las calibraciones de los sensores cuando el archivo las cambia.
 */
@Composable
fun DiferenciasConLaEcu(
    app: EstadoApp,
    archivo: String,
    planes: PlanesCarga,
    texto: String?,
    conAjustes: Boolean,
    alCambiar: (Boolean) -> Unit,
) {
    val c = LocalColores.current
    val plan = if (conAjustes) planes.listasOpciones else planes.defs
    val n = plan.diferencias.size
    Text(
        texto ?: when (n) {
            0 -> "«$archivo» es igual a lo que tiene la ECU."
            1 -> "Cambia 1 ajuste de la ECU:"
            else -> "Cambian $n ajustes de la ECU:"
        },
        Modifier.padding(vertical = 6.dp),
        style = cuerpo(14.sp, color = c.texto),
    )
    for (d in plan.diferencias.take(12)) {
        val celdas = if (d.indices.isEmpty()) "" else " (${d.indices.size} celdas)"
        Text("${d.constante.nombre}$celdas: ${d.antes} → ${d.despues}", style = cuerpo(12.5.sp, color = c.tenue))
    }
    if (n > 12) Text("y ${n - 12} más", style = cuerpo(12.5.sp, color = c.tenue))
    // Solo si el archivo trae calibraciones distintas hay algo que elegir.
    if (planes.listasOpciones.calibraciones.isNotEmpty()) {
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Cargar también las calibraciones de los sensores (${planes.listasOpciones.calibraciones.size})",
                Modifier.weight(1f),
                style = cuerpo(13.sp, color = c.texto),
            )
            Interruptor(conAjustes, onChange = alCambiar)
        }
    }
}

/** Las notas de la lectura del archivo: otro firmware, lo que no existe, lo que falta y lo ilegible. */
@Composable
fun NotasDelArchivo(lectura: Msq.Lectura?, nombre: String?) {
    if (lectura == null) return
    val notas = ArrayList<String>()
    if (lectura.otraFirma(nombre)) notas.add(textoOtraFirma(lectura, nombre))
    if (lectura.desconocidas.isNotEmpty()) notas.add(
        Msq.Lectura.notasN(lectura.desconocidas, "ajuste no existe", "ajustes no existen") +
            " en este firmware: " + Msq.Lectura.notasLista(lectura.desconocidas)
    )
    if (lectura.faltantes.isNotEmpty()) notas.add(
        "El archivo no trae " + Msq.Lectura.notasN(lectura.faltantes, "ajuste", "ajustes") +
            ": quedan como están (" + Msq.Lectura.notasLista(lectura.faltantes) + ")"
    )
    if (lectura.dimensiones.isNotEmpty()) notas.add("Con otro tamaño: " + Msq.Lectura.notasLista(lectura.dimensiones))
    if (lectura.ilegibles.isNotEmpty()) notas.add("No se pudieron leer: " + Msq.Lectura.notasLista(lectura.ilegibles))
    if (notas.isEmpty()) return
    Spacer(Modifier.height(8.dp))
    Aviso(notas.joinToString("\n"), Marca.ambar)
}
