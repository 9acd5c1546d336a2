/*
 * Lays out content in a top-start Column whose width is capped by the space a BoxWithConstraints
 * reports. p1 is that scope and p2 the composer. The column lambda is called directly with the
 * composer, and it runs contenido with the column scope and flags 6.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ComunLambda9(private val width: Float, private val contenido: ComposableLambdaImpl) : Function3<Any?, Any?, Any?, Any?> {
  override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
    p1 as BoxWithConstraintsScope
    p2 as Composer
    val ancho = p1.maxWidth
              // Desde 1000 dp de ancho, el tope es el ancho disponible menos 48 dp, hasta 1360 dp;
              // en pantallas más angostas se usa el ancho recibido.
              val anchoTope = if (ancho >= 1000.dp) (ancho - 48.dp).coerceAtMost(1360.dp) else width.dp
    val columna: @Composable () -> Unit = {
      Column(
        modifier = Modifier.widthIn(max = anchoTope).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        contenido.invoke(this, currentComposer, 6)
      }
    }
    @Suppress("UNCHECKED_CAST")
    (columna as (Composer, Int) -> Unit)(p2, 0)
    return Unit
  }
}
