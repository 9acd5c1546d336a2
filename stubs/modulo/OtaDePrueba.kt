/*
 * MÓDULO DE PRUEBA (stand-in), no es el módulo real. Hace de lado del módulo en la OTA por
 * Bluetooth (OTA_CTRL y OTA_DATOS) para las pruebas: INICIO, ventanas de DATOS con su acuse,
 * ESTADO, FIN y CANCELAR, con los códigos que lee ActualizacionOta.
 *
 * No tiene llave de fábrica ni de firma y no hace ninguna: al FIN rechaza toda imagen como no
 * firmada por la fábrica (estado 0x08). Así debe quedar.
 */
package stubs.modulo

import com.quadenix.stuner.android.EnlaceBleOta
import java.security.MessageDigest
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull

class OtaDePrueba(
    override val mtu: Int = 247,
    private val ventana: Int = 4096,
    /** Offsets de DATOS que el módulo "pierde" una vez (para pedir reenvío con 0x85). */
    private val perder: Set<Int> = emptySet(),
    /** Si calla (sin acuse) tras recibir la primera ventana. */
    private val callar: Boolean = false,
) : EnlaceBleOta {
    override val caido: Boolean get() = false
    override val porQueNoPreparo: String? get() = null
    private val acuses = Channel<ByteArray>(Channel.UNLIMITED)
    private var tamano = -1
    private var sha = ByteArray(0)
    private var imagen = ByteArray(0)
    private var recibido = 0
    private var enVentana = 0
    private val perdidos = HashSet<Int>()
    private var fase = 0

    /** Órdenes recibidas por OTA_CTRL, por su primer byte. */
    val ordenes = ArrayList<Int>()

    override suspend fun preparar(): Boolean = true

    override suspend fun respuesta(tiempo: Long): ByteArray? =
        if (tiempo <= 0) acuses.tryReceive().getOrNull() else withTimeoutOrNull(tiempo) { acuses.receive() }

    override suspend fun orden(bytes: ByteArray): Boolean {
        ordenes += bytes[0].toInt() and 0xFF
        when (bytes[0].toInt()) {
            1 -> {
                tamano = u32(bytes, 1); sha = bytes.copyOfRange(5, 37)
                imagen = ByteArray(tamano); recibido = 0; fase = 1
                acuses.send(byteArrayOf(0x81.toByte(), 0, ventana.toByte(), (ventana shr 8).toByte()))
            }
            4 -> acuses.send(byteArrayOf(0x84.toByte(), fase.toByte()) + le32(recibido))
            2 -> {
                val bien = recibido == tamano && MessageDigest.getInstance("SHA-256").digest(imagen).contentEquals(sha)
                // Sin llave de fábrica no hay imagen que pase la firma: 0x08; incompleta: 0x0A.
                acuses.send(byteArrayOf(0x82.toByte(), if (bien) 0x08 else 0x0A))
                if (bien) fase = 0
            }
            3 -> { fase = 0; acuses.send(byteArrayOf(0x83.toByte(), 0)) }
        }
        return true
    }

    override suspend fun datos(bytes: ByteArray): Boolean {
        val pos = u32(bytes, 0)
        val parte = bytes.copyOfRange(4, bytes.size)
        if (pos in perder && perdidos.add(pos)) {
            acuses.send(byteArrayOf(0x85.toByte(), 2) + le32(recibido)); return true
        }
        if (pos != recibido) return true
        parte.copyInto(imagen, pos)
        recibido += parte.size
        enVentana += parte.size
        if ((enVentana >= ventana || recibido == tamano) && !(callar && ordenes.count { it == 4 } == 0)) {
            enVentana = 0
            acuses.send(byteArrayOf(0x86.toByte(), 0) + le32(recibido))
        } else if (enVentana >= ventana || recibido == tamano) {
            enVentana = 0
        }
        return true
    }

    private fun u32(b: ByteArray, i: Int) = (b[i].toInt() and 0xFF) or ((b[i + 1].toInt() and 0xFF) shl 8) or
        ((b[i + 2].toInt() and 0xFF) shl 16) or ((b[i + 3].toInt() and 0xFF) shl 24)

    private fun le32(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte())
}
