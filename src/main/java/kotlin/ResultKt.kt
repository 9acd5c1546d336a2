@file:JvmName("ResultKt")

package kotlin

import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.modulo.QrModulo
import com.quadenix.stuner.protocolo.Enlace
import com.quadenix.stuner.registros.RegistroErrores
import com.quadenix.stuner.vehiculos.MisMapas

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.Collections
import java.util.LinkedHashSet

import kotlin.collections.AbstractMutableList
import kotlin.collections.ArrayAsCollection
import kotlin.collections.EmptyList
import kotlin.collections.EmptySet
import kotlin.collections.builders.ListBuilder
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.internal.PlatformImplementations.ReflectThrowable
import kotlin.internal.jdk7.JDK7PlatformImplementations.ReflectSdkVersion

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.internal.DispatchedContinuation

fun addSuppressed(e: kotlin.Throwable, e1: kotlin.Throwable) {
    // A throwable cannot suppress itself.
    if (e === e1) {
        return
    }
    // When the SDK level is unknown, level 19 is assumed.
    val sdkVersion: Int = ReflectSdkVersion.sdkVersion ?: 19
    if (sdkVersion >= 19) {
        e.addSuppressed(e1)
    } else {
        ReflectThrowable.addSuppressed?.invoke(e, e1)
    }
}

/** Aplica un escalar con el valor humano a la constante indicada e invalida el contexto. */
@JvmName("aplicar\$escalar")
fun aplicarEscalar(ini: DefinicionIni, ecu: ContextoEcu, valores: MemoriaEcu, offsetHex: kotlin.String, valorHumano: kotlin.Double) {
    // An unknown offset leaves the values untouched, yet the context is still invalidated.
    ini.constante(offsetHex)?.let { valores.fijarValor(it, 0, valorHumano, ecu, limitar = true) }
    ecu.invalidar()
}

/** Elige una opción de bits/enum por su etiqueta, sin distinguir mayúsculas. */
@JvmName("aplicar\$bits")
fun aplicarBits(ini: DefinicionIni, valores: MemoriaEcu, ecu: ContextoEcu, offsetHex: kotlin.String, etiqueta: kotlin.String) {
    // A missing or non-bits constant returns before invalidating. An unmatched label writes
    // nothing but still invalidates.
    val b = ini.constante(offsetHex) as? Bits ?: return
    val idx = b.opciones.indexOfFirst { it.trim().equals(etiqueta, ignoreCase = true) }
    if (idx >= 0) valores.fijarBits(b, idx)
    ecu.invalidar()
}

/**
 * Reparte los valores de un eje entre los límites dados (por defecto del mínimo al 80 % del rango),
 * dentro del rango del arreglo y en orden creciente.
 */
fun eje(a: Arreglo, ecu: ContextoEcu, cernido: kotlin.Pair<kotlin.Double, kotlin.Double>?): DoubleArray {
    val lo0 = a.minimo.valor(ecu); val hi0 = a.maximo.valor(ecu)
    // The default band runs from the minimum to 80 % of the range. For example, 0..100 gives
    // 0..80.
    val (mn, mx) = cernido ?: (lo0 to lo0 + (hi0 - lo0) * 0.8)
    val n = a.cantidad; val out = DoubleArray(n)
    for (i in 0 until n) {
        // Values are evenly spaced: n = 5, mn = 0 and mx = 80 give 0, 20, 40, 60, 80. With one
        // point the divisor is 1 and the value is mn.
        val f = (mx - mn) * i / (if (n > 1) n - 1 else 1)
        // Clamping uses the smaller and larger limit, so a minimum above the maximum still works.
        out[i] = (f + mn).coerceIn(Math.min(lo0, hi0), Math.max(lo0, hi0))
    }
    // Clamping can make neighbours equal. Each repeat is pushed one scale step above the previous
    // value, so the axis stays strictly increasing even if that passes the range limit.
    for (i in 1 until n)
        if (out[i] <= out[i - 1]) out[i] = out[i - 1] + Math.abs(Math.abs(a.escala.valor(ecu)))
    return out
}

/** Entero sin signo de 16 bits, little-endian, en los bytes 2 y 3. */
fun ByteArray.leerU16(): Int =
    ((this[2].toInt() and 0xFF) or ((this[3].toInt() and 0xFF) shl 8))

/** Entero de 32 bits, little-endian, en los bytes 2 a 5. */
fun ByteArray.leerU32(): Int =
    ((this[2].toInt() and 0xFF) or ((this[3].toInt() and 0xFF) shl 8) or
            ((this[4].toInt() and 0xFF) shl 16) or ((this[5].toInt() and 0xFF) shl 24))

/** Texto legible para un código de estado del módulo. */
fun texto(estado: Int): kotlin.String = when (estado) {
    0x00 -> "Bien"; 0x01 -> "Sin sesión (o ya hay una en curso)"; 0x02 -> "Fuera de orden"
    0x03 -> "Sin espacio (más de una ventana sin ACK)"; 0x04 -> "Sin permiso: falta el vínculo con PIN"
    0x05 -> "Tamaño inválido"; 0x06 -> "Error de flash"; 0x07 -> "El SHA-256 no coincide"
    0x08 -> "Imagen rechazada: formato inválido o firma que no es de Nimbo"
    0x09 -> "Imagen de otro producto o de la otra llave (prueba / producción)"
    0x0A -> "FIN antes de recibir todo"
    0x0B -> "Orden mal armada"
    0x0C -> "Esa versión es más vieja que la que tiene el módulo."
    else -> "Estado desconocido"
}

/** Combina un elemento de contexto con otro contexto; los elementos de [other] reemplazan a los de igual clave. */
fun plus(acc: CoroutineContext.Element, other: CoroutineContext): CoroutineContext =
    if (other === EmptyCoroutineContext) acc else other.fold<CoroutineContext>(acc) { acc2, element ->
        val resto = acc2.minusKey(element.key)
        if (resto === EmptyCoroutineContext) element else CombinedContext(resto, element)
    }

fun <T> arrayListOf(vararg elements: T): ArrayList<T> {
    if (elements.size == 0) {
        return ArrayList()
    }
    return ArrayList(ArrayAsCollection(elements))
}

fun build(builder: ListBuilder<*>): ListBuilder<*> {
    builder.checkIsMutable()
    builder.isReadOnly = true
    // Read-only is set before an empty builder is swapped for the shared empty instance.
    return if (builder.length > 0) builder else ListBuilder.Empty
}

@JvmName("checkRangeIndexes\$kotlin_stdlib")
fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
    // toIndex equal to size and empty ranges are allowed.
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    }
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}

fun checkWindowSizeStep(size: Int, step: Int) {
    require(size > 0 && step > 0) {
        if (size != step) "Both size $size and step $step must be greater than zero."
        else "size $size must be greater than zero."
    }
}

fun closeFinally(closeable: AutoCloseable?, cause: kotlin.Throwable?) {
    if (closeable != null) {
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeException: kotlin.Throwable) {
                // A close failure is attached to cause so it does not replace the original
                // exception. Without a cause, the close failure propagates.
                addSuppressed(cause, closeException)
            }
        }
    }
}

fun <T> compareBy(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
    require(selectors.size > 0)
    return Comparator { a, b ->
        for (selector in selectors) {
            // Nulls sort first. The first selector that differs decides the order.
            val diferencia = compareValues(selector(a), selector(b))
            if (diferencia != 0) return@Comparator diferencia
        }
        0
    }
}

fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
    if (a == null) {
        return if (b == null) 0 else -1
    }
    if (b == null) {
        return 1
    }
    @Suppress("UNCHECKED_CAST")
    return (a as Comparable<Any>).compareTo(b)
}

fun copyOfRangeToIndexCheck(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

@Throws(IOException::class)
@JvmName("copyTo\$default")
fun copyTo(input: InputStream, out: ByteArrayOutputStream) {
    val buffer = ByteArray(8192)
    var leidos = input.read(buffer)
    while (leidos >= 0) {
        out.write(buffer, 0, leidos)
        leidos = input.read(buffer)
    }
}

@Suppress("UNCHECKED_CAST")
fun createCoroutineUnintercepted(
    receiver: Continuation<*>,
    completion: Continuation<Any?>,
    function: suspend (Any?) -> Any?
): Continuation<Unit> {
    if (function is BaseContinuationImpl) {
        return function.create(receiver, completion)
    }
    val context = completion.context
    return if (context === EmptyCoroutineContext) {
        object : RestrictedContinuationImpl(completion) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
                // The first resume rethrows a failed start, then runs the function once. A second
                // resume returns its eventual result, and any later resume throws.
                0 -> {
                    label = 1
                    result.getOrThrow()
                    (function as (Any?, Continuation<Any?>) -> Any?).invoke(receiver, this)
                }
                1 -> {
                    label = 2
                    result.getOrThrow()
                }
                else -> throw IllegalStateException("Coroutine already completed")
            }
        } as Continuation<Unit>
    } else {
        object : ContinuationImpl(completion, context) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
                0 -> {
                    label = 1
                    result.getOrThrow()
                    (function as (Any?, Continuation<Any?>) -> Any?).invoke(receiver, this)
                }
                1 -> {
                    label = 2
                    result.getOrThrow()
                }
                else -> throw IllegalStateException("Coroutine already completed")
            }
        } as Continuation<Unit>
    }
}

fun createFailure(exception: kotlin.Throwable): Result.Failure = Result.Failure(exception)

fun <E> createListBuilder(): ListBuilder<E> = ListBuilder(10)

/** Decodifica el escape por porcentaje de una URL ('+' es espacio); null si el escape está mal formado. */
fun desescapar(s: String): String? {
    val bytes = ArrayList<Byte>(s.length)
    var i = 0
    while (i < s.length) {
        val c = s[i]
        if (c != '%') {
            if (c != '+') {
                // Plain characters go in as their UTF-8 bytes so they decode together with escaped
                // bytes.
                for (b in c.toString().encodeToByteArray()) {
                    bytes.add(b)
                }
            } else {
                bytes.add(' '.code.toByte())
            }
            i++
            continue
        }
        // Two characters must follow '%'. A trailing "%4" returns null.
        if (i + 2 > s.length - 1) {
            return null
        }
        val inicio = i + 1
        i += 3
        // Any two hex digits become one raw byte. The whole byte list is decoded as UTF-8 at the
        // end, so "%C3%A9" yields é.
        val valor = s.substring(inicio, i).toIntOrNull(16) ?: return null
        bytes.add(valor.toByte())
    }
    return String(bytes.toByteArray(), Charsets.UTF_8)
}

/** Convierte un nombre que empieza con "aaaa-mm-dd_hh-mm" en una fecha corta relativa a [hoy] ("aaaa-mm-dd"). */
fun fechaVisible(nombre: String, hoy: String): String {
    // Names without the leading stamp are returned unchanged.
    val partes = Regex("^(\\d{4})-(\\d{2})-(\\d{2})_(\\d{2})-(\\d{2})").find(nombre) ?: return nombre
    val (anio, mes, dia, hora, minuto) = partes.destructured
    // hoy must be "aaaa-mm-dd" for this comparison and for the year check below.
    if ("$anio-$mes-$dia" == hoy) {
        return "hoy $hora:$minuto"
    }
    val diaNumero = dia.toInt()
    val meses = MisMapas.MESES
    val indiceMes = mes.toInt() - 1
    // A month outside 01..12 falls back to its digits. For example, "2024-03-05_14-30" in 2024,
    // but not on that day, gives "el 5 " + MESES[2] + " 14:30".
    val fecha = "$diaNumero " + (if (indiceMes >= 0 && indiceMes < meses.size) meses[indiceMes] else mes)
    if (anio == hoy.take(4)) {
        return "el $fecha $hora:$minuto"
    }
    return "el $fecha $anio"
}

fun get(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? =
    if (element.key == key) element else null

val Collection<*>.indices: IntRange
    get() = 0..size - 1

val <T> List<T>.lastIndex: Int
    get() = size - 1

fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
    if (step > 0) {
        if (start < end) {
            // For example, start 1, end 10, step 4: 10 - (2 - 1) mod 4 = 9, the last of 1, 5, 9.
            return end - (end.mod(step) - start.mod(step)).mod(step)
        }
    } else {
        if (step >= 0) {
            throw IllegalArgumentException("Step is zero.")
        }
        if (start > end) {
            val paso = -step
            // For example, start 10, end 1, step -4: (2 - 1) mod 4 + 1 = 2, the last of 10, 6, 2.
            return (start.mod(paso) - end.mod(paso)).mod(paso) + end
        }
    }
    return end
}

fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> {
    val impl = continuation as? ContinuationImpl ?: return continuation
    // The result is cached, so the interceptor is consulted once per continuation. Without a
    // dispatcher, the continuation itself is cached.
    impl.intercepted?.let { return it }
    val dispatcher = impl.context[ContinuationInterceptor] as CoroutineDispatcher?
    val resultado: Continuation<Any?> = if (dispatcher != null) DispatchedContinuation(dispatcher, impl) else impl
    impl.intercepted = resultado
    return resultado
}

fun <T> lazy(initializer: () -> T): Lazy<T> {
    val impl = UnsafeLazyImpl<T>()
    impl.initializer = initializer
    // The sentinel marks "not computed", kept distinct from a null result.
    impl._value = UNINITIALIZED_VALUE
    return impl
}

/** Lee el contenido de un código QR de módulo: enlace "stuner://bt?s=…&p=…" o dirección web "/bt/<serie>". */
fun leer(s: String): QrModulo? {
    val limpio = s.trim()
    if (limpio.startsWith("stuner://bt", ignoreCase = true)) {
        // No '?' gives an empty query and null. Anything after '#' is ignored.
        val consulta = limpio.substringAfter('?', "").substringBefore('#')
        if (consulta.isEmpty()) {
            return null
        }
        val pares = ArrayList<Pair<String, String>>()
        for (parte in consulta.split('&')) {
            val igual = parte.indexOf('=')
            // Pieces with no '=' or an empty key are skipped. For duplicate keys, toMap keeps the
            // last value.
            if (igual <= 0) {
                continue
            }
            val clave = parte.substring(0, igual)
            // One malformed escape rejects the whole code.
            val valor = desescapar(parte.substring(igual + 1)) ?: return null
            pares.add(Pair(clave, valor))
        }
        val campos = pares.toMap()
        val serie = campos["s"]?.takeIf { serieValida(it) } ?: return null
        var pin: String? = null
        val pinTexto = campos["p"]
        if (pinTexto != null) {
            // The PIN is optional, but when present it must be exactly six ASCII digits.
            if (pinTexto.length != 6 || pinTexto.any { it < '0' || it > '9' }) {
                return null
            }
            pin = pinTexto
        }
        return QrModulo(serie, pin)
    }
    val resto = when {
        limpio.startsWith("https://", ignoreCase = true) -> limpio.substring(8)
        limpio.startsWith("http://", ignoreCase = true) -> limpio.substring(7)
        else -> return null
    }
    // The host includes any ":port", so a host with a port never matches.
    val host = resto.substringBefore('/').lowercase()
    if (host != "modulo.example" && host != "www.modulo.example") {
        return null
    }
    // Query, fragment and trailing slashes are dropped, so "/bt/ABC/" gives the serie "ABC".
    val ruta = resto.substringAfter('/', "").substringBefore('?').substringBefore('#').trimEnd('/')
    if (!ruta.startsWith("bt/", ignoreCase = true)) {
        return null
    }
    // The serie is unescaped before it is validated, so "%2F" becomes '/' and is rejected.
    val serie = desescapar(ruta.substring(3))?.takeIf { serieValida(it) } ?: return null
    return QrModulo(serie, null)
}

/** Lee del enlace hasta que se haga silencio, se junten [maximo] bytes o venza [tiempoTotal]. */
suspend fun leerHastaSilencio(enlace: Enlace, tiempoTotal: Long, silencio: Long, maximo: Int): ByteArray {
    val datos = ArrayList<Byte>()
    val buffer = ByteArray(512)
    // When the total time runs out, the bytes gathered so far are still returned.
    withTimeoutOrNull(tiempoTotal) {
        // maximo is checked only between reads, so up to 511 bytes more than maximo can be
        // returned.
        while (datos.size < maximo) {
            val leidos = enlace.leer(buffer, silencio)
            // A read of 0 or fewer bytes within the silence time ends the loop.
            if (leidos <= 0) {
                break
            }
            for (k in 0 until leidos) {
                datos.add(buffer[k])
            }
        }
    }
    return datos.toByteArray()
}



fun <T> listOf(vararg elements: T): List<T> {
    if (elements.size > 0) {
        return Arrays.asList(*elements)
    }
    return EmptyList
}

fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
    if (element.key == key) EmptyCoroutineContext else element

fun <T> mutableListOf(vararg elements: T): ArrayList<T> {
    if (elements.size == 0) {
        return ArrayList()
    }
    return ArrayList(ArrayAsCollection(elements))
}



fun <T> optimizeReadOnlyList(list: List<T>): List<T> = when (list.size) {
    0 -> EmptyList
    1 -> listOf(list[0])
    else -> list
}

@Throws(IOException::class)
fun InputStream.readBytes(): ByteArray {
    // Starts with at least 8192 bytes, or more if available() reports more.
    val buffer = ByteArrayOutputStream(Math.max(8192, available()))
    copyTo(this, buffer)
    return buffer.toByteArray()
}

fun <E> resetRange(array: Array<E?>, fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        // Clears the slots so the removed elements can be collected.
        array[index] = null
    }
}

/** Una serie válida tiene de 1 a 16 caracteres ASCII visibles y ninguna barra. */
fun serieValida(serie: String): Boolean {
    if (serie.length !in 1..16) {
        return false
    }
    for (c in serie) {
        // Only '!'..'~' passes, which excludes spaces, control characters and non-ASCII.
        if (c < '!' || c > '\u007e') {
            return false
        }
    }
    return !serie.contains('/')
}

fun <T> setOf(element: T): Set<T> = Collections.singleton(element)

fun <E> subarrayContentToString(array: Array<E>, offset: Int, length: Int, thisCollection: AbstractMutableList<E>): String {
    val builder = StringBuilder(length * 3 + 2)
    builder.append("[")
    for (i in 0 until length) {
        if (i > 0) {
            builder.append(", ")
        }
        val elemento: Any? = array[offset + i]
        // A collection containing itself is printed as text instead of recursing.
        if (elemento === thisCollection) {
            builder.append("(this Collection)")
        } else {
            builder.append(elemento)
        }
    }
    return builder.append("]").toString()
}

fun throwCountOverflow() {
    throw ArithmeticException("Count overflow has happened.")
}

fun throwIndexOverflow() {
    throw ArithmeticException("Index overflow has happened.")
}

fun throwOnFailure(value: Any?) {
    if (value is Result.Failure) {
        throw value.exception
    }
}

infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)

/**
 * v is read as unsigned 64 bits. The top 53 bits are shifted without sign extension and scaled by
 * 2048, then the low 11 bits are added. -1L gives about 1.8e19.
 */
fun ulongToDouble(v: Long): Double = (v ushr 11).toDouble() * 2048.0 + (v and 0x7FFL).toDouble()

@Suppress("UNCHECKED_CAST")
fun wrapWithContinuationImpl(function: suspend (Any?) -> Any?, receiver: Any?, completion: Continuation<Any?>): Any? {
    val context = completion.context
    val impl: BaseContinuationImpl = if (context === EmptyCoroutineContext) {
        object : RestrictedContinuationImpl(completion) {
            override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        }
    } else {
        object : ContinuationImpl(completion, context) {
            override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        }
    }
    // The wrapper only passes the result or exception on to completion.
    return (function as (Any?, Continuation<Any?>) -> Any?).invoke(receiver, impl)
}

fun <T> listOf(element: T): List<T> = Collections.singletonList(element)

@Throws(IOException::class)
fun closeFinally(closeable: Closeable?, cause: kotlin.Throwable?) {
    if (closeable != null) {
        if (cause == null) {
            closeable.close()
            return
        }
        try {
            closeable.close()
        } catch (closeException: kotlin.Throwable) {
            addSuppressed(cause, closeException)
        }
    }
}
