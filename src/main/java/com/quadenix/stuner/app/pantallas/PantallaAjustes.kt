/*
 * Builds the settings screen. PantallaAjustes reads the theme colours and passes them, with the
 * app state, to HerramientasLambda49, which draws a fixed header and a scrolling body inside
 * Pantalla. The body, ContenidoAjustes, lays out sections for theme, animations, alerts and units.
 * Each control reads its current choice from EstadoApp and sends changes back through a callback.
 * Unit choices are highlighted by each unit enum's ordinal, so every option list must follow its
 * enum's order.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda4
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Cabecera
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Interruptor
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.Segmentado
import com.quadenix.stuner.app.tema.cuerpo

/**
 * Pantalla de ajustes: cabecera con la versión de la app y contenido desplazable.
 */
class HerramientasLambda49 constructor(
    private val app: EstadoApp,
    private val colores: Colores,
) {
    /**
     * Takes the caller's ColumnScope so the header and the scroll area become children of that
     * column.
     */
    @Composable
    operator fun invoke(
        columna: ColumnScope,
    ) = with(columna) {
        // Brings versionApp and atras() into scope without the app prefix.
        with(app) {

                // Tapping the title and the help button both open the help screen; the subtitle
                // shows the app version.
                Cabecera(
                    titulo = "Ajustes",
                    subtitulo = "STuner $versionApp",
                    onAtras = { atras() },
                    accion = { BotonAyuda(app, "ajustes", Modifier) },
                )
                // Only the header stays fixed; the settings body scrolls with 8 dp between items.
                Desplazable(espacio = 8.dp) {
                    // El contenido lo dibuja PantallaAjustes (Curva.kt).
                    ContenidoAjustes(app, colores)
                }
            }
    }
}

/** Ajustes de la app: tema, animaciones, avisos y unidades. */
@Composable
fun PantallaAjustes(app: EstadoApp) {
    // Read here in composable context and passed down as a plain value.
    val colores = LocalColores.current
    // The receiver is the column scope that Pantalla's content lambda gets. A new
    // HerramientasLambda49 is built on each recomposition with the current app and colours.
    Pantalla(app) { HerramientasLambda49(app, colores)(this) }
}

/** El cuerpo de los ajustes. */
@Composable
fun ContenidoAjustes(app: EstadoApp, colores: Colores) {
    // Each section header takes the .b colour of a palette.
    Seccion("Tema", Paletas.azul.b)
    // Index 1 ("Sol") is highlighted when app.sol is true, otherwise 0. The tapped index goes to
    // EstadoAppLambda4 built with app and 16.
    Segmentado(listOf("Oscuro", "Sol"), if (app.sol) 1 else 0) { EstadoAppLambda4(app, 16)(it) }
    Seccion("Animaciones", Paletas.lima.b)
    // Read once so all four rows below get the same ajustesAnimacion object.
    val animacion = app.ajustesAnimacion
    // The leading 0 to 3 picks which toggle each row draws. The other arguments are the same for
    // all four rows.
    Fila("Animaciones", "Enciende o apaga todas", colores.linea, trailing = { HerramientasKtExternalSyntheticLambda87(0, animacion, app)(this) })
    Fila("Seguir al tel\u00e9fono", "Respeta la escala de animaci\u00f3n del sistema", colores.linea, trailing = { HerramientasKtExternalSyntheticLambda87(1, animacion, app)(this) })
    Fila("Barrido de los medidores", null, colores.linea, trailing = { HerramientasKtExternalSyntheticLambda87(2, animacion, app)(this) })
    Fila("Logo al abrir", null, colores.linea, trailing = { HerramientasKtExternalSyntheticLambda87(3, animacion, app)(this) })
    Seccion("Avisos", Paletas.ambar.b)
    // The switch shows app.avisosSonido. Flipping it calls cambiarTimbre with only the sonido
    // argument set.
    Fila("Sonido", null, colores.linea, trailing = {
        Interruptor(app.avisosSonido) { app.cambiarTimbre(sonido = it) }
    })
    Seccion("Unidades", Paletas.verde.b)
    // Mientras se graba un registro no se cambian las unidades.
    val bloqueado = app.grabando
    // Only a warning: the unit selectors below are still drawn, and each callback receives
    // bloqueado.
    if (bloqueado) Aviso("Termina la grabaci\u00f3n para cambiar las unidades.")
    // Captured once so every callback gets the same units object that the highlighted indices came
    // from.
    val u = app.unidades
    Text("Temperatura", style = cuerpo(12.5.sp, color = colores.tenue))
    // The highlighted index is the enum ordinal, so °C is 0 and °F is 1. The last argument, 0 to
    // 5, follows the order of the unit rows.
    Segmentado(listOf("\u00b0C", "\u00b0F"), u.temperatura.ordinal, onSelect = HerramientasKtExternalSyntheticLambda81(bloqueado, app, u, 0))
    Text("Mezcla", style = cuerpo(12.5.sp, color = colores.tenue))
    Segmentado(listOf("AFR", "Lambda"), u.mezcla.ordinal, onSelect = HerramientasKtExternalSyntheticLambda81(bloqueado, app, u, 1))
    Text("Presi\u00f3n", style = cuerpo(12.5.sp, color = colores.tenue))
    Segmentado(listOf("psi", "bar"), u.presion.ordinal, onSelect = HerramientasKtExternalSyntheticLambda81(bloqueado, app, u, 2))
    Text("MAP", style = cuerpo(12.5.sp, color = colores.tenue))
    // MAP offers three options, so presionMap's ordinal must map 0, 1, 2 to kPa, psi, bar.
    Segmentado(listOf("kPa", "psi", "bar"), u.presionMap.ordinal, onSelect = HerramientasKtExternalSyntheticLambda81(bloqueado, app, u, 3))
    Text("Vac\u00edo", style = cuerpo(12.5.sp, color = colores.tenue))
    Segmentado(listOf("kPa", "inHg", "mbar"), u.vacio.ordinal, onSelect = HerramientasKtExternalSyntheticLambda81(bloqueado, app, u, 4))
    Text("Velocidad", style = cuerpo(12.5.sp, color = colores.tenue))
    Segmentado(listOf("km/h", "mph"), u.velocidad.ordinal, onSelect = HerramientasKtExternalSyntheticLambda81(bloqueado, app, u, 5))
    // The .ini files block comes last, after the unit rows.
    ArchivosIni(app, colores)
}
