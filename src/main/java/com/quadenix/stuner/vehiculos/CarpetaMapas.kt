package com.quadenix.stuner.vehiculos

import com.quadenix.stuner.android.PlataformaAndroid
import java.io.File

/**
 * La carpeta de los mapas guardados de un vehículo, dentro de los archivos de la app.
 *
 * @property ruta la carpeta, relativa a los archivos de la app (como la toma `guardar`).
 * @property apartarRoto guarda aparte un archivo que no se pudo leer: (carpeta, nombre, contenido).
 */
class CarpetaMapas(
    val plataforma: PlataformaAndroid,
    val ruta: String,
    val apartarRoto: (String, String, String) -> Unit,
) {
    private val dir: File get() = File(plataforma.contexto.filesDir, ruta)

    /** Los nombres de los archivos de la carpeta, en orden; vacía si no existe. */
    fun nombres(): ArrayList<String> = ArrayList(dir.listFiles()?.filter { it.isFile }?.map { it.name }?.sorted().orEmpty())

    /** La ruta completa de [nombre] en la carpeta; null si no está. */
    fun ruta(nombre: String): String? = File(dir, nombre).takeIf { it.isFile }?.path
}
