package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.`DerivedSnapshotState$$ExternalSyntheticLambda0`
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Constante
import com.quadenix.stuner.ini.Escalar
import kotlin.math.abs

class EditorNumeroComposable(private val app: EstadoApp, private val titulo: String, private val valor: Double, private val unidad: String, private val presion: VistaPresion, private val minimo: Double, private val maximo: Double, private val constante: Constante, private val ecu: ContextoEcu, private val decimales: Int, private val ayuda: String, private val editable: Boolean, private val indice: Int) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        if (p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
            val mMin = presion.mostrar(minimo)
            val mMax = presion.mostrar(maximo)
            // The editor step is the pressure factor times the absolute scale of the constant, or
            // 1.0 for types other than Escalar and Arreglo. For example, factor 2 with scale -0.5
            // gives a step of 1.0.
            val magnitud = when (val actual = constante) {
                is Escalar -> abs(actual.escala.valor(ecu))
                is Arreglo -> abs(actual.escala.valor(ecu))
                else -> 1.0
            }
            val escala = presion.factor * magnitud
            val equivalencia = presion.equivalencia
            val cambio = p1.changedInstance(app) or p1.changedInstance(constante) or
                    p1.changed(indice) or p1.changedInstance(presion)
            var recordado = p1.rememberedValue()
            // The commit callback is rebuilt only when app, constant, index or pressure view
            // change. Otherwise the remembered one is reused across recompositions.
            if (cambio || recordado == Composer.Empty) {
                recordado = `DerivedSnapshotState$$ExternalSyntheticLambda0`(app, constante, indice, presion, 2)
                p1.updateRememberedValue(recordado)
            }
            EditorNumero(
                app, titulo, valor, unidad, mMin, mMax, escala, decimales, ayuda, editable,
                null, null, false, equivalencia,
                recordado as (Double) -> Unit, p1, 8, 0, 7168
            )
        } else {
            p1.skipToGroupEnd()
        }
    }
}
