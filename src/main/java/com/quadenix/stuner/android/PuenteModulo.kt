package com.quadenix.stuner.android

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.content.Context
import kotlinx.coroutines.withTimeoutOrNull

/**
 * El puente con el servicio propio del módulo sobre un [EnlaceBle] ya conectado: lee el
 * certificado, hace firmar un reto, empareja con el PIN y prueba una lectura cifrada. Lo usa
 * [com.quadenix.stuner.modulo.EmparejeModulo] para comprobar y abrir el módulo.
 */
class PuenteModulo(
    private val servicio: BluetoothGattService?,
    val enlace: EnlaceBle,
    val device: BluetoothDevice,
    private val context: Context,
) {

    suspend fun certificado(): ByteArray? {
        val servicio = servicio ?: return null
        val caracteristica = servicio.getCharacteristic(EnlaceBle.CERT)
        val leido = if (caracteristica != null) enlace.leerCaracteristica(caracteristica) else null
        enlace.certificadoLeido = leido
        return leido ?: ByteArray(0)
    }

    suspend fun cifrar(): Boolean {
        val servicio = servicio ?: return true
        val caracteristica = servicio.getCharacteristic(EnlaceBle.ACTIVAR) ?: return true
        if (enlace.cerrado) {
            return false
        }
        return enlace.leerCaracteristica(caracteristica) != null
    }

    suspend fun emparejar(pin: String): String? {
        val resultado = Vinculador.vincular(
            context,
            device,
            pin,
            30000L
        )
        return (resultado as? Vinculador.Resultado.Error)?.mensaje
    }

    suspend fun firmarReto(reto: ByteArray): ByteArray? {
        val servicio = servicio ?: return null
        val caracteristica = servicio.getCharacteristic(EnlaceBle.RETO) ?: return null
        if (!enlace.retoSuscrito) {
            enlace.retoSuscrito = enlace.avisos(caracteristica)
        }
        // Se descartan respuestas viejas antes de mandar el reto
        while (enlace.respuestasReto.tryReceive().isSuccess) {
        }
        if (!enlace.escribirCaracteristica(caracteristica, reto)) {
            return null
        }
        val firma = withTimeoutOrNull(2000L) { enlace.respuestasReto.receive() }
        if (firma != null && firma.size >= 64) {
            return firma
        }
        return enlace.leerCaracteristica(caracteristica) ?: firma
    }
}
