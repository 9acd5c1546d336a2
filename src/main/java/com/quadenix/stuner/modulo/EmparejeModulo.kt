/*
 * Checks a Bluetooth module's identity, pairs the phone with it when needed, and opens its port.
 * The result of the certificate check shapes each later step: a QR serial match, reading the
 * module info map, reading the pairing window, and the encrypted challenge. Pairing happens before
 * the port opens. After the port opens, a still-bonded original module is checked once more with a
 * fresh challenge. Every stop surfaces as a FalloClaro carrying user-facing text, and the caller
 * receives the first ComprobacionModulo only if every step passes.
 */
package com.quadenix.stuner.modulo

import android.bluetooth.BluetoothDevice
import com.quadenix.stuner.android.PuenteModulo
import com.quadenix.stuner.cuenta.Versiones
import com.quadenix.stuner.datos.FalloClaro
import com.quadenix.stuner.datos.azarSeguro
import com.quadenix.stuner.ecu.Ejes

/**
 * Comprobar, emparejar y abrir un módulo.
 */
object EmparejeModulo {
    /**
     * Orden: comprobar el certificado → emparejar si hace falta → abrir el puerto →
     * reto cifrado y segunda comprobación si el módulo quedó emparejado.
     *
     * @param clave  clave con la que se empareja; null si no se empareja.
     * @param serieQr  serie que trajo el QR; null si no hubo QR. Si está, el
     *               módulo tiene que ser ese.
     * @param permitirEmparejar  si es false y el módulo no está emparejado, falla.
     * @param progreso  avisa cada paso.
     * @param puerto  abre el puerto.
     */
    suspend fun abrir(
        repo: PuenteModulo,
        clave: String?,
        identificador: String,
        politica: PoliticaModulos,
        serieQr: String?,
        permitirEmparejar: Boolean,
        progreso: (PasoAbrir) -> Unit,
        puerto: suspend () -> Unit,
    ): ComprobacionModulo {
        progreso(PasoAbrir.COMPROBANDO)
        val certificado = repo.certificado()
        // A fresh 32-byte random challenge, so the module cannot answer with a signature it
        // produced earlier.
        val reto = ByteArray(32).also(azarSeguro::nextBytes)
        // The module is asked to sign only when it returned a certificate.
        val firma = certificado?.let { repo.firmarReto(reto) }
        // With no certificate, the result is a SIN_CERTIFICADO rejection. So an Original result
        // always means certificado was non-null, which the forced unwrap further down depends on.
        val comp = certificado?.let {
            ComprobadorModulo.comprobar(it, reto, firma, identificador, politica.llaves, politica.bloqueados)
        } ?: ComprobacionModulo.Rechazado(
            ComprobacionModulo.Motivo.SIN_CERTIFICADO, "no tiene el servicio de Fabrikam",
        )

        // A QR serial adds one rule: an Original module must carry exactly that serial. Outcomes
        // that are neither Original nor Rechazado pass through unchanged.
        if (serieQr != null) {
            when (comp) {
                is ComprobacionModulo.Rechazado ->
                    throw FalloClaro(comp.texto, null)
                is ComprobacionModulo.Original -> if (comp.serie != serieQr) throw FalloClaro(
                    "Este módulo es ${comp.serie}, no el $serieQr del QR. " +
                        "Busca otra vez con la llave en ON.", null,
                )
                else -> {}
            }
        }
        // Any rejection stops everything here, before pairing or opening the port.
        if (comp is ComprobacionModulo.Rechazado) throw FalloClaro(comp.texto, null)

        val infoModulo =
            if (comp is ComprobacionModulo.Original) {
                // Only an Original module's info is read. A missing reply leaves an empty map, and
                // then every key lookup below yields null.
                repo.enlace.leerInfoModulo()?.let { Ejes.infoModulo(it) }.orEmpty()
            } else {
                emptyMap()
            }

        // Bond state is read before pairing, so vincular reflects whether the phone was already
        // paired on entry.
        val vincular = repo.device.bondState != BluetoothDevice.BOND_BONDED
        if (vincular) {
            if (!permitirEmparejar) {
                throw FalloClaro(
                    "El MINI BT ya no está emparejado con este teléfono: conéctalo a mano desde Conectar.",
                    null,
                )
            }
            // The pairing window is only read for Original modules. Other accepted results go
            // straight to pairing.
            if (comp is ComprobacionModulo.Original) {
                // El módulo informa si su ventana de emparejamiento está abierta.
                val vinculacion = when (infoModulo["emparejar"]?.trim()?.lowercase()) {
                    "si", "sí" -> VentanaEmparejar.Abierta
                    "no" -> VentanaEmparejar.Cerrada(
                        minutos = infoModulo["fw"]?.trim()?.substringBefore('-')
                            ?.takeIf { Versiones.numeros(it) != null }
                            ?.takeIf { Versiones.comparar(it, "1.0.1") >= 0 }
                            ?.let { 10 } ?: 3,
                    )
                    "espera" -> VentanaEmparejar.Espera(
                        segundos = infoModulo["espera"]?.trim()?.toLongOrNull()?.takeIf { it >= 0L },
                    )
                    else -> VentanaEmparejar.SinDato
                }
                // Rounds seconds up to whole minutes, with a minimum of 1, then splits into hours
                // and minutes. For example, 3700 s gives (3700+59)/60 = 62, which becomes "1 hora
                // y 2 minutos". Also 0 s gives "1 minuto", and 7200 s gives "2 horas". Null input
                // returns null.
                fun duracion(segundos: Long?): String? {
                    val minutos = if (segundos == null) {
                        null
                    } else {
                        maxOf((segundos + 59L) / 60L, 1L)
                    }
                    if (minutos == null) return null
                    val horas = minutos / 60L
                    val resto = minutos % 60L
                    return when {
                        horas == 0L -> if (minutos == 1L) "1 minuto" else "$minutos minutos"
                        resto == 0L -> if (horas == 1L) "1 hora" else "$horas horas"
                        else -> {
                            val h = if (horas == 1L) "1 hora" else "$horas horas"
                            val m = if (resto == 1L) "1 minuto" else "$resto minutos"
                            "$h y $m"
                        }
                    }
                }
                // Open and SinDato let pairing go ahead. A closed window or a wait produces a
                // message and stops. For the closed case, firmware "1.0.1-rc" is cut to "1.0.1",
                // which is at least 1.0.1 and so gives 10 minutes. Unparsable or older firmware
                // gives 3.
                val detenerPorMri = when (vinculacion) {
                    VentanaEmparejar.Abierta, VentanaEmparejar.SinDato -> null
                    is VentanaEmparejar.Cerrada ->
                        "Para emparejar un teléfono nuevo, el módulo tiene que quedarse sin corriente: " +
                            "apaga el carro (o desconecta el módulo) hasta que su LED se apague, vuelve a " +
                            "darle llave y empareja en los próximos ${vinculacion.minutos} minutos. " +
                            "Los teléfonos ya emparejados siguen funcionando."
                    is VentanaEmparejar.Espera -> {
                        // A wait that is missing, negative or unparsable has null seconds, so the
                        // message falls back to "en un rato".
                        val cuando = duracion(vinculacion.segundos)
                            ?.let { "en $it" } ?: "en un rato"
                        "Hubo varios intentos con la clave equivocada. Deja el carro encendido y " +
                            "vuelve a intentar $cuando. Apagarlo no acorta la espera."
                    }
                }
                if (detenerPorMri != null) throw FalloClaro(detenerPorMri, null)
            }
            // The local copy lets the compiler smart-cast. With a null key, pairing is skipped and
            // the flow carries on unbonded.
            val clavePin = clave
            if (clavePin != null) {
                progreso(PasoAbrir.EMPAREJANDO)
                // A non-null reply from emparejar is an error text, shown as is.
                repo.emparejar(clavePin)?.let { throw FalloClaro(it, null) }
                // The link can drop during bonding even when emparejar reports no error.
                if (repo.enlace.cerrado) {
                    throw FalloClaro(
                        "Se cortó el Bluetooth con el módulo al emparejar; vuelve a intentar.", null,
                    )
                }
            }
        }

        progreso(PasoAbrir.PUERTO)
        puerto()

        // Non-original modules, or ones that are still unbonded, are returned now, without the
        // encrypted challenge or the second check.
        if (comp !is ComprobacionModulo.Original ||
            repo.device.bondState != BluetoothDevice.BOND_BONDED
        ) {
            return comp
        }
        // Sin el campo `emparejar`, solo el firmware 1.0.0 o posterior hace el reto cifrado.
        if (infoModulo["emparejar"] == null) {
            // If the info has no emparejar field, the firmware version decides. Missing,
            // unparsable or pre-1.0.0 firmware skips the challenge.
            val fw = infoModulo["fw"]?.trim()?.takeIf { Versiones.numeros(it) != null }
            if (fw == null || Versiones.comparar(fw, "1.0.0") < 0) return comp
        }

        progreso(PasoAbrir.RETO_CIFRADO)
        // A failed cifrar only throws while the link is open. If the link has already closed, the
        // flow falls through to the second check.
        if (!repo.cifrar() && !repo.enlace.cerrado) {
            throw FalloClaro(
                "El MINI BT no reconoce el emparejamiento de este teléfono. Quítalo en Ajustes › " +
                    "Bluetooth del teléfono («Olvidar») y vuelve a emparejarlo desde Conectar.",
                null,
            )
        }

        // Segunda comprobación tras emparejar: tiene que ser el mismo módulo.
        val retoFinal = ByteArray(32).also(azarSeguro::nextBytes)
        val firmaFinal = repo.firmarReto(retoFinal)
        // The second check passes an empty blocked set instead of politica.bloqueados.
        val comprobacionFinal = ComprobadorModulo.comprobar(
            certificado!!, retoFinal, firmaFinal, identificador, politica.llaves, emptySet(),
        )
        // The second check must be Original and report the same serial as the first.
        if (comprobacionFinal is ComprobacionModulo.Original && comprobacionFinal.serie == comp.serie) {
            return comp
        }
        // The "otra serie" detail covers a final check that is not a rejection but did not match
        // the first serial.
        val detalle = (comprobacionFinal as? ComprobacionModulo.Rechazado)?.detalle ?: "otra serie"
        throw FalloClaro(
            "Este módulo no pasó la comprobación de Fabrikam después de emparejar: no se conecta.",
            IllegalStateException(detalle),
        )
    }
}
