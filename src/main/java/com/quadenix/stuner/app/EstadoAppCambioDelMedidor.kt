package com.quadenix.stuner.app

import com.quadenix.stuner.medidor.MedidorDesempeno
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
