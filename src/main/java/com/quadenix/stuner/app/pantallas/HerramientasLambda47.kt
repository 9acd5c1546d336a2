/*
 * Draws the "Tu ECU" tab as a class that is called like a composable function and reads app data
 * through the EstadoApp receiver. The session state and reading rate arrive as Compose State
 * objects, so reading their values here recomposes the identity panel and the final connect button
 * when they change. The soloDatos flag switches the mode section between a read-only notice and
 * the Monitoreo/Afinación selector, and it also hides one tool row. Each row hands its tap back to
 * app, either as navigation to a Destino or as an AccionHoja built from app and a numeric index.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonPanel
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.Segmentado
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.mono
import com.quadenix.stuner.ecu.EstadoSesion
import org.jetbrains.compose.resources.painterResource

/**
 * Pestaña "Tu ECU": identidad + modo (Monitoreo/Afinación) + vehículo + herramientas.
 */
class HerramientasLambda47(
    private val app: EstadoApp,
    private val colores: Colores,
    private val estadoSesion: State<EstadoSesion>,
    private val lecturas: State<Double>,
) {
    /**
     * The operator form lets an instance be invoked directly with a ColumnScope, like any
     * composable lambda.
     */
    @Composable
    operator fun invoke(
        columna: ColumnScope,
    ) {
        // Running the body with app as receiver lets names declared by EstadoApp be used without
        // qualification, including the navigation calls inside the click lambdas.
        with(app) {
            // The connected device name is null while nothing is connected; modeloDe combines it
            // with modeloEcu, and the result becomes the header subtitle.
            val modeloEquipo = modeloDe(equipo?.nombre, modeloEcu)
            Cabecera(
                titulo = "Tu ECU",
                subtitulo = modeloEquipo,
                onAtras = { atras() },
                trailing = { AyudaCabecera(app, "tu-ecu") },
            )
            Desplazable(espacio = 10.dp) {
                // Identidad: foto + estado + versión/lecturas.
                Box(Modifier.fillMaxWidth().height(150.dp).panel(16.dp)) {
                    // The photo is chosen from the same device name and model pair as the
                    // subtitle. It is pinned to the right edge and declared before the Column, so
                    // the texts are drawn over it.
                    Image(
                        painter = painterResource(fotoDe(equipo?.nombre, modeloEcu)),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.CenterEnd).size(190.dp, 140.dp),
                    )
                    Column(Modifier.padding(16.dp)) {
                        Text(equipo?.nombre ?: "Sin conexión", style = disp(22.sp))
                        // The safe cast gives null for any session state other than Conectada, so
                        // every text below that depends on the session falls back to a dash.
                        val estado = estadoSesion.value as? EstadoSesion.Conectada
                        // A blank or null version falls back to the signature. For example,
                        // version "" with firma "A1" gives the label "A1".
                        val etiqueta =
                            estado?.version?.takeIf { it.isNotBlank() }
                                ?: estado?.firma
                        Text(
                            etiqueta?.let { NOMBRE_FIRMWARE.replace(it, "Firmware ") } ?: "—",
                            modifier = Modifier.padding(top = 6.dp),
                            style = cuerpo(13.sp, color = colores.textoSuave),
                        )
                        // firmaVisible formats the signature for display. Without a Conectada
                        // session the line reads "Firma: —".
                        Text(
                            "Firma: " + (estado?.firma?.let(::firmaVisible) ?: "—"),
                            modifier = Modifier.padding(top = 4.dp),
                            style = mono(11.sp),
                        )
                        // toInt truncates, so a rate of 19.8 is shown as "19 lecturas por
                        // segundo".
                        Text(
                            "${lecturas.value.toInt()} lecturas por segundo",
                            modifier = Modifier.padding(top = 2.dp),
                            style = mono(11.sp),
                        )
                    }
                }

                // Modo.
                Seccion("Modo", Marca.ambar)
                // In data-only mode the Monitoreo/Afinación selector is not offered at all. The
                // notice shows the reason given by sesion when there is one, and otherwise a
                // default text.
                if (soloDatos) {
                    Aviso(
                        sesion.motivoDatos ?: "El puerto está en modo de datos",
                        Marca.azul,
                        titulo = "Modo dashboard · solo lectura",
                    )
                    // The AccionHoja object is passed directly as onClick, which means it is
                    // itself invokable. The click at the end of the screen relies on the same
                    // fact.
                    BotonPanel(
                        "¿Cómo afinar desde el teléfono?",
                        onClick = AccionHoja(app, 2),
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    // The option at index 1 is Afinación. Picking it calls setAfinacion(true), and
                    // picking index 0 calls setAfinacion(false).
                    Segmentado(
                        opciones = listOf("Monitoreo", "Afinación"),
                        seleccion = if (enAfinacion) 1 else 0,
                        onSelect = { setAfinacion(it == 1) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text(
                        if (enAfinacion) "Afinación: los cambios van a la ECU en vivo. Quema para guardarlos."
                        else "Monitoreo: solo se mira. Nada se cambia en la ECU.",
                        style = cuerpo(12.5.sp, color = colores.tenue),
                    )
                }

                // Vehículo (entrada a la configuración/asignación).
                Seccion("Vehículo", Paletas.verde.b)
                // A tap opens the active vehicle's screen by its id, or the vehicle list when no
                // vehicle is active.
                Fila(
                    texto = vehiculoActivo?.nombre ?: "Sin vehículo",
                    subtexto = if (ecuSinVehiculo) "Esta ECU no tiene vehículo: toca para asignarla" else "Respaldos, registros, mapa y notas",
                    color = Paletas.verde.b,
                    onClick = { ir(vehiculoActivo?.let { Destino.Vehiculo(it.id) } ?: Destino.Vehiculos) },
                )
                Fila(
                    texto = "Enviar a soporte",
                    subtexto = "Mapa, último registro y datos, por WhatsApp",
                    color = Paletas.rosa.b,
                    onClick = { enviarASoporte() },
                )

                // Herramientas (accesos directos).
                Seccion("Herramientas", Marca.rojoST)
                Fila(
                    texto = "Respaldos",
                    subtexto = "Guardar, comparar y cargar mapas .msq",
                    color = Paletas.pizarra.b,
                    onClick = AccionHoja(app, 5),
                )
                // The premium state is read once, and its bloqueado flag is applied to both of the
                // next two rows.
                val premium = estadoPremium(app)
                Fila(
                    texto = "Mis mapas",
                    subtexto = "Mapas completos con nombre: cámbialos con un toque",
                    color = Paletas.naranja.b,
                    onClick = AccionHoja(app, 6),
                    bloqueado = premium.bloqueado,
                )
                Fila(
                    texto = "Medidor GPS",
                    subtexto = "0-100, 60 pies, 1/8 y 1/4 de milla, con historial",
                    color = Paletas.cian.b,
                    onClick = AccionHoja(app, 7),
                    bloqueado = premium.bloqueado,
                )
                Fila(
                    texto = "Enlace con la ECU",
                    subtexto = "Lecturas por segundo, respuesta y errores",
                    color = Paletas.lima.b,
                    onClick = AccionHoja(app, 8),
                )
                // Uses the same soloDatos check as the mode section, so in data-only mode this row
                // disappears as well.
                if (!soloDatos) {
                    Fila(
                        texto = "Todo el .ini",
                        subtexto = "Los menús originales del firmware",
                        color = Paletas.pizarra.b,
                        onClick = AccionHoja(app, 9),
                    )
                }
                Fila(
                    texto = "Ajustes de la app",
                    subtexto = "Tema, lecturas por segundo, acerca de",
                    color = colores.apagado,
                    onClick = AccionHoja(app, 10),
                )

                // An extra gap separates the connect or disconnect button from the tool rows above
                // it.
                Spacer(Modifier.height(6.dp))
                // Without a session the button opens Conectar. The warning pulse fires before
                // disconnect, so the feedback happens even if disconnecting changes the screen.
                if (estadoSesion.value == EstadoSesion.Desconectada) BotonPanel("Conectar", onClick = { ir(Destino.Conectar) }, modifier = Modifier.fillMaxWidth())
                else BotonPanel("Desconectar", onClick = { pulsoAdvertencia(); AccionHoja(app, 13)() }, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
