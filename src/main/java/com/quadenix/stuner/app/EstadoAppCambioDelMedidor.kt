package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.medidor.MedidorDesempeno
import com.quadenix.stuner.medidor.Pasada
import kotlinx.coroutines.delay

/** Reinicia el medidor tras un breve respiro, solo si sigue siendo ese el vigente. */
internal suspend fun EstadoApp.reiniciarMedidorTras(desempeno: MedidorDesempeno) {
    delay(1500)
    // Identity check: if the meter was replaced during the 1.5 s wait, the old one is not
    // restarted.
    if (medidor === desempeno) empezarMedidor()
}

// Lector permanente del canal vivo: alimenta el medidor; no termina nunca.
internal suspend fun EstadoApp.observarVivo(desempeno: MedidorDesempeno): Nothing =
    sesion.vivo.collect { desempeno.alimentarConVivo(it) }

/** Con «Grabar el registro del motor», la salida graba el registro del motor (si no se grababa ya) y lo marca. */
internal fun EstadoApp.marcarSalida() {
    if (!grabarConPasada) return
    if (!grabando) {
        iniciarGrabacion()
        grabandoPorPasada = grabando
    }
    marcar("Salida")
}

/**
 * Cierra la pasada: la que terminó queda en el historial del vehículo, con el registro marcado a
 * la llegada, y abre su resultado; el registro que abrió la salida se detiene en ambos casos.
 */
internal fun EstadoApp.cerrarPasada(desempeno: MedidorDesempeno) {
    val terminada = desempeno.estado == MedidorDesempeno.Estado.TERMINADA
    val registro = rutaGrabacion?.takeIf { terminada && grabarConPasada && grabando }
    if (registro != null) marcar("Llegada")
    if (grabandoPorPasada) {
        detenerGrabacion()
        grabandoPorPasada = false
    }
    if (!terminada) return
    val ahora = System.currentTimeMillis()
    val pasada = Pasada(
        ahora.toString(), desempeno.prueba, plataforma.fecha(ahora), ahora, desempeno.tiempos.toMap(),
        desempeno.velocidades.toMap(), desempeno.maximaKmh, desempeno.metros, desempeno.calidad,
        desempeno.puntos.toList(), registro, vehiculoDeLaEcu?.nombre,
    )
    // La más nueva primero, hasta 200, como las junta pasarAlVehiculo.
    plataforma.guardar(carpeta("pasadas"), "pasadas.json", Ejes.guardar((listOf(pasada) + pasadas()).take(200)))
    revisionPasadas++
    pasadaVista = pasada.id
    ir(Destino.GpsResultado)
}
