package com.quadenix.stuner.datos

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer
import org.json.JSONTokener

/**
 * Un valor JSON: objeto, lista, texto, número, lógico o nulo.
 *
 * Los campos de un objeto guardan su orden, y [escribir] los escribe en ese
 * orden. Leer un campo o un tipo que el valor no tiene da null (o la lista
 * vacía), nunca un error.
 */
sealed class Json {

    /** Un objeto JSON con sus [campos] en orden. */
    class Objeto(val campos: Map<String, Json>) : Json() {
        override fun get(clave: String): Json? = campos[clave]
    }

    /** Una lista JSON. */
    class Lista(val elementos: List<Json>) : Json() {
        override val lista: List<Json> get() = elementos
    }

    /** Un texto JSON. */
    class Texto(val valor: String) : Json() {
        override val texto: String get() = valor
    }

    /** Un número JSON. */
    class Numero(val valor: Double) : Json() {
        override val numero: Double get() = valor
    }

    /** true o false. */
    class Logico(val valor: Boolean) : Json() {
        override val logico: Boolean get() = valor
    }

    /** El null de JSON. */
    data object Nulo : Json()

    /** El campo [clave] de un objeto; null si falta o si esto no es un objeto. */
    open operator fun get(clave: String): Json? = null

    /** El texto, si esto es un texto. */
    open val texto: String? get() = null

    /** El número, si esto es un número. */
    open val numero: Double? get() = null

    /** El valor lógico, si esto es true o false. */
    open val logico: Boolean? get() = null

    /** Los elementos, si esto es una lista; si no, la lista vacía. */
    open val lista: List<Json> get() = emptyList()

    /** El texto JSON de este valor, compacto y con los campos en su orden. */
    fun escribir(): String = JSONStringer().also { escribirEn(it) }.toString()

    private fun escribirEn(s: JSONStringer) {
        when (this) {
            is Objeto -> {
                s.`object`()
                for ((clave, valor) in campos) {
                    s.key(clave)
                    valor.escribirEn(s)
                }
                s.endObject()
            }
            is Lista -> {
                s.array()
                elementos.forEach { it.escribirEn(s) }
                s.endArray()
            }
            is Texto -> s.value(valor)
            is Numero -> if (valor == Math.rint(valor) && Math.abs(valor) < 9.0E15) s.value(valor.toLong()) else s.value(valor)
            is Logico -> s.value(valor)
            Nulo -> s.value(null)
        }
    }

    companion object {

        /** Lee un texto JSON; null si [texto] es null o no es JSON válido. */
        @JvmStatic
        fun leerONulo(texto: String?): Json? {
            if (texto == null) return null
            return try {
                val lector = JSONTokener(texto)
                val valor = desdeOrgJson(lector.nextValue())
                // Tras el valor solo puede quedar espacio.
                if (lector.nextClean() != '\u0000') null else valor
            } catch (_: JSONException) {
                null
            }
        }

        /**
         * Convierte un valor de Kotlin o Java a JSON: textos, números, lógicos,
         * null, listas, mapas y enums (por su nombre). Un
         * [Json] queda igual; cualquier otro valor se escribe como su texto.
         */
        @JvmStatic
        fun de(valor: Any?): Json = when (valor) {
            null -> Nulo
            is Json -> valor
            is String -> Texto(valor)
            is Boolean -> Logico(valor)
            is Number -> Numero(valor.toDouble())
            is Enum<*> -> Texto(valor.name)
            is Map<*, *> -> Objeto(valor.entries.associate { (k, v) -> k.toString() to de(v) })
            is Iterable<*> -> Lista(valor.map { de(it) })
            else -> Texto(valor.toString())
        }

        private fun desdeOrgJson(v: Any?): Json = when (v) {
            null, JSONObject.NULL -> Nulo
            is JSONObject -> {
                val campos = LinkedHashMap<String, Json>()
                val claves = v.keys()
                while (claves.hasNext()) {
                    val k = claves.next()
                    campos[k] = desdeOrgJson(v.get(k))
                }
                Objeto(campos)
            }
            is JSONArray -> Lista((0 until v.length()).map { desdeOrgJson(v.get(it)) })
            is String -> Texto(v)
            is Boolean -> Logico(v)
            is Number -> Numero(v.toDouble())
            else -> throw JSONException("valor JSON desconocido: $v")
        }
    }
}
