/*
 * Builds the option list for one of two editors and shows it with EditorOpciones. Kind 0 reads a
 * Bits constant, offers each code within its bit width that is not labelled INVALID, and writes
 * the chosen code. Kind 1 lists injection counts and writes the cylinder count divided by the
 * chosen count.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.Constante
import com.quadenix.stuner.ini.Escalar
import java.io.Serializable

/**
 * The meaning of dato and extra depends on kind: for kind 0 they hold the title and the help text,
 * and for kind 1 they hold the list of values and the current choice.
 */
class EditorOpcionesComposable private constructor(private val kind: Int, private val app: EstadoApp, private val dato: Serializable, private val constante: Constante, private val indice: Int, private val extra: Any?, private val soloLectura: Boolean) {
    constructor(indice: Int, app: EstadoApp, constante: Constante, titulo: String, ayuda: String?, soloLectura: Boolean) : this(
        0, app, titulo, constante, indice, ayuda,
        soloLectura
    )

    constructor(app: EstadoApp, valores: ArrayList<Int>, actual: Int?, soloLectura: Boolean, escalar: Escalar, indice: Int) : this(
        1, app, valores, escalar, indice, actual,
        soloLectura
    )

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                val nombre = dato as String
                val ayuda = extra as String?
                val bits = constante as Bits
                run {
           // tope is 2^ancho for widths under 31 and otherwise stays Int.MAX_VALUE; cantidad is
           // 256 when there are no option labels, and otherwise the number of labels. For example,
           // ancho 2 with 8 labels checks codes 0..3, and ancho 4 with no labels checks codes
           // 0..15.
           var tope = Int.MAX_VALUE
           val cantidad = if (bits.opciones.isEmpty()) {
               if (bits.ancho < 31) tope = 1 shl bits.ancho
               256
           } else {
               if (bits.ancho < 31) tope = 1 shl bits.ancho
               bits.opciones.size
           }
           val opcionesValidas = ArrayList<Int>().also { u ->
               for (i in 0 until kotlin.math.min(tope, cantidad)) {
                   if (bits.opcion(i) != "INVALID") u.add(i)
               }
           }
           val etiquetas = ArrayList<Pair<Int, String>>(opcionesValidas.size)
           for (item in opcionesValidas) {
               etiquetas.add(kotlin.Pair(item, Textos.es(bits.opcion(item))))
           }
           // The selection callback is recreated only when app or the Bits constant changes. The
           // chosen code itself is written as the bit field's value.
           val alElegir = remember(app, bits) { { i: Int -> app.cambiar(bits.nombre, 0, i.toDouble()) } }
           // In this branch indice fills the slot that the other branch fills with the current
           // choice.
           EditorOpciones(app, nombre, etiquetas, indice, ayuda, soloLectura, alElegir)
        }
            }

            else -> {
                val valores = dato as ArrayList<*>
                val actual = extra as Int?
                val escalar = constante as Escalar
                run {
           // Cada opción se muestra con su número.
           val etiquetas = ArrayList<Pair<Int, String>>(valores.size)
           for (value in valores) {
               // Each element must be a Number; it is truncated to Int and used as both the code
               // and the label.
               val numero = (value as Number).toInt()
               etiquetas.add(kotlin.Pair(numero, numero.toString()))
           }
           // indice carries the cylinder count: the ECU keeps cylinders ÷ injections.
           val alElegir = remember(app, escalar, indice) {
               { n: Int -> app.cambiar(escalar.nombre, 0, (indice / n).toDouble()) }
           }
           // A null current choice is passed as -1.
           EditorOpciones(
               app, "Inyecciones por ciclo", etiquetas, actual ?: -1,
               "Cuántas veces inyecta cada inyector en un ciclo del motor. La ECU guarda cilindros ÷ inyecciones («divider»), igual que TunerStudio.",
               soloLectura, alElegir,
           )
        }
            }
        }
    }
}
