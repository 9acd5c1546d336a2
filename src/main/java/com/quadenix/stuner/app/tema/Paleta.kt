package com.quadenix.stuner.app.tema

import androidx.compose.ui.graphics.Color

/** Paleta de acento: tono base (b), claro (l) y oscuro (d). */
data class Paleta(val b: Color, val l: Color, val d: Color)
