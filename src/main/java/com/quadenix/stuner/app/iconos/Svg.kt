/*
 * Turns a small SVG fragment into Compose paths once, caches the result, and later draws it scaled
 * to any canvas size. `de` is the entry point. It keys the cache by the base style plus the text
 * and calls `leer`. `leer` walks the tags with regexes, keeps a stack of `Estado` for nested `g`
 * groups, and merges each element's attributes through `heredar`. It then bakes the accumulated
 * affine transform into the path and picks a 24 or 48 box from the largest coordinate seen.
 * `dibujar` resolves colors per call through `Magnitud.color`, so one parsed Svg can be tinted
 * differently each time it is drawn.
 */
package com.quadenix.stuner.app.iconos

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate

/**
 * SVG mínimo para Compose: la caja de vista y sus elementos ya convertidos
 * a path.
 */
internal class Svg(
    val caja: Rect,
    val elementos: ArrayList<Elemento>,
) {
    /**
     * Dibuja cada elemento con su propio ancho, extremo y unión, escalando
     * [caja] al tamaño de [d]. [gris] y [magnitudes] resuelven los colores
     * de relleno y trazo; sin color no se pinta.
     */
    @JvmName("dibujar_bw27NRU")
    fun dibujar(d: DrawScope, gris: Color, magnitudes: Map<String, Any> = emptyMap()) {
        // Each axis gets its own factor, so a non-square target stretches the icon; for example, a
        // 24-wide box drawn 48 wide gives sx = 2.
        val sx = d.size.width / caja.width
        val sy = d.size.height / caja.height
        // Scaling about the origin and then shifting by the box's top-left puts that corner at the
        // canvas origin; boxes built by `leer` start at 0,0, so the shift is zero for them.
        d.scale(sx, sy, Offset.Zero) {
            d.translate(-caja.left, -caja.top) {
                elementos.forEach { el ->
                    Magnitud.color(el.relleno, gris, magnitudes)?.let {
                        // Fill is drawn before stroke so the stroke sits on top. Its alpha is
                        // opacity times fill-opacity, clamped, so 0.5 and 0.8 give 0.4.
                        d.drawPath(el.path, it, (el.opacidad * el.opacidadRelleno).coerceIn(0f, 1f))
                    }
                    Magnitud.color(el.trazo, gris, magnitudes)?.let {
                        // The stroke width is in box units and is scaled by sx and sy like the
                        // path.
                        d.drawPath(
                            el.path, it,
                            (el.opacidad * el.opacidadTrazo).coerceIn(0f, 1f),
                            Stroke(el.anchoTrazo, cap = el.extremo, join = el.union),
                        )
                    }
                }
            }
        }
    }

    /** Estilo base de un pintado: relleno, trazo, ancho, extremo y unión. */
    data class Base(
        val relleno: String,
        val trazo: String?,
        val anchoTrazo: Float,
        val extremo: StrokeCap,
        val union: StrokeJoin,
    )

    /**
     * One drawable element: its path already carries the transform, and its style is fully
     * resolved from groups and attributes.
     */
    class Elemento(
        val path: AndroidPath,
        val relleno: String,
        val trazo: String?,
        val anchoTrazo: Float,
        val opacidad: Float,
        val opacidadRelleno: Float,
        val opacidadTrazo: Float,
        val extremo: StrokeCap,
        val union: StrokeJoin,
    )

    companion object {
        /**
         * The key is `Base.toString()` plus the text, and entries are never removed; the HashMap
         * is only touched inside `synchronized(cache)` in `de`.
         */
        @JvmField internal val cache = HashMap<String, Svg>()

        /**
         * Lee un fragmento SVG (elementos `rect`, `circle`, `path` y grupos `g` con `transform`)
         * en una caja de 24×24, o de 48×48 si algún elemento pasa de 24. [base] da el estilo de
         * lo que el fragmento no dice. Cada texto se lee una vez y se guarda.
         */
        fun de(texto: String, base: Base = Base("currentColor", null, 1f, StrokeCap.Butt, StrokeJoin.Miter)): Svg =
            synchronized(cache) { cache.getOrPut(base.toString() + texto) { leer(texto, base) } }

        /**
         * Groups are the closing slash, a lowercase tag name, the raw attribute text, and the
         * self-closing slash; names with capitals or digits do not match.
         */
        private val etiqueta = Regex("<(/?)([a-z]+)([^>]*?)(/?)>")
        /**
         * Only lowercase, double-quoted attributes are read.
         */
        private val atributo = Regex("([a-z-]+)=\"([^\"]*)\"")
        /**
         * Matches numbers such as "-3", ".5", "2." or "1e-3"; an exponent with "+" is not matched
         * whole.
         */
        private val numero = Regex("-?(\\d+\\.?\\d*|\\.\\d+)(e-?\\d+)?")
        private val funcion = Regex("([a-z]+)\\(([^)]*)\\)")

        private fun leer(texto: String, base: Base): Svg {
            val pila = ArrayList<Estado>()
            // The starting style comes from `base`, with opacities of 1, the identity transform
            // and the non-zero fill rule.
            var estado = Estado(base.relleno, base.trazo, base.anchoTrazo, 1f, 1f, 1f, base.extremo, base.union, Afin.IDENTIDAD, false)
            val elementos = ArrayList<Elemento>()
            // The largest right or bottom coordinate seen, which decides the box size at the end.
            var mayor = 0f
            for (m in etiqueta.findAll(texto)) {
                val (cierre, nombre, resto, sola) = m.destructured
                // Only `</g>` restores the parent style, and a stray one with an empty stack is
                // ignored; other closing tags are skipped.
                if (cierre.isNotEmpty()) { if (nombre == "g" && pila.isNotEmpty()) estado = pila.removeAt(pila.size - 1); continue }
                val a = atributo.findAll(resto).associate { it.groupValues[1] to it.groupValues[2] }
                val propio = heredar(estado, a)
                // An opening `<g>` saves the current style and makes its own style the active one.
                // A self-closing `<g/>` has no children, so it changes nothing.
                if (nombre == "g") { if (sola.isEmpty()) { pila.add(estado); estado = propio }; continue }
                // A missing or unreadable number counts as 0.
                fun n(k: String) = a[k]?.toFloatOrNull() ?: 0f
                val path = Path()
                when (nombre) {
                    "rect" -> {
                        // `ry` is used only when `rx` is absent, and both corner radii take the
                        // same value.
                        val rx = a["rx"]?.toFloatOrNull() ?: a["ry"]?.toFloatOrNull() ?: 0f
                        val r = Rect(n("x"), n("y"), n("x") + n("width"), n("y") + n("height"))
                        path.addRoundRect(RoundRect(r, CornerRadius(rx, rx)))
                        // Coordinates are measured before the transform, so a translated shape can
                        // end up outside the chosen box.
                        mayor = maxOf(mayor, r.right, r.bottom)
                    }
                    "circle" -> {
                        // `Rect(center, radius)` is the circle's bounding square, so the oval is a
                        // circle.
                        path.addOval(Rect(Offset(n("cx"), n("cy")), n("r")))
                        mayor = maxOf(mayor, n("cx") + n("r"), n("cy") + n("r"))
                    }
                    "path" -> {
                        // A missing `d` parses as an empty string and yields an empty path.
                        PathParser().parsePathString(a["d"] ?: "").toPath(path)
                        mayor = maxOf(mayor, path.getBounds().right, path.getBounds().bottom)
                    }
                    else -> continue
                }
                path.fillType = if (propio.parImpar) PathFillType.EvenOdd else PathFillType.NonZero
                val t = propio.matriz
                if (t != Afin.IDENTIDAD) path.transform(Matrix().apply {
                    // Maps SVG `matrix(a b c d e f)` onto Compose's 4×4 slots: a and d are the
                    // scales, b and c the skews, e and f the translation.
                    values[Matrix.ScaleX] = t.a; values[Matrix.SkewY] = t.b; values[Matrix.SkewX] = t.c
                    values[Matrix.ScaleY] = t.d; values[Matrix.TranslateX] = t.e; values[Matrix.TranslateY] = t.f
                })
                elementos.add(Elemento(path as AndroidPath, propio.relleno, propio.trazo, propio.ancho, propio.opacidad,
                    propio.opacidadRelleno, propio.opacidadTrazo, propio.extremo, propio.union))
            }
            // The 0.5 margin tolerates slight overshoot: a circle at cx 12 with r 12.3 reaches
            // 24.3 and keeps the 24 box, while a rect reaching 30 gets 48.
            val lado = if (mayor > 24.5f) 48f else 24f
            return Svg(Rect(0f, 0f, lado, lado), elementos)
        }

        /** El estilo de un elemento: el de su grupo con lo que dicen sus atributos. */
        private fun heredar(e: Estado, a: Map<String, String>): Estado {
            var matriz = e.matriz
            a["transform"]?.let { tr ->
                for (f in funcion.findAll(tr)) {
                    // Arguments are pulled out with `numero`, so commas and spaces both work as
                    // separators.
                    val v = numero.findAll(f.groupValues[2]).map { it.value.toFloat() }.toList()
                    fun v(i: Int, d: Float = 0f) = v.getOrElse(i) { d }
                    matriz = matriz.times(when (f.groupValues[1]) {
                        "translate" -> Afin(1f, 0f, 0f, 1f, v(0), v(1))
                        "scale" -> Afin(v(0, 1f), 0f, 0f, v(1, v(0, 1f)), 0f, 0f)
                        "matrix" -> Afin(v(0), v(1), v(2), v(3), v(4), v(5))
                        "rotate" -> {
                            val r = Math.toRadians(v(0).toDouble())
                            val cos = Math.cos(r).toFloat(); val sin = Math.sin(r).toFloat()
                            // Rotation about (cx, cy) is built as translate to the centre, rotate,
                            // then translate back; with no centre given, both shifts are 0. For
                            // example, rotate(90 12 12) turns the shape around the middle of a 24
                            // box.
                            Afin(1f, 0f, 0f, 1f, v(1), v(2)).times(Afin(cos, sin, -sin, cos, 0f, 0f)).times(Afin(1f, 0f, 0f, 1f, -v(1), -v(2)))
                        }
                        else -> Afin.IDENTIDAD
                    })
                }
            }
            // Any attribute that is absent, unparsable or an unknown keyword keeps the inherited
            // value.
            return Estado(
                a["fill"] ?: e.relleno, a["stroke"] ?: e.trazo, a["stroke-width"]?.toFloatOrNull() ?: e.ancho,
                a["opacity"]?.toFloatOrNull() ?: e.opacidad, a["fill-opacity"]?.toFloatOrNull() ?: e.opacidadRelleno,
                a["stroke-opacity"]?.toFloatOrNull() ?: e.opacidadTrazo,
                when (a["stroke-linecap"]) { "round" -> StrokeCap.Round; "square" -> StrokeCap.Square; "butt" -> StrokeCap.Butt; else -> e.extremo },
                when (a["stroke-linejoin"]) { "round" -> StrokeJoin.Round; "bevel" -> StrokeJoin.Bevel; "miter" -> StrokeJoin.Miter; else -> e.union },
                matriz, a["fill-rule"]?.let { it == "evenodd" } ?: e.parImpar,
            )
        }

        class Estado(
            val relleno: String,
            val trazo: String?,
            val ancho: Float,
            val opacidad: Float,
            val opacidadRelleno: Float,
            val opacidadTrazo: Float,
            val extremo: StrokeCap,
            val union: StrokeJoin,
            val matriz: Afin,
            val parImpar: Boolean,
        )
    }
}

/**
 * Resuelve el color de un relleno o trazo: "none" o nada no pinta, "currentColor" es [gris],
 * "@B"/"@L"/"@D" salen de las magnitudes (claves "B", "L", "D") y "#rgb"/"#rrggbb" es ese color.
 */
internal object Magnitud {
    fun color(spec: String?, gris: Color, magnitudes: Map<String, Any>): Color? = when {
        spec == null || spec == "none" -> null
        spec == "currentColor" -> gris
        // A missing key, or a value that is not a Color, falls back to `gris`.
        spec.startsWith("@") -> magnitudes[spec.substring(1)] as? Color ?: gris
        spec.startsWith("#") -> {
            // Short hex doubles each digit, so "f80" becomes "ff8800".
            val h = spec.substring(1).let { if (it.length == 3) it.map { c -> "$c$c" }.joinToString("") else it }
            // Full alpha is ORed in; text that is not valid hex gives null and nothing is painted.
            h.toLongOrNull(16)?.let { Color(0xFF000000 or it) }
        }
        else -> null
    }
}
