/*
 * Builds the content of a sheet from an integer variant, where variants 0, 2–5 and 7 hand off to
 * other screens and the rest are built here: tachometer setup (1), sending to support (6), and
 * choosing which vehicle an ECU belongs to (any other value). The inline screens read their
 * current values from EstadoApp and change nothing themselves. Each tap or toggle calls an
 * EstadoApp method, and the screen shows the change only once that state is recomposed. Text
 * fields keep local remembered strings, which reach the app only when a button is pressed.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.EstiloTacometro
import com.quadenix.stuner.app.tablero.escalaRpmAutomatica
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.CampoTexto
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.mono
import kotlin.collections.toList

/** Contenido de pantalla elegido por número de variante. */
@Composable
internal fun TablaComposable(app: EstadoApp, classId: Int) {
    // Any classId outside 0–7, negatives included, falls through to the vehicle-assignment screen
    // rather than showing nothing.
    when (classId) {
        0 -> BarraQuemar(app)
        // run gives each inline branch its own scope, so its local vals and remembered state stay
        // separate from the other branches.
        1 -> run {
            val color = LocalColores.current
            val tablero = app.tablero
            Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp)) {
                Row(verticalAlignment = Alignment.Bottom) {
                    Text("Tacómetro", style = disp(22.sp))
                    Spacer(Modifier.width(10.dp))
                    Text("rpm · página Calle", Modifier.padding(bottom = 3.dp), style = mono(11.sp))
                }
                Text(
                    "Estilo",
                    Modifier.padding(top = 14.dp, bottom = 8.dp),
                    style = cuerpo(12.5.sp, FontWeight.SemiBold, color = color.tenue),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // There is one option per EstiloTacometro entry, each given equal width by
                    // weight(1f). The selected option is the one equal to tablero.tacometro. A
                    // click saves a copy of tablero in which only tacometro changes.
                    EstiloTacometro.entries.forEach { estilo ->
                        OpcionDibujo(
                            estilo.texto, tablero.tacometro == estilo, Modifier.weight(1f),
                            onClick = { app.guardarTablero(tablero.copy(tacometro = estilo)) },
                        ) { dibujarTacometro(estilo, color) }
                    }
                }
                Spacer(Modifier.height(12.dp))
                Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    // El tacómetro digital no tiene escala.
                    if (tablero.tacometro != EstiloTacometro.DIGITAL) {
                        // limiteRpm is evaluated only for non-digital styles, because only the
                        // scale subtitle uses it.
                        val limite = limiteRpm(app)
                        val escala = tablero.escalaRpm
                        // A non-null escalaRpm means the user set the scale by hand. When it is
                        // null, the scale shown is escalaRpmAutomatica(limite), followed by the
                        // limit it was derived from.
                        val sub = if (escala != null) {
                            "Hasta ${agrupar(escala)} rpm · a mano"
                        } else {
                            "Hasta ${agrupar(escalaRpmAutomatica(limite))} rpm · automática (límite ${agrupar(limite)})"
                        }
                        Fila(
                            titulo = "Escala",
                            sub = sub,
                            acento = Marca.azul,
                            alto = 54.dp,
                            onClick = { app.editarEscala() },
                        )
                    }
                    // The LEDs row stays visible for every style, the digital one included, and
                    // shows the grouped ledsDesde value.
                    Fila(
                        titulo = "LEDs",
                        sub = "Desde ${agrupar(tablero.shift.ledsDesde)} rpm · 15 LEDs: verde, ámbar y rojo",
                        acento = Paletas.verde.b,
                        alto = 54.dp,
                        onClick = { app.editarLeds() },
                    )
                    Fila(
                        titulo = "Shift light",
                        sub = "Punto de shift, cuadro rojo y vibración",
                        acento = Marca.rojo,
                        alto = 54.dp,
                        onClick = { app.editarShiftLight() },
                    )
                    Fila(
                        titulo = "En todas las páginas",
                        sub = "Los LEDs y el cuadro rojo también en Turbo y Dinamómetro",
                        acento = color.linea,
                        alto = 54.dp,
                    ) {
                        // Toggling saves a copy of tablero with a copy of shift in which only
                        // enTodas changes, so every other shift setting is kept.
                        Switch(
                            checked = tablero.shift.enTodas,
                            onCheckedChange = {
                                app.guardarTablero(tablero.copy(shift = tablero.shift.copy(enTodas = it)))
                            },
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                // LISTO only closes the sheet. Each choice above was already saved the moment it
                // was made.
                BotonInclinado("LISTO", Marca.azul, Modifier.fillMaxWidth(), alto = 46.dp) {
                    app.cerrarHoja()
                }
            }
        }
        2 -> PantallaPaginasTablero(app)
        3 -> PantallaShiftLight(app)
        4 -> PantallaTablero(app)
        5 -> PantallaTestigos(app)
        6 -> run {
            val color = LocalColores.current
            // motivo lives only while this branch is composed. Switching to another variant
            // forgets it.
            var motivo by remember { mutableStateOf("") }
            val vehiculoActivo = app.vehiculoActivo
            // Solo vale un WhatsApp de 8 dígitos o de 10 a 15.
            val taller = vehiculoActivo?.taller?.takeIf {
                val digitos = it.whatsapp.filter(Char::isDigit)
                digitos.length == 8 || digitos.length in 10..15
            }
            // The height is capped at 560dp, and any content beyond that scrolls instead of
            // growing the sheet.
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp)
                    .heightIn(max = 560.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text("Enviar a soporte", style = it(18.sp))
                // The text names the ECU's map when the session is connected and the vehicle's map
                // otherwise. The vehicle name in «» appears only when there is an active vehicle.
                Text(
                    "Se arma un .zip con el mapa (${if (app.sesion.conectada) "el de la ECU" else "el del vehículo"}), " +
                        "el último registro, los datos del vehículo${vehiculoActivo?.let { " «${it.nombre}»" } ?: ""} " +
                        "y el registro de errores de la app.",
                    style = cuerpo(13.sp, color = color.textoSuave),
                )
                CampoTexto(
                    "Qué pasa (opcional)", motivo, { motivo = it },
                    placeholder = "Ej.: tironea a 3000 rpm en caliente", lineas = 2,
                )
                // This button is always shown, and motivo is passed as typed, even when empty.
                BotonInclinado("WHATSAPP DE MOTORIA", Marca.verde, Modifier.fillMaxWidth(), Color(0xFF0B1A10), 46.dp) {
                    app.enviarWhatsapp(motivo)
                }
                if (taller != null) {
                    // A blank workshop name becomes "tu taller", and the result is uppercased for
                    // the button label.
                    val nombre = taller.nombre.ifBlank { "tu taller" }.uppercase()
                    BotonSecundario("WHATSAPP DE $nombre", Modifier.fillMaxWidth(), alto = 46.dp) {
                        app.enviarWhatsappTaller(taller, motivo)
                    }
                }
                // The alternative send path receives the same motivo as the WhatsApp buttons.
                BotonSecundario("OTRA FORMA (CORREO, DRIVE…)", Modifier.fillMaxWidth(), alto = 46.dp) {
                    app.enviarOtraForma(motivo)
                }
                // The hint appears exactly when the workshop button is hidden, whether because
                // there is no active vehicle, no taller, or an invalid number.
                if (taller == null) {
                    Text(
                        "El WhatsApp de tu taller se pone en los datos del vehículo.",
                        style = cuerpo(12.sp, color = color.tenue),
                    )
                }
            }
        }
        7 -> PantallaVehiculos(app)
        else -> run {
            // El usuario dice de qué vehículo es la ECU, o crea uno.
            val color = LocalColores.current
            // crear holds the new vehicle's name as typed. This screen passes it to crearVehiculo
            // without checking it, so an empty name is passed too.
            var crear by remember { mutableStateOf("") }
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp)
                    .heightIn(max = 560.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("¿De qué vehículo es esta ECU?", style = it(18.sp))
                Text(
                    "Sus respaldos y registros se guardan con el vehículo, y la próxima " +
                        "vez se reconoce sola.",
                    style = cuerpo(13.sp, color = color.textoSuave),
                )
                // garaje is copied with toList before iterating. Each row shows the ECU the
                // vehicle last had, or "Sin ECU" when equipoNombre is null, and tapping a row
                // assigns that vehicle.
                app.garaje.toList().forEach { vehiculo ->
                    Fila(
                        titulo = vehiculo.nombre,
                        sub = vehiculo.equipoNombre?.let { "Tenía: $it" } ?: "Sin ECU",
                        acento = Paletas.pizarra.b,
                        onClick = { app.asignarVehiculo(vehiculo) },
                    )
                }
                Spacer(Modifier.height(4.dp))
                CampoTexto(
                    "Vehículo nuevo", valor = crear, onCambio = { crear = it },
                    placeholder = "Nombre del carro",
                )
                BotonInclinado(
                    "CREAR Y ASIGNAR", Marca.azul, Modifier.fillMaxWidth(), alto = 46.dp,
                ) { app.crearVehiculo(crear) }
                // clickable comes before padding in the chain, so the 8dp padding is part of the
                // tappable area of "Ahora no".
                Text(
                    "Ahora no",
                    style = cuerpo(14.sp, FontWeight.Bold, color = Marca.enlace),
                    modifier = Modifier.clickable { app.ahoraNo() }.padding(8.dp),
                )
            }
        }
    }
}
