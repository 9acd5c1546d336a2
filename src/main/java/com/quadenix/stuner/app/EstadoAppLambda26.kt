/*
 * Acts on one saved file according to caso. Case 0 reads its ruta through the Android platform and
 * returns what leer yields. Any other case opens the viewer for that ruta and returns Unit. The
 * Any? return type lets both branches share one Function0.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.android.ArchivoGuardado
import com.quadenix.stuner.android.PlataformaAndroid

class EstadoAppLambda26(
    val app: EstadoApp,
    val guardado: ArchivoGuardado,
    val caso: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (caso) {
            0 -> {
                val plataforma: PlataformaAndroid = app.plataforma
                val ruta = guardado.ruta
                plataforma.leer(ruta)
            }
            else -> {
                app.ir(Destino.Visor(guardado.ruta))
                Unit
            }
        }
    }
}
