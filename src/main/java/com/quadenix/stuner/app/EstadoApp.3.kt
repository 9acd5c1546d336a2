package com.quadenix.stuner.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.ecu.Msq
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.BibliotecaIni
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.simulador.EcuSimulada
import com.quadenix.stuner.simulador.EnlaceSimulado
import com.quadenix.stuner.unidades.Unidades
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EstadoApp(
    val plataforma: PlataformaAndroid,
    val avisosNuevos: Boolean,
    val alcance: CoroutineScope,
    val biblioteca: BibliotecaIni,
    val sesion: SesionEcu,
    equipoInicial: Equipo?,
) {

    var equipo by mutableStateOf(equipoInicial)
        private set

    var copiaDelArchivo = false

    var afinabaAlCaer: String? = null

    // <editor-fold desc="Mapa abierto sin ECU: el afinado desconectado">
    /**
     * Abre un .msq sin ECU conectada: lo lee con el .ini de su firmware, guarda una copia en
     * los mapas del vehículo (si no se indicó carpeta) y deja la sesión sobre un enlace
     * simulado con la memoria del archivo.
     *
     * Null si sale adelante, o la frase para el cuadro de error.
     */
    suspend fun abrirSinEcu(
        texto: String,
        nombre: String,
        carpeta: String?,
    ): String? {
        val firma = Regex("""signature="([^"]*)"""")
            .find(texto)?.groupValues?.get(1)?.trim()
            ?: return "«$nombre» no es un .msq de TunerStudio (no dice para qué firmware es)."
        // The MSQ-units definition is required even when the file's own settings resolve a
        // different one, because the simulated ECU is always built from it.
        val conDef = biblioteca.paraEnFondo(firma, Unidades.MSQ)
            ?: return "STuner no tiene el .ini de «$firma». Cárgalo en " +
                "Ajustes → Archivos .ini."
        // para leer el archivo, la definición con los ajustes del propio .msq; si no la hay,
        // la de unidades MSQ
        val origenEcu = Unidades.ajustesDeMsq(texto)
        // The file's own settings take precedence for reading; without a match, the MSQ-units
        // definition is used.
        val ini = biblioteca.paraEnFondo(firma, origenEcu) ?: conDef

        val leido = try {
            withContext(Dispatchers.Default) { Msq.leer(ini, texto) }
        } catch (cancelado: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine stops; otherwise it would show up
            // as a read-error message.
            throw cancelado
        } catch (e: Exception) {
            anotar(Nivel.ERROR, "sin-ecu", "No se pudo leer el .msq", e)
            return "No se pudo leer «$nombre». Revisa que sea un .msq de TunerStudio completo."
        }
        val incompleto = if (leido.completo) null
        else "El archivo está cortado o dañado (no llegó entero): no se carga."
        if (incompleto != null) return "«$nombre»: $incompleto"

        val memoria = leido.memoria
        // Keeps only the last path segment for either separator, so "C:\maps\a.msq" gives "a.msq";
        // a blank result becomes "mapa.msq".
        val base = nombre.substringAfterLast('/').substringAfterLast('\\').ifBlank { "mapa.msq" }

        // sin carpeta indicada, el archivo se copia a los mapas del vehículo
        val destino = carpeta ?: carpeta("mapas")
        // With an explicit folder nothing is written; the file is only referenced there.
        if (carpeta == null) {
            try {
                val viejo = plataforma.listar(destino).find { it.nombre == base }
                // solo archiva la versión anterior si el texto de verdad cambió: abrir dos veces
                // el mismo archivo no debe llenar la carpeta de copias idénticas
                val textoViejo = viejo?.let { PlataformaAndroid.leer(it.ruta) }
                if (textoViejo != texto) copiarAntesDePisar(destino, base)
                plataforma.guardar(destino, base, texto)
            } catch (e: Exception) {
                anotar(Nivel.ERROR, "sin-ecu",
                    "No se pudo guardar la copia del mapa", e)
                return "No se pudo guardar «$base» en los mapas del vehículo. " +
                    "Revisa que haya espacio libre."
            }
        }

        copiaDelArchivo = false

        // Waits for any reconnection loop to finish before the equipment is swapped, so it cannot
        // reconnect over the simulated link.
        detenerReconexion()?.join()
        if (avisosNuevos) avisosAlDesconectar(this)
        afinabaAlCaer = null

        val simulada = EcuSimulada(conDef, "Mapa sin ECU · $base", paginas = memoria.paginas)
        val simulado = EnlaceSimulado(simulada, 2L, base, false)
        equipo = Equipo("archivo:$destino/$base", base, "Mapa abierto sin ECU", TipoEquipo.ARCHIVO)

        // lo que venía de la ECU anterior deja de valer: autoafinación y movimiento se olvidan
        olvidarAutoafinacion()
        // Clearing these stops state from the previous ECU from being applied to the file's
        // memory.
        val movimiento = sesion.movimiento
        movimiento.activo = false
        movimiento.olvidar()
        sesion.porPuertoSecundario = false
        sesion.mapaSinEcu = true

        // la sesión pasa a trabajar sobre el enlace simulado del mapa
        alcance.launch {
            sesion.conectar(simulado)
        }
        return null
    }
    // </editor-fold>
}
