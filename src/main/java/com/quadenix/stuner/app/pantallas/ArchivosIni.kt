package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.android.elegirArchivo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.FuenteIni
import com.quadenix.stuner.ini.OrigenIni
import kotlinx.coroutines.launch

/** La carpeta donde quedan los .ini que carga el usuario. */
private const val CARPETA_INI = "ini"

/**
 * «Archivos .ini» de los ajustes: los .ini de la biblioteca por firma (tocar uno cargado por el
 * usuario lo quita) y «Cargar un .ini» para una ECU con otro firmware.
 */
@Composable
fun ArchivosIni(app: EstadoApp, colores: Colores) {
    // Cada carga o quita sube la revisión y la lista se vuelve a leer.
    app.revisionIni.hashCode()
    Seccion("Archivos .ini", Paletas.pizarra.b)
    for (fuente in app.biblioteca.fuentes.values.toList()) {
        val propio = fuente.origen == OrigenIni.ARCHIVO
        Fila(
            texto = fuente.nombre,
            subtexto = "Firma: ${fuente.firma}" + if (propio) "" else " · incluido",
            color = if (propio) Paletas.pizarra.b else colores.linea,
            onClick = if (propio) HerramientasKtExternalSyntheticLambda6(app, fuente, 1) else null,
        )
    }
    Fila("Cargar un .ini", "Para una ECU con otro firmware", Paletas.azul.b, onClick = { cargarIni(app) })
}

/** Elige un .ini, lo guarda en la carpeta «ini» y lo registra en la biblioteca por su firma. */
fun cargarIni(app: EstadoApp) {
    app.alcance.launch {
        val archivo = app.plataforma.elegirArchivo(listOf("ini")) ?: return@launch
        val firma = Ejes.leer(archivo.bytes.decodeToString(), emptyMap()).firma.trim()
        if (firma.isEmpty()) {
            app.avisar("«${archivo.nombre}» no trae la firma de una ECU.", NivelAviso.ADVERTENCIA)
            return@launch
        }
        val ruta = app.plataforma.guardarBytes(CARPETA_INI, archivo.nombre, archivo.bytes) ?: return@launch
        app.biblioteca.agregar(FuenteIni(firma, OrigenIni.ARCHIVO, archivo.nombre) { PlataformaAndroid.leer(ruta) })
        app.revisionIni++
    }
}

/** Registra en la biblioteca los .ini que el usuario cargó antes (carpeta «ini»). */
fun EstadoApp.registrarInisGuardados() {
    // Del más viejo al más nuevo: con dos de la misma firma vale el último cargado.
    for (guardado in plataforma.listar(CARPETA_INI).reversed()) {
        val texto = PlataformaAndroid.leer(guardado.ruta) ?: continue
        val firma = Ejes.leer(texto, emptyMap()).firma.trim()
        if (firma.isNotEmpty()) {
            biblioteca.agregar(FuenteIni(firma, OrigenIni.ARCHIVO, guardado.nombre) { PlataformaAndroid.leer(guardado.ruta) })
        }
    }
}
