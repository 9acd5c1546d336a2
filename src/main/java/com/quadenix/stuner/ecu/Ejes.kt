package com.quadenix.stuner.ecu

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.avisos.SonidoNivel
import com.quadenix.stuner.avisos.Tono
import com.quadenix.stuner.ini.ContextoExpresion
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Escalar
import com.quadenix.stuner.ini.LectorIni
import com.quadenix.stuner.ini.TipoDato
import com.quadenix.stuner.medidor.Hito
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.medidor.Prueba
import java.util.Locale

object Ejes {

    /** Hito que cierra cada prueba: su tiempo es el tiempo de la pasada. */
    @JvmStatic
    fun hitoPrincipal(prueba: Prueba): Hito = when (prueba) {
        Prueba.CERO_CIEN -> Hito.KMH_100
        Prueba.CUARTO -> Hito.CUARTO
        Prueba.OCTAVO -> Hito.OCTAVO
        Prueba.CIEN_DOSCIENTOS -> Hito.CIEN_DOSCIENTOS
        Prueba.FRENADO -> Hito.FRENADO
    }

    /** Mejor (menor) tiempo de cada hito entre todas las pasadas. */
    @JvmStatic
    fun mejores(pasadas: List<Pasada>): HashMap<Hito, Double> {
        val mejores = HashMap<Hito, Double>()
        for (pasada in pasadas) for ((hito, t) in pasada.tiempos) {
            if (t < (mejores[hito] ?: Double.MAX_VALUE)) mejores[hito] = t
        }
        return mejores
    }

    /**
     * Sonido y vibración de cada nivel de aviso: el PELIGRO suena áspero, fuerte y por el
     * canal de alarma; los demás, cada vez más cortos y suaves. La vibración es un patrón
     * (espera, vibra, espera, vibra…) en ms.
     */
    @JvmStatic
    fun de(nivel: NivelAviso): SonidoNivel = when (nivel) {
        NivelAviso.PELIGRO -> SonidoNivel(
            nivel,
            listOf(Tono(1760, 180, false), Tono(0, 60, false), Tono(1760, 180, false), Tono(0, 60, false), Tono(1760, 180, false)),
            1.0, true, listOf(0L, 400L, 150L, 400L, 150L, 400L), 255, true,
        )
        NivelAviso.ADVERTENCIA -> SonidoNivel(
            nivel, listOf(Tono(1320, 140, false), Tono(0, 80, false), Tono(1320, 140, false)),
            0.8, false, listOf(0L, 250L, 120L, 250L), 180, false,
        )
        NivelAviso.INFORMACION -> SonidoNivel(nivel, listOf(Tono(988, 120, true)), 0.6, false, listOf(0L, 120L), 120, false)
        NivelAviso.HECHO -> SonidoNivel(
            nivel, listOf(Tono(880, 90, false), Tono(1320, 160, true)),
            0.6, false, listOf(0L, 60L, 80L, 60L), 100, false,
        )
    }

    /** Un valor de fórmula como número: Double tal cual, texto leído (0 si no es número), sí/no 1/0, null 0. */
    @JvmStatic
    fun aNumero(valor: Any?): Double = when (valor) {
        is Number -> valor.toDouble()
        is String -> valor.trim().toDoubleOrNull() ?: 0.0
        is Boolean -> if (valor) 1.0 else 0.0
        else -> 0.0
    }

    /** ¿Es verdadero? Un número distinto de 0 (NaN no), un texto no vacío o `true`. */
    @JvmStatic
    fun esVerdad(valor: Any?): Boolean = when (valor) {
        is Number -> valor.toDouble().let { it != 0.0 && !it.isNaN() }
        is String -> valor.isNotEmpty()
        is Boolean -> valor
        else -> false
    }

    /** Valor crudo de [tipo] en [pos], en el orden de bytes dado; los con signo se extienden. */
    @JvmStatic
    fun leer(b: ByteArray, pos: Int, tipo: TipoDato, littleEndian: Boolean): Double {
        val n = tipo.bytes
        var v = 0L
        for (i in 0 until n) {
            val byteI = b[pos + if (littleEndian) i else n - 1 - i].toLong() and 0xFF
            v = v or (byteI shl (8 * i))
        }
        return when (tipo) {
            TipoDato.S08 -> v.toByte().toDouble()
            TipoDato.S16 -> v.toShort().toDouble()
            TipoDato.S32 -> v.toInt().toDouble()
            TipoDato.F32 -> Float.fromBits(v.toInt()).toDouble()
            else -> v.toDouble()
        }
    }

    /** Guarda un valor crudo de [tipo] en [pos]: redondeado y acotado al rango del tipo. */
    @JvmStatic
    fun escribir(b: ByteArray, pos: Int, tipo: TipoDato, littleEndian: Boolean, valor: Double) {
        val v = if (tipo.flotante) {
            valor.toFloat().toRawBits().toLong()
        } else {
            Math.rint(valor.coerceIn(tipo.minimoCrudo, tipo.maximoCrudo)).toLong()
        }
        val n = tipo.bytes
        for (i in 0 until n) {
            b[pos + if (littleEndian) i else n - 1 - i] = (v ushr (8 * i)).toByte()
        }
    }

    /** Número con [decimales] fijos y punto decimal, como lo escriben el INI y el `.msq`. */
    @JvmStatic
    fun formatear(valor: Double, decimales: Int): String =
        String.format(Locale.US, "%.${decimales.coerceAtLeast(0)}f", valor)

    /** Decimales que muestra un escalar, de 0 a 6. */
    @JvmStatic
    fun decimales(c: Escalar, ctx: ContextoExpresion): Int = c.decimales.valor(ctx).toInt().coerceIn(0, 6)

    /** Lee un INI con los [ajustes] dados (los símbolos de `#if`). */
    @JvmStatic
    fun leer(texto: String, ajustes: Map<String, Boolean>): DefinicionIni = LectorIni(texto).leer(ajustes)
}
