/*
 * Bundles three four-argument functions selected by the id fixed at construction, with captura
 * holding the object each one needs: an EstadoApp for ids 0 and 1, and an
 * AndroidParagraphIntrinsics for any other id. Id 0 is a composable body that either renders the
 * screen for a destination or skips its group. Id 1 forwards a report to the app state, and any
 * other id resolves a font request to a Typeface.
 */
package com.quadenix.stuner.app

import android.graphics.Typeface

import androidx.compose.runtime.GapComposer
import androidx.compose.ui.text.AndroidParagraphIntrinsics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.TypefaceResult
import androidx.emoji2.text.EmojiProcessor
import androidx.tracing.Trace

import com.quadenix.stuner.cuenta.EstadoCuenta
import com.quadenix.stuner.datos.conCandado
import com.quadenix.stuner.datos.sha256
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.registros.LimpiezaError
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.registros.ReporteError

import java.io.PrintWriter
import java.io.StringWriter

class AppLambda6(
  val `$id`: Int,
  val captura: Any?,
) : Function4<Any?, Any?, Any?, Any?, Any> {
  override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?): Any {
    return when (`$id`) {
      0 -> {
        val app = captura as EstadoApp
        val pair = p1 as Pair<*, *>
        val composer = p2 as GapComposer
        var cambios = p3 as Int
        // When neither 0x30 bit is set, the pair's change state is computed, by instance when bit
        // 0x40 is set and by equality otherwise, and recorded by adding 32 if it changed or 16 if
        // not.
        if (cambios and 0x30 == 0) {
          cambios = cambios or
            if (if (cambios and 0x40 == 0) composer.changed(pair) else composer.changedInstance(pair)) 32 else 16
        }
        // Renders the destination taken from pair.first when the composer says to execute;
        // otherwise the whole group is skipped.
        if (composer.shouldExecute(cambios and 0x91 != 144, cambios and 1)) {
          Trace.Pantallas(app, pair.first as Destino, composer, 72)
        } else {
          composer.skipToGroupEnd()
        }
        Unit
      }
      1 -> (captura as EstadoApp).encolarReporte(p0 as Nivel, p1 as String, p2 as String, p3 as Throwable?)
      else -> {
        val intrinsics = captura as AndroidParagraphIntrinsics
        val family = p0 as FontFamily?
        val weight = p1 as FontWeight
        val style = p2 as FontStyle
        val synthesis = p3 as FontSynthesis
        val result = (intrinsics.fontFamilyResolver as FontFamilyResolverImpl)
          .resolve(family, weight, style, synthesis)
        // A non-immutable result is wrapped together with the previous resolvedTypefaces and
        // stored back, so the next resolution sees this one as its predecessor; immutable results
        // return their value directly.
        if (result !is TypefaceResult.Immutable) {
          val anterior = intrinsics.resolvedTypefaces
          val nuevo = EmojiProcessor(result, anterior)
          intrinsics.resolvedTypefaces = nuevo
          nuevo.mGlyphChecker as Typeface
        } else {
          result.value as Typeface
        }
      }
    }
  }
}
