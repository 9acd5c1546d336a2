package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Cabecera

/**
 * Pantalla de ajustes: cabecera con la versión de la app y contenido desplazable.
 */
class HerramientasLambda49 constructor(
    private val app: EstadoApp,
    private val colores: Colores,
) {
    @Composable
    operator fun invoke(
        columna: ColumnScope,
    ) {
        with(app) {

                // Tapping the title and the help button both open the help screen; the subtitle
                // shows the app version.
                Cabecera(
                    titulo = "Ajustes",
                    subtitulo = "STuner $versionApp",
                    onTitulo = { go(Pantalla.AYUDA) },
                    accion = { HelpButton(Pantalla.AYUDA) },
                )
                // Only the header stays fixed; the settings body scrolls with 8 dp between items.
                Desplazable(espacio = 8.dp) {
                    // El contenido lo dibuja PantallaAjustes (Curva.kt).
                    ContenidoAjustes(app, colores)
                }
            }
    }
}
