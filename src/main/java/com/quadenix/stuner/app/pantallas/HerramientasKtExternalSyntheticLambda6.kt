/*
 * Removes a user-saved .ini source from the app's library when tipo is 0. Any other tipo shows a
 * confirmation dialog, and accepting it runs the tipo 0 path. Removal deletes the stored file,
 * drops the source and its cached entries by firma, and re-registers any bundled .ini with the
 * same firma. It then increments revisionIni.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda7
import com.quadenix.stuner.ini.FuenteIni
import com.quadenix.stuner.ini.OrigenIni
import java.util.regex.Pattern

class HerramientasKtExternalSyntheticLambda6(
    val app: EstadoApp,
    val fuente: FuenteIni,
    val tipo: Int
) : Function0<Unit> {

    override fun invoke() {
        when (tipo) {
            0 -> {
                val biblioteca = app.biblioteca
                val plataforma = app.plataforma
                val firma = fuente.firma
                // Solo se borran los .ini que el usuario guardó como archivo
                if (fuente.origen == OrigenIni.ARCHIVO) {
                    // The stored file is matched by nombre, not by firma. If no file matches,
                    // nothing is deleted from storage, but the library entries are still removed.
                    val guardado = plataforma.listar("ini").firstOrNull { it.nombre == fuente.nombre }
                    if (guardado != null) {
                        PlataformaAndroid.borrar(guardado.ruta)
                    }
                    biblioteca.fuentes.remove(firma)
                    // Keys in leidos and usados are pairs whose first element is a firma, so every
                    // pair for this source is dropped.
                    biblioteca.leidos.keys.removeAll { it.first == firma }
                    biblioteca.usados.keys.removeAll { it.first == firma }
                    // Vuelve a registrar el .ini incluido que trae la misma firma
                    for (incluido in EstadoApp.INI_INCLUIDOS) {
                        val iniIncluido = plataforma.leerIni(incluido)
                        var firmaIni: String? = null
                        if (iniIncluido != null) {
                            // Takes the first line of the form signature = "..." in each bundled
                            // .ini, where (?m) lets ^ match at every line start. A bundled file
                            // that reads as null or has no such line yields null and is never
                            // re-added.
                            val matcher = Pattern.compile("(?m)^\\s*signature\\s*=\\s*\"([^\"]*)\"").matcher(iniIncluido)
                            firmaIni = if (matcher.find()) matcher.group(1)?.trim() else null
                        }
                        if (firmaIni == firma) {
                            biblioteca.agregar(FuenteIni(firma, OrigenIni.INCLUIDO, incluido, EstadoAppLambda7(app, incluido, 0)))
                        }
                    }

                    // Incremented only after a file-origin source is removed. Other origins leave
                    // the library and revisionIni untouched.
                    app.revisionIni++
                }
            }
            else -> {
                val mensaje = "Se quita «" + fuente.nombre + "». Las ECUs con «" + fuente.firma + "» van a necesitarlo de nuevo."
                app.confirmar("Quitar el .ini", mensaje, "Quitar") {
                    // The confirmation callback creates this class again with tipo 0, so removal
                    // happens only after the user accepts.
                    HerramientasKtExternalSyntheticLambda6(app, fuente, 0).invoke()
                }
            }
        }
    }
}
