/*
 * Composable choice editor for the tachometer scale. Index 0 is the automatic scale and each later
 * index is an ESCALAS_RPM entry; the picked index goes to a CambioEscalaRpm remembered with app
 * and tablero as keys.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.app.tablero.escalaRpmAutomatica

    internal class EscalaTacometroEditor(private val app: EstadoApp, private val tablero: ConfigTablero): @Composable () -> Unit {
        @Composable
        override fun invoke() {
            val config = app
            val configuracion = tablero
                            // Index i + 1 stands for ESCALAS_RPM[i]. The automatic label shows the
                            // result of escalaRpmAutomatica applied to limiteRpm.
                            EditorOpciones(
                                app, "Escala del tacómetro",
                                opciones = listOf(0 to "Automática · hasta ${agrupar(escalaRpmAutomatica(limiteRpm(config)))}") +
                                    ESCALAS_RPM.mapIndexed { indice, valor -> indice + 1 to "Hasta ${agrupar(valor)} rpm" },
                                seleccion = when (val fijo = configuracion.escalaRpm) {
                                    // A null escalaRpm selects 0. A value at ESCALAS_RPM position
                                    // 2 selects 3. A value missing from the list makes indexOf
                                    // return −1, so 0 is selected.
                                    null -> 0
                                    else -> ESCALAS_RPM.indexOf(fijo) + 1
                                },
                                ayuda = "La automática llega mil rpm más allá del límite de la ECU. La zona roja " +
                                    "empieza siempre en el límite.",
                                false,
                                alCambiar = remember(app, tablero) { CambioEscalaRpm(app, tablero) },
                            )

        }
    }
