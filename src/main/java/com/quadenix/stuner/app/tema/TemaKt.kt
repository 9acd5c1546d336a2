/*
 * Defines a dark and a light color set, the text styles the UI builds from them, and the theme
 * composable that installs both. TemaTaller builds font families with variable-font axis settings
 * and picks a color set from the claro flag. It provides the colors and fonts through composition
 * locals, then wraps the content in MaterialTheme. Every style function reads those locals when it
 * is called, so it must run inside TemaTaller's content, or it throws. legible swaps two specific
 * amber values for the active set's ambarTexto.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em

import com.quadenix.stuner.app.recursos.Res
import com.quadenix.stuner.app.recursos.archivo_italic
import com.quadenix.stuner.app.recursos.instrument_sans
import com.quadenix.stuner.app.recursos.martian_mono

import org.jetbrains.compose.resources.Font

val Oscuro = Colores(
    fondo = Color(0xFF0C0E11), campo = Color(0xFF23272D), panelAb = Color(0xFF1C1F24),
    panel = Color(0xFF1B1E23), panelArriba = Color(0xFF202429),
    texto = Color(0xFFEEF2F7), textoSec = Color(0xFFC3CCD8), tenue = Color(0xFF9AA4B3),
    tenueBajo = Color(0xFF8F99A8), regla = Color(0xFF2E343D), reglaFina = Color(0xFF15181C), esOscuro = true, ambarTexto = Color(0xFFFFB020),
)

val Sol = Colores(
    fondo = Color(0xFFE6E9EE), campo = Color(0xFFFFFFFF), panelAb = Color(0xFFF3F5F8),
    panel = Color(0xFFFFFFFF), panelArriba = Color(0xFFFFFFFF),
    texto = Color(0xFF0B0D10), textoSec = Color(0xFF26303C), tenue = Color(0xFF4A5564),
    tenueBajo = Color(0xFF657080), regla = Color(0xFFCDD3DB), reglaFina = Color(0xFFDCE0E6), esOscuro = false, ambarTexto = Color(0xFF8A5300),
)

/**
 * The default factory throws, so reading colors without a provider fails loudly instead of falling
 * back to a palette; being a static local, a new provided value recomposes the whole subtree below
 * it.
 */
val LocalColores = staticCompositionLocalOf<Colores> { error("Falta TemaTaller") }
/**
 * Null by default; each style function turns that null into the same error message as
 * LocalColores, so both locals fail the same way.
 */
val LocalLetras = staticCompositionLocalOf<Letras?> { null }

/** Estilos de texto: tamaño + color; familia y peso los fija cada estilo. */
@Composable fun disp(sp: TextUnit, color: Color = LocalColores.current.texto) = (LocalLetras.current ?: error("Falta TemaTaller")).let {
    // Line height is 1.08 times the size, so 40.sp gives 43.2.sp; the negative spacing tightens
    // letters by a hundredth of an em.
    TextStyle(color = color, fontSize = sp, fontWeight = FontWeight.Black,
        letterSpacing = (-0.01f).em, fontStyle = FontStyle.Italic, fontFamily = it.disp,
        lineHeight = sp * 1.08)
}
/**
 * Uses the ExtraBold italic family with a 1.15 ratio, so 20.sp gives a 23.sp line.
 */
@Composable fun it(sp: TextUnit, color: Color = LocalColores.current.texto) = (LocalLetras.current ?: error("Falta TemaTaller")).let {
    TextStyle(color = color, fontSize = sp, fontWeight = FontWeight.ExtraBold,
        fontStyle = FontStyle.Italic, fontFamily = it.it, lineHeight = sp * 1.15)
}
@Composable fun cuerpo(sp: TextUnit, peso: FontWeight = FontWeight.Normal, color: Color = LocalColores.current.texto) = (LocalLetras.current ?: error("Falta TemaTaller")).let {
    // The weight comes from the caller; the cuerpo family registers Normal, Medium, SemiBold and
    // Bold, so each of those weights has its own declared font with a matching weight axis.
    TextStyle(color = color, fontSize = sp, fontWeight = peso, fontFamily = it.cuerpo, lineHeight = sp * 1.3)
}

/** Monoespaciada en peso medio; tono tenue por defecto. */
@Composable fun mono(sp: TextUnit, color: Color = LocalColores.current.tenue) = (LocalLetras.current ?: error("Falta TemaTaller")).let {
    // The mono family registers only Normal and Medium, and this style asks for Medium.
    TextStyle(color = color, fontSize = sp, fontWeight = FontWeight.Medium, fontFamily = it.mono, lineHeight = sp * 1.3)
}

/** Números grandes (RPM, boost, temp): estilo [disp] con interlineado igual al tamaño. */
@Composable fun num(sp: TextUnit, color: Color = LocalColores.current.texto) =
    disp(sp, color).copy(lineHeight = sp)

/** Etiquetas pequeñas de unidad, en tono tenue. */
@Composable fun unidad(sp: TextUnit): TextStyle {
    // No lineHeight is set here, unlike the other styles, so the TextStyle default applies.
    val letras = LocalLetras.current ?: error("Falta TemaTaller")
    return TextStyle(
        color = LocalColores.current.tenue, fontSize = sp, fontWeight = FontWeight.SemiBold, fontFamily = letras.cuerpo)
}

/**
 * Contraste para TEXTO: el ámbar de marca se sustituye por el tono ámbar de
 * texto del tema activo; cualquier otro color pasa intacto.
 */
@Composable fun legible(color: Color): Color {
    // This is a plain value comparison, so only these two exact colors are replaced; a near-amber
    // color passes through unchanged.
    if (color == Marca.ambar || color == Paletas.ambar.b) return LocalColores.current.ambarTexto
    return color
}

/**
 * Crea los `Letras` con sus [FontVariation.Settings] (cada familia recibe su
 * variación) y provee colores + letras al contenido.
 */
@Composable
fun TemaTaller(claro: Boolean, contenido: @Composable () -> Unit) {
    // disp and it load the same archivo_italic file with different weight and width axes (900 at
    // 112, 800 at 106), which yields two distinct faces from one resource.
    val letras = Letras(
        disp = FontFamily(
            Font(Res.font.archivo_italic, FontWeight.Black, FontStyle.Italic,
                FontVariation.Settings(FontVariation.weight(900), FontVariation.width(112f))),
        ),
        it = FontFamily(
            Font(Res.font.archivo_italic, FontWeight.ExtraBold, FontStyle.Italic,
                FontVariation.Settings(FontVariation.weight(800), FontVariation.width(106f))),
        ),
        cuerpo = FontFamily(
            Font(Res.font.instrument_sans, FontWeight.Normal,
                variationSettings = FontVariation.Settings(FontVariation.weight(400))),
            Font(Res.font.instrument_sans, FontWeight.Medium,
                variationSettings = FontVariation.Settings(FontVariation.weight(500))),
            Font(Res.font.instrument_sans, FontWeight.SemiBold,
                variationSettings = FontVariation.Settings(FontVariation.weight(600))),
            Font(Res.font.instrument_sans, FontWeight.Bold,
                variationSettings = FontVariation.Settings(FontVariation.weight(700))),
        ),
        mono = FontFamily(
            Font(Res.font.martian_mono, FontWeight.Normal,
                variationSettings = FontVariation.Settings(FontVariation.weight(400))),
            Font(Res.font.martian_mono, FontWeight.Medium,
                variationSettings = FontVariation.Settings(FontVariation.weight(500))),
        ),
    )
    val s = if (claro) Sol else Oscuro
    // Only primary, background, surface and onSurface come from the chosen set; all other Material
    // roles keep the light or dark scheme defaults.
    val esquema = if (claro) {
        lightColorScheme(
            primary = Marca.azul, background = s.fondo, surface = s.panelArriba, onSurface = s.texto,
        )
    } else {
        darkColorScheme(
            primary = Marca.azul, background = s.fondo, surface = s.panelArriba, onSurface = s.texto,
        )
    }
    // The locals are provided outside MaterialTheme, so the content and every style function
    // inside can read both the colors and the fonts.
    CompositionLocalProvider(LocalColores provides s, LocalLetras provides letras) {
        MaterialTheme(colorScheme = esquema, content = contenido)
    }
}
