/*
 * Builds the warm-up self-tuning screen from the app state. A status panel shows the recording
 * state, the useful-reading count, the live coolant temperature and the number of proposed points;
 * below it come the most frequent discard reasons, the recording controls, the filters, the
 * proposed changes and the apply button. One class plays two roles chosen by classId: with 0 it
 * draws the header and a scrollable area, and inside that area it builds a second instance with 1
 * whose body fills it. Values are read from EstadoApp on each composition, and button actions are
 * comunAccion closures remembered per app.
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
import com.quadenix.stuner.afinacion.AutoWue
import com.quadenix.stuner.afinacion.PuntoWue
import com.quadenix.stuner.afinacion.porTexto
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.AnalisisIni
import com.quadenix.stuner.ini.FiltroAnalisis
import kotlin.math.roundToInt

// classId 0: cabecera y desplazable; 1: contenido de la pantalla.
class AutoCalentamientoContenido(
    private val classId: Int, private val app: EstadoApp, private val aviso: String?,
    private val colores: Colores, private val enF: Boolean, private val datos: State<DatosVivos?>,
    private val enMovimiento: State<Boolean>,
) {
    /**
     * With classId 0 this emits the header and wraps the body in a scroll container; any other
     * value emits only the body, so the header never appears twice.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        if (classId == 0) {
            // The header action is remembered per app, so recomposition reuses the same closure
            // until the EstadoApp instance changes; the trailing lambda supplies the help content.
            Cabecera(
                "Autoafinación del calentamiento",
                "Curva de calentamiento con la banda ancha",
                remember(app) { comunAccion(app, 4) }
            ) { ayudaContenido(app, 1) }
            Desplazable(espacio = 10.0f.dp) {
                // A fresh instance with classId 1 is built only to reach its private cuerpo();
                // calling cuerpo() directly skips invoke, so no nested header or scroller is
                // added.
                AutoCalentamientoContenido(
                    1,
                    app,
                    aviso,
                    colores,
                    enF,
                    datos,
                    enMovimiento
                ).cuerpo()
            }
        } else {
            cuerpo()
        }
    }

    @Composable
    private fun cuerpo() {
        // A non-null aviso replaces the whole screen with just that message, so none of the
        // controls or the apply button are shown while it is set.
        if (aviso != null) Aviso(aviso) else {
            val autoWue: AutoWue? = app.autoWue
            val grabando = app.autoWueGrabando
            // With no session the proposal falls back to an empty list, so the counters read 0 and
            // hayCambios below ends up false.
            val propuesta: List<PuntoWue> = autoWue?.propuesta() ?: emptyList()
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
                            // The red dot appears only while recording. The label checks recording
                            // before the session, so it reads "Grabando" while recording, "Listo
                            // para grabar" with no session and "En pausa" when a session exists
                            // but is not recording.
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
                                } else if (autoWue == null) {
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
                        // No session counts as 0 useful readings, formatted with no decimals.
                        Text(
                            text = Ejes.formatear((autoWue?.utiles ?: 0).toDouble(), 0),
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
                            text = "Motor ahora",
                            style = cuerpo(
                                12.sp,
                                FontWeight.Normal,
                                colores.tenue
                            )
                        )
                        // datos is a State, so reading .value here ties this text to live-data
                        // updates; null shows a dash.
                        val vivos = datos.value
                        Text(
                            // La temperatura cruda viene desplazada 40 grados.
                            text = if (vivos != null) {
                                // If the lookup falls back to the default 40.0 the result is 0
                                // degrees; a raw value of 120 gives 80 before
                                // pantallaAutoCalentamientoGrados formats it according to enF.
                                pantallaAutoCalentamientoGrados(
                                    enF,
                                    vivos.valorOrDefault(
                                        40.0,
                                        "coolantRaw"
                                    ) - 40.0
                                )
                            } else {
                                "—"
                            },
                            style = num(24.sp)
                        )
                        Text(
                            text = "Puntos para cambiar: " + propuesta.size,
                            style = cuerpo(
                                12.sp,
                                FontWeight.Normal,
                                colores.tenue
                            )
                        )
                    }
                }
                val descartes = autoWue?._descartes?.toMap()
                // Discard counts are copied to a map and their keys are passed through porTexto.
                // They are then sorted by negated count so the largest come first, and only the
                // top three are kept: counts 12, 7, 3 and 1 show the first three. With no session
                // the map is empty and the section is omitted.
                val descartados =
                    (porTexto(descartes ?: emptyMap()).entries
                        .sortedBy { -it.value }).take(3)
                if (descartados.isNotEmpty()) {
                    Text(
                        text = "No se usaron (para no ensuciar la curva):",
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
                    // While recording, only the pause button is shown. Otherwise the same slot
                    // starts a session when none exists or resumes the existing one, with the
                    // label chosen below.
                    if (grabando) {
                        BotonInclinado(
                            "PAUSAR",
                            Marca.ambar,
                            Modifier.weight(1.0f),
                            Color.Black,
                            48.0f.dp,
                            onClick = remember(app) { comunAccion(app, 6) })
                    } else {
                        val textoBoton = if (autoWue == null) {
                            "EMPEZAR"
                        } else {
                            "SEGUIR"
                        }
                        BotonInclinado(
                            textoBoton,
                            Marca.azul,
                            Modifier.weight(1.0f),
                            altura = 48.0f.dp,
                            onClick = remember(app) { comunAccion(app, 7) })
                    }
                    // Weights 1.0 and 0.7 split the row roughly 59 % to 41 %; the restart button
                    // is drawn as selected whenever a session exists.
                    BotonSecundario(
                        "DE CERO",
                        Modifier.weight(0.7f),
                        altura = 48.0f.dp,
                        seleccionado = autoWue != null,
                        onClick = remember(
                            app
                        ) { comunAccion(app, 8) })
                }
                // true selects the warm-up variant; the VE screen passes false.
                SeccionFiltros(app, true)
                Seccion("Cambios propuestos", Marca.azul)
                if (autoWue == null) {
                    // Before any session, the hint mentions the throttle limit only if the parsed
                    // INI analysis has a filter named maxTPS. A value of 30 appends " (acelerador
                    // hasta el 30 %)", while a missing analysis or filter appends nothing.
                    val ini: AnalisisIni? = app.analisis(true)
                    val analisis: FiltroAnalisis? =
                        ini?.filtros?.firstOrNull { filtro -> filtro.nombre == "maxTPS" }
                    val limite: String? =
                        if (analisis != null) " (acelerador hasta el " + Ejes.formatear(
                            analisis.valor,
                            0
                        ) + " %)" else null
                    Text(
                        text = "Empieza con el motor frío y déjalo calentar en ralentí o manejando suave" + (limite ?: "") + ". Cada temperatura que pase el motor suma lecturas a los puntos de la curva cercanos.",
                        style = cuerpo(13.sp, FontWeight.Normal, colores.textoSuave)
                    )
                } else {
                    // The formatter lambda is remembered per enF, so CurvaAutoWue receives the
                    // same function object until the unit flag changes.
                    val onGrados = remember(enF) {
                        { grados: Double -> pantallaAutoCalentamientoGrados(enF, grados) }
                    }
                    CurvaAutoWue(autoWue, onGrados)
                    for (punto in propuesta) {
                        val nuevo = punto.propuesta
                        val actual = punto.actual
                        // The change is relative to the current value and rounded. For example,
                        // actual 150 and proposed 160 give 6.67, which rounds to 7 and shows as
                        // "+7 %". Negative values carry their own minus sign, and 0 shows no sign.
                        val porcentaje =
                            (((nuevo - actual) / actual) * 100.0).roundToInt()
                        FilaValor(
                            pantallaAutoCalentamientoGrados(
                                enF,
                                punto.temperatura
                            ),
                            Ejes.formatear(actual, 0) + " → " + Ejes.formatear(
                                punto.propuesta, 0
                            ),
                            "% (" + (if (porcentaje > 0) "+" else "") + porcentaje + " %)",
                            true,
                            false,
                            null
                        )
                    }
                }
                val azul = Marca.azul
                val ajusteFrio = remember(
                    app
                ) { comunAccion(app, 9) }
                Fila(
                    "Ajuste del objetivo en frío",
                    "Cuánto más rico que la tabla AFR se busca con el motor frío",
                    azul,
                    onClick = ajusteFrio
                )
                // The moving warning is informational only; the apply button below is built with
                // the same arguments either way.
                if (enMovimiento.value) {
                    Aviso(
                        "Sigue grabando mientras manejas. Para aplicar, que lo haga quien va de copiloto o hazlo detenido.",
                        Marca.ambar
                    )
                }
                val textoAplicar = "APLICAR ${propuesta.size} PUNTOS"
                val rojoST = Marca.rojoST
                val hayCambios = propuesta.isNotEmpty()
                // The action is keyed on propuesta as well as app, so a new one is built whenever
                // the proposal changes and its confirmation quotes the current point count. Kind 0
                // takes the warm-up branch of AplicarAutoafinacion, which first asks for a tuning
                // session if none is active.
                val aplicar = remember(app, propuesta) { AplicarAutoafinacion(app, propuesta, 0) }
                // hayCambios is false for an empty proposal; the string key is the same one the VE
                // screen uses.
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
                    "Primero afina la VE con el motor caliente: esta curva corrige solo lo que cambia con la temperatura. El último punto (motor caliente) se queda en 100 %.",
                    azul
                )
            }
        }
    }
}
