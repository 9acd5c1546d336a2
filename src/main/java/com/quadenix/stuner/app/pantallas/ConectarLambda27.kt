/*
 * Draws one of two composables for the Conectar screen from captured values. classId 0 calls
 * ConectarEquipos with a list of results, and any other value calls FilaRespaldo for a saved file.
 * The two public constructors set classId from their signature. Their variante argument is not
 * stored.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.quadenix.stuner.app.ArchivoGuardado
import com.quadenix.stuner.app.EstadoApp

// Contenido de dos elementos de la pantalla Conectar; classId elige cuál se dibuja.
class ConectarLambda27 private constructor(
    val classId: Int,
    val app: EstadoApp,
    val datos: Any?,
    val texto: String,
    val bandera: Boolean,
    val extra: Any?,
) : (Any?, Any?) -> Unit {
    /**
     * id goes to texto, esRomCompleta to bandera and mensaje to extra, which matches the casts in
     * the else branch.
     */
    constructor(app: EstadoApp, guardado: ArchivoGuardado, id: String, mensaje: String, esRomCompleta: Boolean, variante: Int) : this(
        1, app, guardado, id, esRomCompleta, mensaje,
    )
    constructor(app: EstadoApp, resultados: List<String>, etiqueta: String, trabajando: Boolean, alVolver: () -> Unit, variante: Int) : this(
        0, app, resultados, etiqueta, trabajando, alVolver,
    )
    /**
     * The composer is cast to GapComposer, and both branches pass Updater.updateChangedFlags(9) as
     * the change flags.
     */
    override fun invoke(composer: Any?, cambios: Any?) {
        @Suppress("UNCHECKED_CAST")
        when (classId) {
            0 -> {
                val resultados = datos as List<String>
                val alVolver = extra as () -> Unit
                ConectarEquipos(app, resultados, texto, bandera, alVolver, composer as GapComposer, Updater.updateChangedFlags(9))
            }
            else -> {
                val guardado = datos as ArchivoGuardado
                val mensaje = extra as String
                FilaRespaldo(app, guardado, texto, mensaje, bandera, composer as GapComposer, Updater.updateChangedFlags(9))
            }
        }
    }
}
