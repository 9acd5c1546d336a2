/*
 * Makes Bluetooth classic SPP sockets for one device, choosing how each socket is created from a
 * variant number.
 */
package com.quadenix.stuner.android

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.util.UUID

/** El servicio de puerto serie (SPP) del Bluetooth clásico. */
val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

internal class CreadorSocketSpp(
    private val device: BluetoothDevice,
    private val variante: Int,
) : () -> BluetoothSocket {
    // Variant 0 uses the secure service-record lookup, 1 the insecure one, and any other value
    // calls createRfcommSocket by reflection on channel 1.
    override fun invoke(): BluetoothSocket = when (variante) {
        0 -> device.createRfcommSocketToServiceRecord(SPP)
        1 -> device.createInsecureRfcommSocketToServiceRecord(SPP)
        else -> device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
            .invoke(device, 1) as BluetoothSocket
    }
}
