package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.quadenix.stuner.ecu.Msq

/**
 * Both classId values make the same NotasDelArchivo call, with flags from updateChangedFlags(1)
 * instead of p2.
 */
class RespaldosNotas(
    val lectura: Msq.Lectura?,
    val nombre: String,
    changed: Int,
    val classId: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        val composer = p1 as GapComposer
        when (classId) {
            0 -> NotasDelArchivo(lectura, nombre, composer, Updater.updateChangedFlags(1))
            else -> NotasDelArchivo(lectura, nombre, composer, Updater.updateChangedFlags(1))
        }
    }

}
