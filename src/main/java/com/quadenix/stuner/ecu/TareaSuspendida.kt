package com.quadenix.stuner.ecu

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.quadenix.stuner.android.EnlaceBle
import java.util.UUID

/**
 * Tareas suspendidas según [classId]:
 * 0 carga el respaldo y, si no hubo error ni bloqueo, quema el mapa;
 * 1 solo carga el respaldo;
 * el resto abre el puerto serie BLE de [origen] sobre la conexión GATT.
 */
class TareaSuspendida(private val origen: Any, private val mapa: Any, private val conservar: Any, private val classId: Int) {
    /**
     * The casts to Set<String> are not checked on the element type at run time.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(): Any? {
        when (classId) {
            0 -> {
                val ecu = origen as SesionEcu
                val cambio: ResultadoCambio? = ecu.cargarRespaldoSinCola(mapa as MemoriaEcu, conservar as Set<String>)
                // A null result, or any result other than Error or Bloqueado, goes on to burn.
                if (cambio != null && (cambio is ResultadoCambio.Error || cambio is ResultadoCambio.Bloqueado)) {
                    return cambio
                }
                val quemado: ResultadoCambio = ecu.quemarSinCola()
                // Un quemado sin cambios cuenta como hecho tras cargar el respaldo
                return if (quemado == ResultadoCambio.SinCambio) ResultadoCambio.Hecho else quemado
            }
            1 -> {
                val ecu = origen as SesionEcu
                return ecu.cargarRespaldoSinCola(mapa as MemoriaEcu, conservar as Set<String>)
            }
            else -> {
                // In this branch the three arguments are read as name, BLE link and GATT. Other
                // types throw ClassCastException.
                val nombre = origen as String
                val ble = mapa as EnlaceBle
                val gatt = conservar as BluetoothGatt
                // Primer perfil cuyo servicio exista en el dispositivo
                val puerto: Triple<BluetoothGattService, UUID, UUID> = EnlaceBle.PERFILES.firstNotNullOfOrNull { (servicioId, escrituraId, avisosId) ->
                    gatt.getService(servicioId)?.let { Triple(it, escrituraId, avisosId) }
                } ?: throw IllegalStateException("$nombre no tiene puerto serie BLE")
                val servicio: BluetoothGattService = puerto.first
                // The third profile UUID is the notification characteristic and the second is the
                // write characteristic.
                val lectura: BluetoothGattCharacteristic? = servicio.getCharacteristic(puerto.third)
                val escritura: BluetoothGattCharacteristic? = servicio.getCharacteristic(puerto.second)
                // This is assigned before the null check, so it can be set to null.
                ble.escritura = escritura
                if (lectura == null || escritura == null) {
                    throw IllegalStateException("$nombre no tiene las caracter\u00edsticas del puerto serie")
                }
                // When avisos returns false, the call throws IllegalStateException instead of
                // returning Unit.
                if (!ble.avisos(lectura)) error("No se pudo abrir el puerto serie de $nombre")
                return Unit
            }
        }
    }
}
