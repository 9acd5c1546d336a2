package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.iconos.IconoLinea

/** El icono de «Mover» de la tabla (la rejilla se arrastra con el dedo), en [tinta]. */
@Composable
fun IconoMano(tinta: Color) = IconoLinea("arrastrar", 14.dp, tinta)
