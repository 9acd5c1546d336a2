/*
 * Collects top-level helpers for exception suppression and closing, list, set and comparator
 * building, range and index checks, coroutine continuation creation and interception, stream
 * reading, and ECU tuning. The ECU helpers find a constant in DefinicionIni by its hex offset,
 * write it through MemoriaEcu, then call invalidar on ContextoEcu. The coroutine helpers build a
 * RestrictedContinuationImpl when the completion's context is EmptyCoroutineContext and a
 * ContinuationImpl otherwise. Both closeFinally overloads attach close errors through
 * addSuppressed, and readBytes fills its buffer through copyTo.
 */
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
    // A throwable cannot suppress itself, so the same object passed twice is ignored.
    if (e === e1) {
        return
    }
    // An unknown SDK version counts as 19, which takes the direct call below.
    val sdkVersion: Int = ReflectSdkVersion.sdkVersion ?: 19
    if (sdkVersion >= 19) {
        e.addSuppressed(e1)
    } else {
        // The reflected method runs only if it was found; otherwise the second exception is
        // dropped.
        ReflectThrowable.addSuppressed?.invoke(e, e1)
    }
}

/** Aplica un escalar con el valor humano a la constante indicada e invalida el contexto. */
@JvmName("aplicar\$escalar")
fun aplicarEscalar(ini: DefinicionIni, ecu: ContextoEcu, valores: MemoriaEcu, offsetHex: kotlin.String, valorHumano: kotlin.Double) {
    // When offsetHex names no constant nothing is written, yet invalidar still runs.
    ini.constante(offsetHex)?.let { valores.fijarValor(it, 0, valorHumano, ecu, limitar = true) }
    ecu.invalidar()
}

/** Elige una opción de bits/enum por su etiqueta, sin distinguir mayúsculas. */
@JvmName("aplicar\$bits")
fun aplicarBits(ini: DefinicionIni, valores: MemoriaEcu, ecu: ContextoEcu, offsetHex: kotlin.String, etiqueta: kotlin.String) {
    // A missing constant or one that is not Bits returns before invalidating.
    val b = ini.constante(offsetHex) as? Bits ?: return
    // Options are trimmed before the case-insensitive match, and the first match wins when labels
    // repeat.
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
    // Without cernido the span is the minimum plus 80 % of the range; minimo 0 and maximo 100 give
    // 0 to 80.
    val (mn, mx) = cernido ?: (lo0 to lo0 + (hi0 - lo0) * 0.8)
    val n = a.cantidad; val out = DoubleArray(n)
    for (i in 0 until n) {
        // Points are spaced evenly, so n = 5 over 0..80 gives 0, 20, 40, 60, 80; with n = 1 the
        // divisor is 1 and the single point is mn.
        val f = (mx - mn) * i / (if (n > 1) n - 1 else 1)
        // Clamping uses the smaller and larger of the two limits, so reversed minimo and maximo
        // still work.
        out[i] = (f + mn).coerceIn(Math.min(lo0, hi0), Math.max(lo0, hi0))
    }
    for (i in 1 until n)
        // Points that clamping made equal are pushed apart by |escala|; cernido 0..200 with maximo
        // 100, n = 5 and escala 1 gives 0, 50, 100, 101, 102.
        if (out[i] <= out[i - 1]) out[i] = out[i - 1] + Math.abs(Math.abs(a.escala.valor(ecu)))
    return out
}




/** Combina un elemento de contexto con otro contexto; los elementos de [other] reemplazan a los de igual clave. */
fun plus(acc: CoroutineContext.Element, other: CoroutineContext): CoroutineContext =
    if (other === EmptyCoroutineContext) acc else other.fold<CoroutineContext>(acc) { acc2, element ->
        val resto = acc2.minusKey(element.key)
        // Each element of other first removes any same-key entry from the running context; if
        // nothing else remains, the element stands alone.
        if (resto === EmptyCoroutineContext) element else CombinedContext(resto, element)
    }

fun <T> arrayListOf(vararg elements: T): ArrayList<T> {
    if (elements.size == 0) {
        return ArrayList()
    }
    // The vararg array is wrapped as a collection so ArrayList copies it in one step.
    return ArrayList(ArrayAsCollection(elements))
}

fun build(builder: ListBuilder<*>): ListBuilder<*> {
    // The mutability check runs before the read-only flag is set.
    builder.checkIsMutable()
    builder.isReadOnly = true
    // An empty builder is replaced by the shared ListBuilder.Empty.
    return if (builder.length > 0) builder else ListBuilder.Empty
}

@JvmName("checkRangeIndexes\$kotlin_stdlib")
fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
    // Out-of-bounds indexes throw IndexOutOfBoundsException, reversed ones
    // IllegalArgumentException; fromIndex equal to toIndex is an accepted empty range.
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    }
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}

fun checkWindowSizeStep(size: Int, step: Int) {
    require(size > 0 && step > 0) {
        // Both values are named only when they differ; size 0 with step 0 mentions size alone.
        if (size != step) "Both size $size and step $step must be greater than zero."
        else "size $size must be greater than zero."
    }
}

fun closeFinally(closeable: AutoCloseable?, cause: kotlin.Throwable?) {
    if (closeable != null) {
        // With no pending cause a close error propagates; otherwise it is attached to cause and
        // swallowed so the original error is the one that surfaces.
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeException: kotlin.Throwable) {
                addSuppressed(cause, closeException)
            }
        }
    }
}

fun <T> compareBy(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
    // At least one selector is required; selectors are tried in order, the first non-zero result
    // decides, and all ties give 0.
    require(selectors.size > 0)
    return Comparator { a, b ->
        for (selector in selectors) {
            val diferencia = compareValues(selector(a), selector(b))
            if (diferencia != 0) return@Comparator diferencia
        }
        0
    }
}

fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
    // Nulls sort first: null against null is 0, null against a value is -1, a value against null
    // is 1.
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
    // Only the upper bound is checked here.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

@Throws(IOException::class)
@JvmName("copyTo\$default")
fun copyTo(input: InputStream, out: ByteArrayOutputStream) {
    val buffer = ByteArray(8192)
    var leidos = input.read(buffer)
    // The loop ends when read returns -1; a read of 0 bytes writes nothing and reads again.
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
    // A function that already extends BaseContinuationImpl builds its own coroutine through
    // create.
    if (function is BaseContinuationImpl) {
        return function.create(receiver, completion)
    }
    val context = completion.context
    return if (context === EmptyCoroutineContext) {
        object : RestrictedContinuationImpl(completion) {
            private var label = 0

            /**
             * label moves 0 to 1 on the first resume, which calls function with this continuation,
             * and 1 to 2 on the second, which returns its result; any later resume throws.
             */
            override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
                0 -> {
                    label = 1
                    // A failure passed in on the first resume is rethrown before function runs.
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

/**
 * The builder starts with capacity 10.
 */
fun <E> createListBuilder(): ListBuilder<E> = ListBuilder(10)


/** Convierte un nombre que empieza con "aaaa-mm-dd_hh-mm" en una fecha corta relativa a [hoy] ("aaaa-mm-dd"). */
fun fechaVisible(nombre: String, hoy: String): String {
    // Names without the leading aaaa-mm-dd_hh-mm pattern are returned unchanged.
    val partes = Regex("^(\\d{4})-(\\d{2})-(\\d{2})_(\\d{2})-(\\d{2})").find(nombre) ?: return nombre
    val (anio, mes, dia, hora, minuto) = partes.destructured
    // hoy is compared as full year-month-day text, so it must use the same aaaa-mm-dd form.
    if ("$anio-$mes-$dia" == hoy) {
        return "hoy $hora:$minuto"
    }
    val diaNumero = dia.toInt()
    val meses = MisMapas.MESES
    val indiceMes = mes.toInt() - 1
    // toInt drops a leading zero from the day; a month outside 1 to 12 falls back to its raw
    // digits.
    val fecha = "$diaNumero " + (if (indiceMes >= 0 && indiceMes < meses.size) meses[indiceMes] else mes)
    // Within the same year the time is shown; otherwise the year replaces it.
    if (anio == hoy.take(4)) {
        return "el $fecha $hora:$minuto"
    }
    return "el $fecha $anio"
}

fun get(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? =
    if (element.key == key) element else null

/**
 * An empty collection gives 0..-1, an empty range.
 */
val Collection<*>.indices: IntRange
    get() = 0..size - 1

/**
 * An empty list gives -1.
 */
val <T> List<T>.lastIndex: Int
    get() = size - 1

fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
    if (step > 0) {
        if (start < end) {
            // The last reachable value is end minus the offset of end from the progression; start
            // 0, end 10, step 3 gives 10 - 1 = 9.
            return end - (end.mod(step) - start.mod(step)).mod(step)
        }
    } else {
        if (step >= 0) {
            throw IllegalArgumentException("Step is zero.")
        }
        if (start > end) {
            val paso = -step
            // Start 10, end 0, step -3 gives paso 3 and (1 - 0).mod(3) + 0 = 1, matching 10, 7, 4,
            // 1.
            return (start.mod(paso) - end.mod(paso)).mod(paso) + end
        }
    }
    // A progression that is empty or has a single element reports end.
    return end
}

fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> {
    // Continuations that are not ContinuationImpl are returned as they are.
    val impl = continuation as? ContinuationImpl ?: return continuation
    impl.intercepted?.let { return it }
    // The context's interceptor must be a CoroutineDispatcher or absent, or the cast fails.
    val dispatcher = impl.context[ContinuationInterceptor] as CoroutineDispatcher?
    val resultado: Continuation<Any?> = if (dispatcher != null) DispatchedContinuation(dispatcher, impl) else impl
    // The result is cached on impl so later calls return it directly.
    impl.intercepted = resultado
    return resultado
}

fun <T> lazy(initializer: () -> T): Lazy<T> {
    val impl = UnsafeLazyImpl<T>()
    impl.initializer = initializer
    // The initializer is stored and _value is set to the UNINITIALIZED_VALUE marker before the
    // instance is returned.
    impl._value = UNINITIALIZED_VALUE
    return impl
}


/** Lee del enlace hasta que se haga silencio, se junten [maximo] bytes o venza [tiempoTotal]. */
suspend fun leerHastaSilencio(enlace: Enlace, tiempoTotal: Long, silencio: Long, maximo: Int): ByteArray {
    // datos lives outside the timeout block, so bytes read before the timeout are still returned.
    val datos = ArrayList<Byte>()
    val buffer = ByteArray(512)
    withTimeoutOrNull(tiempoTotal) {
        // maximo is checked only before each read, so one 512-byte read with maximo 100 returns
        // 512 bytes.
        while (datos.size < maximo) {
            val leidos = enlace.leer(buffer, silencio)
            // A read of zero or fewer bytes within silencio ends the loop.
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
        // Arrays.asList wraps the vararg array rather than copying it.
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
    // A single element is rewrapped as a singleton list.
    1 -> listOf(list[0])
    else -> list
}

@Throws(IOException::class)
fun InputStream.readBytes(): ByteArray {
    // The buffer starts at 8192 bytes, or at available() when that is larger.
    val buffer = ByteArrayOutputStream(Math.max(8192, available()))
    copyTo(this, buffer)
    return buffer.toByteArray()
}

fun <E> resetRange(array: Array<E?>, fromIndex: Int, toIndex: Int) {
    // Slots from fromIndex up to but not including toIndex are cleared.
    for (index in fromIndex until toIndex) {
        array[index] = null
    }
}


fun <T> setOf(element: T): Set<T> = Collections.singleton(element)

fun <E> subarrayContentToString(array: Array<E>, offset: Int, length: Int, thisCollection: AbstractMutableList<E>): String {
    // The capacity estimate allows about three characters per element plus the brackets.
    val builder = StringBuilder(length * 3 + 2)
    builder.append("[")
    for (i in 0 until length) {
        if (i > 0) {
            builder.append(", ")
        }
        val elemento: Any? = array[offset + i]
        // A collection that holds itself prints as "(this Collection)" instead of recursing.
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
 * The Long is read as unsigned: the upper 53 bits are scaled by 2048 and the low 11 bits added, so
 * -1 becomes about 1.8446744073709552E19.
 */
fun ulongToDouble(v: Long): Double = (v ushr 11).toDouble() * 2048.0 + (v and 0x7FFL).toDouble()

@Suppress("UNCHECKED_CAST")
fun wrapWithContinuationImpl(function: suspend (Any?) -> Any?, receiver: Any?, completion: Continuation<Any?>): Any? {
    val context = completion.context
    // Like createCoroutineUnintercepted, the wrapper type depends on whether the completion's
    // context is empty; its invokeSuspend just returns or rethrows the result.
    val impl: BaseContinuationImpl = if (context === EmptyCoroutineContext) {
        object : RestrictedContinuationImpl(completion) {
            override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        }
    } else {
        object : ContinuationImpl(completion, context) {
            override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        }
    }
    return (function as (Any?, Continuation<Any?>) -> Any?).invoke(receiver, impl)
}

fun <T> listOf(element: T): List<T> = Collections.singletonList(element)

@Throws(IOException::class)
fun closeFinally(closeable: Closeable?, cause: kotlin.Throwable?) {
    if (closeable != null) {
        // This overload follows the same rules as the AutoCloseable one, returning after a plain
        // close.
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
