package com.quadenix.stuner.app.tema

import androidx.compose.ui.graphics.Color

/**
 * Colores semánticos del tema.
 *
 * Twelve of the thirteen parameters are colors, so swapping two of them still compiles and
 * silently swaps colors. The constructor takes the names that TemaKt gives (campo is the upper
 * panel, panelAb the lower one, panel the row, panelArriba the tile, textoSec the soft text,
 * tenueBajo the dimmed one, regla the line and reglaFina the empty cell); readers use the fields.
 */
class Colores(
    fondo: Color, campo: Color, panelAb: Color, panel: Color, panelArriba: Color, texto: Color, textoSec: Color,
    tenue: Color, tenueBajo: Color, regla: Color, reglaFina: Color, esOscuro: Boolean, ambarTexto: Color,
) {
    val fondo: Color = fondo
    val panelArriba: Color = campo
    val panelAbajo: Color = panelAb
    val fila: Color = panel
    val baldosa: Color = panelArriba
    val texto: Color = texto
    val textoSuave: Color = textoSec
    val tenue: Color = tenue
    val apagado: Color = tenueBajo
    val linea: Color = regla
    val vacio: Color = reglaFina
    val oscuro: Boolean = esOscuro
    val ambarTexto: Color = ambarTexto
}
