package com.quadenix.stuner.app.tema

import androidx.compose.ui.text.font.FontFamily

/**
 * Familias de letra del tema.
 *
 * This is a plain holder with no equals or hashCode, so two instances compare by identity.
 */
class Letras(val disp: FontFamily, val it: FontFamily, val cuerpo: FontFamily, val mono: FontFamily)
