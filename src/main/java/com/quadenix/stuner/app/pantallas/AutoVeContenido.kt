/*
 * Builds the VE self-tuning screen from the app state. A status panel shows the recording state,
 * the useful readings and the number of cells to change; below it come the top discard reasons,
 * the recording controls, the filters, a VE map with a colour legend and the apply button. It uses
 * the same two-role pattern as the warm-up screen: classId 0 draws the header and a scroll area
 * containing a classId 1 instance whose body is called directly. Apart from the temperature
 * readout and the curve, the body mirrors that screen step for step. It uses its own action
 * numbers and the VE branch of AplicarAutoafinacion.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.afinacion.AutoVe
import com.quadenix.stuner.afinacion.porTexto
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.ecu.Ejes

// classId 0: cabecera y desplazable; 1: contenido de la pantalla.
class AutoVeContenido(
    private val classId: Int, private val app: EstadoApp, private val aviso: String?,
    private val colores: Colores, private val enMovimiento: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Only classId 0 adds the header and scroller; any other value draws the body alone.
        if (classId == 0) {
            // The header action and the help content use numbers 5 and 2 here, distinct from the
            // warm-up screen's 4 and 1.
            Cabecera(
                "Autoafinación de VE",
                "Tabla VE con la banda ancha",
                remember(app) { comunAccion(app, 5) }
            ) { ayudaContenido(app, 2) }
            Desplazable(espacio = 10.0f.dp) {
                // The inner instance exists only to call its private cuerpo(), which bypasses
                // invoke and so avoids a second header inside the scroll area.
                AutoVeContenido(
                    1,
                    app,
                    aviso,
                    colores,
                    enMovimiento
                ).cuerpo()
            }
        } else {
            cuerpo()
        }
    }

    @Composable
    private fun cuerpo() {
        // A non-null aviso replaces the whole screen, hiding the controls and the apply button.
        if (aviso != null) Aviso(aviso) else {
            // Se lee para recomponer cuando el colector suma lecturas.
            app.revisionAutoVe
            val autoVe: AutoVe? = app.autoVe
            val grabando = app.autoVeGrabando
            // Only the size and emptiness of the proposal are used here; with no session it is
            // empty, so the counters read 0.
            val propuesta: List<*> = autoVe?.propuesta() ?: emptyList<Any>()
            run {
                val panel = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.0f.dp))
                    .padding(16.0f.dp)
                Row(
                    modifier = panel,
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Column(
                        modifier = Modifier.weight(1.0f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The dot shows only while recording. The label prefers recording over
                            // the session check, so "En pausa" means a session exists but is not
                            // recording.
                            if (grabando) {
                                Box(
                                    modifier = Modifier
                                        .size(10.0f.dp)
                                        .clip(CircleShape)
                                        .background(Marca.rojo)
                                )
                                Spacer(Modifier.width(6.0f.dp))
                            }
                            Text(
                                text = if (grabando) {
                                    "Grabando"
                                } else if (autoVe == null) {
                                    "Listo para grabar"
                                } else {
                                    "En pausa"
                                },
                                style = cuerpo(
                                    13.sp,
                                    FontWeight.SemiBold,
                                    colores.textoSuave
                                )
                            )
                        }
                        // Missing session counts as 0, formatted without decimals.
                        Text(
                            text = Ejes.formatear((autoVe?.utiles ?: 0).toDouble(), 0),
                            style = num(36.sp, LocalColores.current.ambarTexto)
                        )
                        Text(
                            text = "lecturas útiles",
                            style = cuerpo(
                                12.sp,
                                FontWeight.Normal,
                                colores.tenue
                            )
                        )
                    }
                    Column(
                        horizontalAlignment = Alignment.End
                    ) {
                        Text(
                            text = "Celdas para cambiar",
                            style = cuerpo(
                                12.sp,
                                FontWeight.Normal,
                                colores.tenue
                            )
                        )
                        // This is the same count that later labels the apply button, so the two
                        // always agree within one composition.
                        Text(
                            text = propuesta.size.toString(),
                            style = num(30.sp)
                        )
                    }
                }
                val descartes = autoVe?._descartes?.toMap()
                // Discard reasons are labelled through porTexto and sorted by negated count. Only
                // the three largest remain: counts 9, 4, 4 and 2 keep 9 and both 4s. No session
                // gives an empty map and no section.
                val descartados =
                    (porTexto(descartes ?: emptyMap()).entries
                        .sortedBy { -it.value }).take(3)
                if (descartados.isNotEmpty()) {
                    Text(
                        text = "No se usaron (para no ensuciar la tabla):",
                        style = cuerpo(12.5.sp, FontWeight.Normal, colores.tenue)
                    )
                    for (entry in descartados) {
                        Text(
                            text = "· " + entry.key + ": " + Ejes.formatear(entry.value.toDouble(), 0),
                            style = cuerpo(12.5.sp, FontWeight.Normal, colores.textoSuave)
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.0f.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // While recording only pause is offered; otherwise one button either starts a
                    // new session or resumes the existing one.
                    if (grabando) {
                        BotonInclinado(
                            "PAUSAR",
                            Marca.ambar,
                            Modifier.weight(1.0f),
                            Color.Black,
                            48.0f.dp,
                            onClick = remember(app) { comunAccion(app, 10) })
                    } else {
                        val textoBoton = if (autoVe == null) {
                            "EMPEZAR"
                        } else {
                            "SEGUIR"
                        }
                        BotonInclinado(
                            textoBoton,
                            Marca.azul,
                            Modifier.weight(1.0f),
                            altura = 48.0f.dp,
                            onClick = remember(app) { comunAccion(app, 11) })
                    }
                    // At weight 0.7 against 1.0, the restart button takes about 41 % of the row
                    // and is marked selected while a session exists.
                    BotonSecundario(
                        "DE CERO",
                        Modifier.weight(0.7f),
                        altura = 48.0f.dp,
                        seleccionado = autoVe != null,
                        onClick = remember(
                            app
                        ) { comunAccion(app, 12) })
                }
                // false selects the VE variant; the warm-up screen passes true.
                SeccionFiltros(app, false)
                Seccion("Cambios propuestos", Marca.azul)
                // Without a session a driving hint is shown in place of the map and its legend.
                if (autoVe == null) {
                    Text(
                        text = "Maneja con el motor caliente y el acelerador parejo en distintas zonas (crucero, subidas, aceleraciones suaves). Mientras más lecturas tenga una celda, más confiable es su cambio.",
                        style = cuerpo(13.sp, FontWeight.Normal, colores.textoSuave)
                    )
                } else {
                    MapaAutoVe(autoVe)
                    // The legend text is fixed and is not computed from the map's data.
                    Text(
                        text = "Rojo: le falta combustible (sube la VE) · azul: le sobra · verde: está bien · gris: pocas lecturas.",
                        style = cuerpo(12.sp, FontWeight.Normal, colores.tenue)
                    )
                }
                // The warning only informs; it does not change how the apply button is built.
                if (enMovimiento.value) {
                    Aviso(
                        "Sigue grabando mientras manejas. Para aplicar, que lo haga quien va de copiloto o hazlo detenido.",
                        Marca.ambar
                    )
                }
                val textoAplicar = "APLICAR ${propuesta.size} CELDAS"
                val rojoST = Marca.rojoST
                val hayCambios = propuesta.isNotEmpty()
                // The action is rebuilt whenever propuesta changes, so the confirmation states the
                // current cell count. Kind 1 takes the VE branch of AplicarAutoafinacion, which
                // requests a tuning session first when none is active.
                val aplicar = remember(
                    app,
                    propuesta
                ) { AplicarAutoafinacion(app, propuesta, 1) }
                // An empty proposal passes false for hayCambios; the key string matches the
                // warm-up screen's.
                BotonConInfo(
                    app,
                    "autoafinacion.aplicar",
                    textoAplicar,
                    rojoST,
                    48.0f,
                    hayCambios,
                    aplicar
                )
                Aviso(
                    "Corrige la VE con lo que mide la sonda: antes revisa que esté bien calibrada (Sensores) y que no haya fugas en el escape antes de la sonda.",
                    Marca.azul
                )
            }
        }
    }
}
