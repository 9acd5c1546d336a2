package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda7

import java.io.File
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Las acciones del visor sobre el archivo de un registro, que se nombra por su [nombre] de archivo. */
internal object RegistrosGrabar {

    /** La ruta del registro [nombre] entre los guardados; el mismo texto si no está entre ellos. */
    fun archivo(app: EstadoApp, nombre: String): String =
        app.plataforma.registros().firstOrNull { File(it).name == nombre } ?: nombre

    /**
     * Pasa el registro a CSV y lo comparte. El separador sigue a [local]: donde la coma es el
     * separador decimal, los campos van con ';' y los decimales con ','.
     */
    fun exportar(app: EstadoApp, nombre: String, local: Locale) {
        val texto = app.plataforma.leer(archivo(app, nombre))
        if (texto == null) {
            app.avisar("No se pudo leer el registro", null)
            return
        }
        val coma = DecimalFormatSymbols.getInstance(local).decimalSeparator == ','
        val csv = texto.lines()
            .filter { it.contains('\t') }
            .joinToString("\n") { linea ->
                linea.split('\t').joinToString(if (coma) ";" else ",") { campo ->
                    if (coma) campo.replace('.', ',') else campo
                }
            }
        val ruta = app.plataforma.guardar("exportados", nombre.removeSuffix(".msl") + ".csv", csv)
        if (ruta == null) {
            app.avisar("No se pudo exportar", null)
            return
        }
        app.plataforma.enviar(ruta, "text/csv", nombre.removeSuffix(".msl") + ".csv")
    }

    /** Borra el registro [nombre] tras confirmarlo y vuelve a la lista. */
    fun borrar(app: EstadoApp, nombre: String) {
        EstadoAppLambda7(app, archivo(app, nombre), 13)()
    }
}

/** Comparte el archivo [ruta] con otra app. */
fun EstadoApp.compartir(ruta: String) {
    plataforma.enviar(ruta, if (ruta.endsWith(".msq")) "application/xml" else "text/plain", File(ruta).name)
}

/** El idioma y la región del teléfono, para los números que salen de la app. */
val EstadoApp.local: Locale get() = Locale.getDefault()
