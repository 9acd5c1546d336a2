package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.AjustesAnimacion
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.unidades.Unidades
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.calibrarEnEcu
import com.quadenix.stuner.app.enviarComando
import com.quadenix.stuner.calibracion.Calibracion
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.ini.Registrador
import com.quadenix.stuner.ini.TablaReferencia
import com.quadenix.stuner.protocolo.Crc32
import kotlinx.coroutines.launch

/** Cambia las unidades con que la app muestra los valores. */
fun EstadoApp.cambiarUnidades(nuevas: Unidades) {
    unidades = nuevas
}

/** Cambia los ajustes de animación (activas, seguir al teléfono, barrido, logo). */
fun EstadoApp.cambiarAnimaciones(nuevos: AjustesAnimacion) {
    ajustesAnimacion = nuevos
}

/** Cierra la hoja abierta; sin hoja, vuelve a la pantalla anterior. */
fun EstadoApp.cerrarHoja() {
    if (hoja != null) hoja = null else atras()
}

/** Ajustes de la prueba de salidas: el diálogo `outputtest1` del INI. */
fun EstadoApp.abrirAjustesPrueba() = ir(Destino.Dialogo("outputtest1", "Ajustes de la prueba"))

/**
 * Enciende o apaga el modo de prueba de salidas. Encenderlo pide Afinación y una confirmación,
 * porque las salidas se mueven de verdad.
 */
fun EstadoApp.pruebaSalidas(activar: Boolean) {
    if (!activar) {
        enviarComando("cmdStopTestMode")
    } else if (!enAfinacion) {
        pedirAfinacion(this, true)
    } else {
        confirmar(
            "Activar la prueba de salidas",
            "Las salidas se mueven de verdad: los inyectores echan combustible y las bobinas dan chispa. «On» deja la salida encendida sin parar: no lo uses con los inyectores ni con las bobinas conectados. Forzar los inyectores o las bobinas puede inundar el motor o dañar las bobinas para siempre.",
            "Activar",
            true,
        ) { enviarComando("cmdEnableTestMode") }
    }
}

/** Manda el fin del [registrador] sin avisar nada: la captura ya terminó. */
suspend fun EstadoApp.mandarRegistradorPlano(registrador: Registrador?) {
    registrador ?: return
    sesion.mandarRegistrador(registrador.fin)
}

/**
 * Manda a la ECU la tabla de calibración [datos] para la tabla [tabla] (0 y 1 termistores, 2 AFR).
 * [alTerminar] corre siempre al final; [alGuardar], solo si la ECU la tomó.
 */
fun mandarCalibracion(tabla: Int, app: EstadoApp, nombre: String, alTerminar: () -> Unit, alGuardar: () -> Unit, datos: ByteArray) {
    app.alcance.launch {
        app.calibrarEnEcu(tabla, datos, nombre) { resultado ->
            alTerminar()
            if (resultado == ResultadoCambio.Hecho) alGuardar()
        }
    }
}

/**
 * El nombre de la calibración que tiene la ECU en la tabla [tabla]: compara el CRC que da la ECU
 * (comando `k`) con el de cada opción de la [referencia]. Vacío si no se pudo leer.
 */
suspend fun EstadoApp.sensorEnEcu(referencia: TablaReferencia, tabla: Int): String {
    val ic = sesion.intercambio ?: return ""
    val crc = runCatching {
        val r = ic.pedir(byteArrayOf('k'.code.toByte(), 0, tabla.toByte()))
        r.exigir('k')
        r.datos.take(4).fold(0L) { v, b -> (v shl 8) or (b.toLong() and 0xFF) }
    }.getOrNull() ?: return ""
    val opciones: List<Pair<String, ByteArray?>> = if (tabla < 2) {
        referencia.termistores.map { t ->
            t.nombre to runCatching {
                Calibracion.tablaTemperatura(Calibracion.curvaTemperatura(t.resistenciaTarjeta, t.puntos), referencia.limites[tabla], referencia.escala)
            }.getOrNull()
        }
    } else {
        controladoresAfr(referencia).map { (nombre, curva) -> nombre to Calibracion.tablaAfr(curva, referencia.escala) }
    }
    return opciones.firstOrNull { (_, datos) -> datos != null && (Crc32.calcular(datos) and 0xFFFFFFFFL) == crc }?.first ?: "Otra"
}
