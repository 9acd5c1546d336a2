package com.quadenix.stuner.ecu

import com.quadenix.stuner.ini.CanalBits
import com.quadenix.stuner.ini.CanalCalculado
import com.quadenix.stuner.ini.CanalEscalar
import com.quadenix.stuner.ini.ContextoExpresion
import com.quadenix.stuner.ini.DefinicionIni

/**
 * Una lectura de los datos en vivo: su número de orden, cuándo llegó y el valor de cada canal
 * (los `bits` valen su campo; los calculados, su fórmula; `null` si no se pudo calcular).
 */
class DatosVivos(
    val numero: Long,
    val instanteMs: Long,
    val valores: LinkedHashMap<String, Double?>,
) {
    /** ¿Está encendida la bandera (canal `bits`) [nombre]? */
    fun bandera(nombre: String): Boolean = (valores[nombre] ?: 0.0) != 0.0

    /** Valor del canal [nombre], o [defecto] si no está o no se pudo calcular. */
    fun valorOrDefault(defecto: Double, nombre: String): Double = valores[nombre] ?: defecto

    companion object {
        /**
         * Decodifica el bloque en vivo [bloque] según los canales de [def]; las fórmulas ven primero
         * los canales ya decodificados y luego las constantes de [constantes].
         */
        @JvmStatic
        fun de(def: DefinicionIni, bloque: ByteArray, numero: Long, instanteMs: Long, constantes: ContextoExpresion): DatosVivos {
            val valores = LinkedHashMap<String, Double?>()
            val ctx = object : ContextoExpresion {
                override fun valor(nombre: String): Any? =
                    if (valores.containsKey(nombre)) valores[nombre] else constantes.valor(nombre)

                override fun elemento(nombre: String, fila: Int): Any? = constantes.elemento(nombre, fila)
            }
            for (canal in def.canales.values) {
                valores[canal.nombre] = when (canal) {
                    is CanalEscalar -> if (canal.posicion + canal.tipo.bytes > bloque.size) null else
                        (Ejes.leer(bloque, canal.posicion, canal.tipo, def.littleEndian) + canal.traslado.valor(ctx)) *
                            canal.escala.valor(ctx)
                    is CanalBits -> if (canal.posicion + canal.tipo.bytes > bloque.size) null else {
                        val palabra = Ejes.leer(bloque, canal.posicion, canal.tipo, def.littleEndian).toLong()
                        val ancho = canal.bitAlto - canal.bitBajo + 1
                        ((palabra ushr canal.bitBajo) and ((1L shl ancho) - 1L)).toDouble()
                    }
                    is CanalCalculado -> runCatching { Ejes.aNumero(canal.expresion.evaluar(ctx, null)) }.getOrNull()
                }
            }
            return DatosVivos(numero, instanteMs, valores)
        }
    }
}
