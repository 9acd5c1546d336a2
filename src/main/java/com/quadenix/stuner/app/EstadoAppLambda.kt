/*
 * Packs many one-argument callbacks into one Function1 that picks its body by classId and reads
 * its state only from the two captured values and the call argument. The bodies cover several
 * jobs: resolving Compose typeface requests against font lists, a typeface cache or platform
 * families; placing layers and starting input sessions; attaching compositions to a lifecycle;
 * forwarding location fixes into a channel; drawing style icons, run charts and bar gauges; and
 * applying dialog choices to the ECU. Each branch casts capturedA, capturedB and the argument to
 * its own types, so whoever builds an instance must pair the classId with captures of exactly
 * those types. Any classId without its own branch falls into the final branch.
 */
package com.quadenix.stuner.app

import android.graphics.Typeface
import android.location.Location
import android.os.Looper
import android.os.SystemClock

import androidx.activity.`ComponentActivity$$ExternalSyntheticLambda10`
import androidx.collection.LruCache
import androidx.collection.MutableScatterMap
import androidx.collection.internal.Lock
import androidx.compose.foundation.text.input.internal.LegacyTextInputMethodRequest
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlockGraphicsLayerModifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.graphics.SimpleGraphicsLayerModifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.platform.AndroidPlatformTextInputSession
import androidx.compose.ui.platform.ComposeViewContext
import androidx.compose.ui.platform.InputMethodSession
import androidx.compose.ui.platform.WeakCache
import androidx.compose.ui.platform.WrappedComposition
import androidx.compose.ui.text.font.AndroidAssetFont
import androidx.compose.ui.text.font.AsyncFontListLoader
import androidx.compose.ui.text.font.AsyncTypefaceCache
import androidx.compose.ui.text.font.DefaultFontFamily
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.text.font.TypefaceRequest
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$lambda$5$0$$inlined$onDispose$1`
import androidx.compose.ui.window.PopupLayout
import androidx.compose.ui.window.PopupPositionProvider
import androidx.core.os.BundleKt
import androidx.lifecycle.Lifecycle

import com.quadenix.stuner.app.pantallas.MedidorGpsKt
import com.quadenix.stuner.app.pantallas.arquito
import com.quadenix.stuner.app.pantallas.fmt
import com.quadenix.stuner.app.tablero.Escala
import com.quadenix.stuner.app.tablero.EstiloMedidor
import com.quadenix.stuner.app.tablero.EstiloTacometro
import com.quadenix.stuner.app.tablero.MedidoresKt
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.`TemaKt$$ExternalSyntheticLambda4`
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.ecu.`SesionEcu$desconectar$2`
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.Constante
import com.quadenix.stuner.ini.ElementoDialogo
import com.quadenix.stuner.ini.ElementoDialogo.Selector
import com.quadenix.stuner.medidor.Fix
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.modulo.PasoAbrir
import com.quadenix.stuner.vehiculos.MapaGuardado

import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.math.`MathKt$$ExternalSyntheticBUOutline0`
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.time.`AbstractLongTimeSource$$ExternalSyntheticLambda0`

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelayKt
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.channels.ProducerCoroutine

/**
 * A closure whose behaviour is fixed by classId, with capturedA and capturedB holding what that
 * branch needs. A mismatched capture makes the branch's first cast throw ClassCastException when
 * invoked, not when the instance is built.
 */
class EstadoAppLambda(
    val classId: Int,
    val capturedA: Any?,
    val capturedB: Any?,
) : Function1<Any?, Any?> {

/**
 * Builds the classId 11 callback. The arguments swap places: the app goes into capturedA and the
 * dialog element into capturedB, which is the order branch 11 reads them in.
 */
constructor(dialogo: ElementoDialogo, app: EstadoApp) : this(11, app, dialogo)

/**
 * Returns whatever the chosen branch yields. Most branches return Unit. Branch 5 returns a
 * TypefaceResult or null, 3 an InputMethodSession, 7 a dispose handle, 10 a label String and 20 a
 * Double. Branches 15, 18 and 19 can return null early.
 */
override fun invoke(p0: Any?): Any? {
return when (classId) {
    // Resolves a TypefaceRequest. Font-list families are matched by weight and style and loaded
    // through the adapter's typeface cache. Any other family goes to the platform path further
    // down, which leaves the result null when the family type is unsupported.
    5 -> {
        val adapterCtx = capturedA as FontFamilyResolverImpl
        val typefaceRequest = capturedB as TypefaceRequest
        val onAsyncCompletion = p0 as Function1<TypefaceResult, Unit?>
        val fontListFontFamilyAdapter = adapterCtx.fontListFontFamilyTypefaceAdapter
        val platformLoader = adapterCtx.platformFontLoader
        val createDefault = adapterCtx.createDefaultTypeface
        val fontFamily = typefaceRequest.fontFamily
        var asyncResult: Any? = null
        // Only FontListFontFamily requests take this path. For every other family asyncResult
        // stays null, which routes the request into the platform branch below.
        if (fontFamily is FontListFontFamily) {
            var fonts = fontFamily.fonts
            val fontWeight = typefaceRequest.fontWeight
            val fontStyle = typefaceRequest.fontStyle
            // Exact weight and style first
            var matchingFonts = fonts.filter { (it as AndroidAssetFont).weight == fontWeight && it.style == fontStyle }
            // With no exact match, the candidates shrink to fonts of the requested style when any
            // exist. Otherwise fonts of every style stay in play, so a style mismatch is accepted
            // before giving up on the request.
            if (matchingFonts.isEmpty()) {
                val sameStyle = fonts.filter { (it as AndroidAssetFont).style == fontStyle }
                if (sameStyle.isNotEmpty()) {
                    fonts = sameStyle
                }
                // Each of the three scans below keeps the nearest lighter and the nearest heavier
                // weight it has seen. An exact weight sets both and stops the scan. The branches
                // differ only in which of the two they prefer.
                val weight = fontWeight.weight
                if (fontWeight < FontWeight.W400) {
                    // Light request: closest lighter weight, else closest heavier
                    var lighter: FontWeight? = null
                    var heavier: FontWeight? = null
                    for (font in fonts) {
                        val candidate = (font as AndroidAssetFont).weight
                        val candidateWeight = candidate.weight
                        if (candidateWeight < weight) {
                            if (lighter == null || candidateWeight > lighter.weight) {
                                lighter = candidate
                            }
                        } else if (candidateWeight <= weight) {
                            lighter = candidate
                            heavier = candidate
                            break
                        } else if (heavier == null || candidateWeight < heavier.weight) {
                            heavier = candidate
                        }
                    }
                    // Light requests prefer the lighter side. Example: W300 against fonts of W200
                    // and W500 picks W200, and falls back to W500 only when nothing lighter
                    // exists.
                    val chosen = lighter ?: heavier
                    matchingFonts = fonts.filter { (it as AndroidAssetFont).weight == chosen }
                } else if (fontWeight > FontWeight.W500) {
                    // Bold request: closest heavier weight, else closest lighter
                    var lighter: FontWeight? = null
                    var heavier: FontWeight? = null
                    for (font in fonts) {
                        val candidate = (font as AndroidAssetFont).weight
                        val candidateWeight = candidate.weight
                        if (candidateWeight < weight) {
                            if (lighter == null || candidateWeight > lighter.weight) {
                                lighter = candidate
                            }
                        } else if (candidateWeight <= weight) {
                            lighter = candidate
                            heavier = candidate
                            break
                        } else if (heavier == null || candidateWeight < heavier.weight) {
                            heavier = candidate
                        }
                    }
                    val chosen = heavier ?: lighter
                    matchingFonts = fonts.filter { (it as AndroidAssetFont).weight == chosen }
                } else {
                    // W400..W500: look up to W500 first, then above it
                    var lighter: FontWeight? = null
                    var heavier: FontWeight? = null
                    for (font in fonts) {
                        val candidate = (font as AndroidAssetFont).weight
                        // Only fonts at or below W500 take part in this first pass. Example: W400
                        // against W300, W500 and W600 sees W300 and W500 and picks W500.
                        if (candidate.weight <= FontWeight.W500.weight) {
                            val candidateWeight = candidate.weight
                            if (candidateWeight < weight) {
                                if (lighter == null || candidateWeight > lighter.weight) {
                                    lighter = candidate
                                }
                            } else if (candidateWeight <= weight) {
                                lighter = candidate
                                heavier = candidate
                                break
                            } else if (heavier == null || candidateWeight < heavier.weight) {
                                heavier = candidate
                            }
                        }
                    }
                    val chosen = heavier ?: lighter
                    matchingFonts = fonts.filter { (it as AndroidAssetFont).weight == chosen }
                    // Empty only when no font weighs W500 or less, because chosen is then null and
                    // the filter matches nothing. The second pass then searches from W500 upward.
                    if (matchingFonts.isEmpty()) {
                        var lighterAbove: FontWeight? = null
                        var heavierAbove: FontWeight? = null
                        for (font in fonts) {
                            val candidate = (font as AndroidAssetFont).weight
                            if (candidate.weight >= FontWeight.W500.weight) {
                                val candidateWeight = candidate.weight
                                if (candidateWeight < weight) {
                                    if (lighterAbove == null || candidateWeight > lighterAbove.weight) {
                                        lighterAbove = candidate
                                    }
                                } else if (candidateWeight <= weight) {
                                    lighterAbove = candidate
                                    heavierAbove = candidate
                                    break
                                } else if (heavierAbove == null || candidateWeight < heavierAbove.weight) {
                                    heavierAbove = candidate
                                }
                            }
                        }
                        val chosenAbove = heavierAbove ?: lighterAbove
                        matchingFonts = fonts.filter { (it as AndroidAssetFont).weight == chosenAbove }
                    }
                }
            }
            val asyncTypefaceCache = fontListFontFamilyAdapter.asyncTypefaceCache
            // Only the first matching font is loaded. The other fonts of the same weight and style
            // are ignored.
            val resolved: Pair<List<Any?>?, Any?> = if (matchingFonts.size > 0) {
                val font = matchingFonts[0] as AndroidAssetFont
                var typeface: Any? = null
                var cached = false
                // The lookup runs under the cache's lock. It checks the LRU of loaded typefaces
                // first and then the map that also keeps null results. A hit counts as cached even
                // when its result is null, so a font that failed to load is not loaded again.
                synchronized(asyncTypefaceCache.mGlyphChecker as Lock) {
                    val key = AsyncTypefaceCache.Key(font)
                    val entry = (asyncTypefaceCache.mSpanFactory as LruCache<Any, Any>)[key] as AsyncTypefaceCache.AsyncTypefaceResult?
                        ?: (asyncTypefaceCache.mMetadataRepo as MutableScatterMap<Any, Any>)[key] as AsyncTypefaceCache.AsyncTypefaceResult?
                    if (entry != null) {
                        typeface = entry.result
                        cached = true
                    }
                }
                if (!cached) {
                    typeface = try {
                        val context = platformLoader.context
                        // The font is loaded at most once. didInitWithContext marks that loading
                        // was tried with the platform context, and a typeface already set is kept.
                        if (!font.didInitWithContext && font.typeface == null) {
                            font.typeface = font.`doLoad$ui_text`(context)
                        }
                        font.didInitWithContext = true
                        font.typeface
                    } catch (e: Exception) {
                        createDefault.invoke(typefaceRequest)
                    }
                    val key = AsyncTypefaceCache.Key(font)
                    synchronized(asyncTypefaceCache.mGlyphChecker as Lock) {
                        // A null typeface goes into the map of permanent entries, so it stays and
                        // blocks retries. A non-null one goes into the LRU, where it can later be
                        // evicted and reloaded.
                        if (typeface == null) {
                            (asyncTypefaceCache.mMetadataRepo as MutableScatterMap<Any, Any>)[key] =
                                AsyncTypefaceCache.AsyncTypefaceResult(null)
                        } else {
                            (asyncTypefaceCache.mSpanFactory as LruCache<Any, Any>)
                                .put(key, AsyncTypefaceCache.AsyncTypefaceResult(typeface))
                        }
                    }
                }
                // The synthesis call receives the request's fontSynthesis, the typeface, or the
                // request default when the typeface is null, the chosen font, and the requested
                // weight and style.
                Pair(
                    null,
                    BundleKt.synthesizeTypeface_FxwP2eA(
                        typefaceRequest.fontSynthesis,
                        typeface ?: createDefault.invoke(typefaceRequest),
                        font,
                        typefaceRequest.fontWeight,
                        typefaceRequest.fontStyle
                    )
                )
            } else {
                // No font survived the matching, so the request's default typeface is used.
                Pair(null, createDefault.invoke(typefaceRequest))
            }
            val first = resolved.first
            val second = resolved.second
            // Immutable results are marked cacheable. The other arm launches an
            // AsyncFontListLoader in the adapter's load scope and returns an Async result that
            // reports back through onAsyncCompletion.
            asyncResult = if (first == null) {
                TypefaceResult.Immutable(second, true)
            } else {
                val loader = AsyncFontListLoader(
                    first,
                    second,
                    typefaceRequest,
                    fontListFontFamilyAdapter.asyncTypefaceCache,
                    onAsyncCompletion,
                    platformLoader
                )
                DelayKt.`launch$default`(
                    fontListFontFamilyAdapter.asyncLoadScope,
                    null,
                    `SesionEcu$desconectar$2`(loader, null, 9),
                    1
                )
                TypefaceResult.Async(loader)
            }
        }
        if (asyncResult == null) {
            val block = adapterCtx.platformFamilyTypefaceAdapter.block as Lock
            val requestFamily = typefaceRequest.fontFamily
            val fontStyle = typefaceRequest.fontStyle
            val fontWeight = typefaceRequest.fontWeight
            val immutable: TypefaceResult.Immutable? =
                if (requestFamily == null || requestFamily is DefaultFontFamily) {
                    // When block's `$r8$classId` is 8, the Api28 creator receives the weight and
                    // style directly. Every other value goes through the style-based creator.
                    val typeface = when (block.`$r8$classId`) {
                        8 -> Lock.createAndroidTypefaceApi28_RetOiIg(null, fontWeight, fontStyle)
                        else -> Lock.createAndroidTypefaceUsingTypefaceStyle_RetOiIg(null, fontWeight, fontStyle)
                    }
                    TypefaceResult.Immutable(typeface, true)
                } else if (requestFamily !is GenericFontFamily) {
                    null
                } else {
                    val typeface = when (block.`$r8$classId`) {
                        8 -> Lock.createAndroidTypefaceApi28_RetOiIg("sans-serif", fontWeight, fontStyle)
                        else -> {
                            // The weight is bucketed by hundreds. Example: W300 gives 3, so
                            // "sans-serif-light". W450 gives 4 and W600 gives 6, so both get plain
                            // "sans-serif". W1000 gives 10, so "sans-serif-black".
                            val familyName = when (fontWeight.weight / 100) {
                                0, 1 -> "sans-serif-thin"
                                2, 3 -> "sans-serif-light"
                                5 -> "sans-serif-medium"
                                8, 9, 10 -> "sans-serif-black"
                                else -> "sans-serif"
                            }
                            // A named family that falls back to the default typeface counts as missing
                            val named = if (familyName.isEmpty()) {
                                null
                            } else {
                                Lock.createAndroidTypefaceUsingTypefaceStyle_RetOiIg(familyName, fontWeight, fontStyle)
                                    .takeUnless {
                                        it == Typeface.create(
                                            Typeface.DEFAULT,
                                            RectKt.getAndroidTypefaceStyle_FO1MlWM(fontWeight, fontStyle)
                                        ) || it == Lock.createAndroidTypefaceUsingTypefaceStyle_RetOiIg(null, fontWeight, fontStyle)
                                    }
                            }
                            // When the bucket's named family is rejected as the default typeface,
                            // plain "sans-serif" with the same weight and style is used.
                            named ?: Lock.createAndroidTypefaceUsingTypefaceStyle_RetOiIg("sans-serif", fontWeight, fontStyle)
                        }
                    }
                    TypefaceResult.Immutable(typeface, true)
                }
            // No typeface came from either path. The message is handed on and this branch's result
            // stays null.
            asyncResult = immutable ?: run {
                `MathKt$$ExternalSyntheticBUOutline0`.`m$1`("Could not load font")
                null
            }
        }

        asyncResult
    }
    // Logs each step of the opening sequence into the captured list and sets it as the app's
    // current step.
    0 -> {
        val app = capturedA as EstadoApp
        val pasos = capturedB as ArrayList<Any?>
        val paso = p0 as PasoAbrir
        // Each entry pairs the step name, lowercased with Locale.ROOT so it is the same under
        // every device locale, with the elapsedRealtime timestamp. The clock is monotonic, so the
        // time between entries stays valid even if the wall clock changes.
        pasos.add(paso.name.lowercase(Locale.ROOT) to SystemClock.elapsedRealtime())
        app.pasoAbriendo = paso.texto
        Unit
    }
    // Places the measured child at the origin with the modifier's layer block. Branch 2 does the
    // same for the simple layer modifier.
    1 -> {
        val placeable = capturedA as Placeable
        val graphicsLayer = capturedB as BlockGraphicsLayerModifier
        val scope = p0 as PlacementScope
        with(scope) {
            placeable.placeWithLayer(0, 0, layerBlock = graphicsLayer.layerBlock)
        }
        Unit
    }
    2 -> {
        val placeable = capturedA as Placeable
        val graphicsLayer = capturedB as SimpleGraphicsLayerModifier
        val scope = p0 as PlacementScope
        with(scope) {
            placeable.placeWithLayer(0, 0, layerBlock = graphicsLayer.layerBlock)
        }
        Unit
    }
    // Wraps the legacy text input request in an InputMethodSession whose callback holds the
    // platform session. The coroutine scope argument is cast but not otherwise used.
    3 -> {
        val request = capturedA as LegacyTextInputMethodRequest
        val session = capturedB as AndroidPlatformTextInputSession
        val coroutineScope = p0 as CoroutineScope
        InputMethodSession(
            request,
            `AbstractLongTimeSource$$ExternalSyntheticLambda0`(1, session)
        )
    }
    // Sets content on a wrapped composition. A disposed composition is left untouched. On the
    // first call the composition registers as a lifecycle observer. On later calls the content is
    // set only once the lifecycle has reached CREATED or beyond.
    4 -> {
        val composition = capturedA as WrappedComposition
        val content = capturedB as ComposableLambdaImpl
        val owner = p0 as ComposeViewContext
        if (!composition.disposed) {
            val lifecycle = owner.`getLifecycleOwner$ui`().lifecycle
            val view = owner.view
            // Recorded on every call that is not disposed, including calls that only register the
            // observer.
            composition.lastContent = content
            if (composition.addedToLifecycle == null) {
                // Lifecycle observers are added on the view handler's looper. From any other
                // thread, the registration is posted there instead of being done inline.
                if (Looper.myLooper() != view.handler.looper) {
                    view.post(`ComponentActivity$$ExternalSyntheticLambda10`(2, composition, lifecycle))
                } else {
                    composition.addedToLifecycle = lifecycle
                    lifecycle.addObserver(composition)
                }
            } else if (lifecycle.currentState >= Lifecycle.State.CREATED) {
                composition.original.setContent(
                    ComposableLambdaImpl(
                        -1723985096,
                        true,
                        `TemaKt$$ExternalSyntheticLambda4`(
                            composition,
                            owner,
                            content,
                            5
                        )
                    )
                )
            }
        }
        Unit
    }
    // Stores a resolved typeface result under its request while holding the cache's lock.
    6 -> {
        val cacheRef = capturedA as WeakCache<*>
        val preCacheKey = capturedB as TypefaceRequest
        val t = p0 as TypefaceResult
        synchronized(cacheRef.values as Lock) {
            val referenceQueue = cacheRef.referenceQueue as LruCache<Any, Any>
            // Cacheable results replace the entry for the request. Non-cacheable ones remove any
            // existing entry, so the next lookup for this request resolves again.
            if (t.cacheable) {
                referenceQueue.put(preCacheKey, t)
            } else {
                referenceQueue.remove(preCacheKey)
            }
        }
        Unit
    }
    // Applies the new position provider and recomputes the popup position at once instead of
    // waiting for the next layout. It then returns the handle the disposable effect needs.
    7 -> {
        val popupLayout = capturedA as PopupLayout
        val popupPositionProvider = capturedB as PopupPositionProvider
        val effectScope = p0 as DisposableEffectScope
        popupLayout.setPositionProvider(popupPositionProvider)
        popupLayout.updatePosition()
        `AndroidPopup_androidKt$Popup$lambda$5$0$$inlined$onDispose$1`()
    }
    // Turns each platform location update into a Fix and offers it to the producer channel.
    8 -> {
        val this_channelFlow = capturedA as ProducerCoroutine<Fix>
        val avisoUnavailable = capturedB as Ref.ObjectRef<*>
        val loc = p0 as Location
        // Converts the nanosecond boot-time stamp to milliseconds with truncating division.
        // Example: 12_345_678_901 ns becomes 12_345 ms.
        val tMs = loc.elapsedRealtimeNanos / 1_000_000L
        // trySend never suspends the location callback. When the channel cannot take the value,
        // this Fix is not delivered. Speed and accuracy are null when the Location lacks them, and
        // the last field is read from the captured ref on every update.
        this_channelFlow.trySend(
            Fix(
                tMs,
                loc.latitude,
                loc.longitude,
                if (loc.hasSpeed()) loc.speed.toDouble() else null,
                if (loc.hasAccuracy()) loc.accuracy.toDouble() else null,
                avisoUnavailable.element as Int?,
            ),
        )
        Unit
    }
    // Moves the banner by the offset and fades it as it slides.
    9 -> {
        val desplazamiento = capturedA as ParcelableSnapshotMutableFloatState
        val cartelAlto = capturedB as ParcelableSnapshotMutableIntState
        val layerScope = p0 as ReusableGraphicsLayerScope
        layerScope.translationY = desplazamiento.floatValue
        // Example with a height of 100: an offset of -40 gives -40·1.5/100 + 1 = 0.4. An offset of
        // -67 falls below 0 and is clamped to 0, and an offset of 0 gives 1. A height of 0 skips
        // the division and keeps the banner fully opaque.
        layerScope.alpha = if (cartelAlto.intValue > 0) {
            (desplazamiento.floatValue * 1.5f / cartelAlto.intValue + 1f).coerceIn(0f, 1f)
        } else {
            1f
        }
        Unit
    }
    // Builds a label from a voltage and a temperature table, converting to Fahrenheit when the
    // unit asks for it.
    10 -> {
        val tabla = capturedA as List<Double?>
        val unidad = capturedB as String
        val voltios = p0 as Double
        // 32 table points spread over 0..5 V
        val idx = (voltios / 5.0 * 31.0).roundToInt().coerceIn(0, 31)
        val grados = tabla[idx]
        val valor = grados?.let { celsius ->
            if (unidad == "°F") celsius * 1.8 + 32.0 else celsius
        }
        "$voltios V = ${fmt(valor, 0)} $unidad"
    }
    // Applies every assignment of the selected option of a Selector, each written with the app's
    // cambiar call using 0 as its second argument. An index outside the options throws.
    11 -> {
        val it = capturedB as ElementoDialogo
        val app = capturedA as EstadoApp
        val i = p0 as Int
        (it as Selector).opciones[i].asignaciones.forEach { (nombre, valor) ->
            app.cambiar(nombre, 0, valor.toDouble())
        }
        Unit
    }
    // Writes the chosen index as the numeric value of a Bits constant.
    12 -> {
        val app = capturedA as EstadoApp
        val it = capturedB as Constante
        val i = p0 as Int
        app.cambiar((it as Bits).nombre, 0, i.toDouble())
        Unit
    }
    // Sets the session's target rate from the list element at the chosen index. The element must
    // be a Number.
    13 -> {
        val app = capturedA as EstadoApp
        val it = capturedB as List<*>
        val i = p0 as Int
        app.sesion.objetivoHz = (it[i] as Number).toInt()
        Unit
    }
    // The scale is cleared only when the mode really changes. Choosing the current mode again
    // keeps it.
    14 -> {
        val modoPx = capturedA as ParcelableSnapshotMutableIntState
        val escala = capturedB as MutableState<Escala?>
        val m = p0 as Int
        if (m != modoPx.intValue) {
            modoPx.intValue = m
            escala.value = null
        }
        Unit
    }
    // Draws a run chart: a bottom baseline, then the RPM line, then the speed line over it. Runs
    // with fewer than two points draw nothing.
    15 -> {
        val pasada = capturedA as Pasada
        val colores = capturedB as Colores
        val scope = p0 as DrawScope
        val puntos = pasada.puntos
        if (puntos.size >= 2) {
            // The run length is kept at 0.1 or more, so a run whose last point has t = 0 still
            // gives a positive span.
            val segundos = max(puntos.last().t, 0.1)
            val iterator = puntos.iterator()
            if (!iterator.hasNext()) {
                `MathKt$$ExternalSyntheticBUOutline0`.m()
                return null
            }
            var maximum = iterator.next().kmh
            while (iterator.hasNext()) {
                maximum = max(maximum, iterator.next().kmh)
            }
            // Example: a top speed of 120 gives a ceiling of 129.6, while a top speed of 5 gives
            // the 10 minimum.
            val techo = max(maximum * 1.08, 10.0)
            // Points without RPM are skipped. With no RPM at all the ceiling is 1.08.
            val techoRpm = (puntos.mapNotNull { it.rpm }.maxOrNull() ?: 1.0) * 1.08
            scope.drawLine(
                colores.linea,
                start = Offset(0f, scope.size.height),
                end = Offset(scope.size.width, scope.size.height),
                strokeWidth = 1f,
            )
            MedidorGpsKt.`GraficaPasada$lambda$0$1$0$linea`(
                pasada, segundos, scope, `AppKt$$ExternalSyntheticLambda5`(25), techoRpm,
                Color(0xFFFFA51F), with(scope) { 1.8.dp.toPx() }
            )
            MedidorGpsKt.`GraficaPasada$lambda$0$1$0$linea`(
                pasada, segundos, scope, `AppKt$$ExternalSyntheticLambda5`(26), techo,
                Marca.azul, with(scope) { 2.4.dp.toPx() }
            )
        }
        Unit
    }
    // Shows the outcome of loading a saved map. A block shows its reason and an error its message.
    // SinCambio says the ECU already held the map. Any other result reports success, and adds a
    // key-cycle hint when a restart is pending.
    16 -> {
        val app = capturedA as EstadoApp
        val nombre = (capturedB as MapaGuardado).nombre
        val r = p0 as ResultadoCambio
        when (r) {
            is ResultadoCambio.Bloqueado -> app.avisar(r.bloqueo.motivo, null)
            is ResultadoCambio.Error -> app.avisar(r.mensaje, null)
            ResultadoCambio.SinCambio ->
                app.avisar("La ECU ya tenía «$nombre»: queda como el activo", null)
            else -> app.avisar(
                "«$nombre» cargado y quemado" +
                    if (app.sesion.reinicioPendiente.value) ". Ahora apaga y enciende la llave." else "",
                null,
            )
        }
        Unit
    }
    // Turns the pointer's x position into a fraction of the width. Example: on a width of 400, x =
    // 100 gives 0.25, and x = -20 clamps to 0.
    17 -> {
        val pointerScope = capturedA as PointerInputScope
        val x = capturedB as ParcelableSnapshotMutableFloatState
        val offset = p0 as Offset
        val recorrido = (offset.x / pointerScope.size.width).coerceIn(0f, 1f)
        x.floatValue = recorrido
        Unit
    }
    // Draws the preview icon for a tachometer style, picked by the style's ordinal. An ordinal
    // without a branch returns null.
    18 -> {
        val modoFun = capturedA as EstiloTacometro
        val linea = (capturedB as Colores).linea
        val scope = p0 as DrawScope
        when (modoFun.ordinal) {
            0 -> scope.arquito(Marca.azul, 7f)
            1 -> {
                scope.arquito(linea, 3f)
                scope.drawLine(
                    Color.White,
                    Offset(scope.size.width / 2f, scope.size.height * 0.75f),
                    Offset(scope.size.width * 0.72f, scope.size.height * 0.25f),
                    strokeWidth = 3f,
                    cap = StrokeCap.Round,
                )
            }
            2 -> repeat(9) { i ->
                // The first seven segments go green, amber, red; the rest use the line color
                val color = if (i < 7) {
                    listOf(Color(0xFF27CC72), Color(0xFFFFB020), Color(0xFFFF3B40))[
                        if (i < Math.rint(3.6)) 0 else if (i < Math.floor(6.66)) 1 else 2
                    ]
                } else {
                    linea
                }
                // Each segment starts at width·i/9 + 1 and is 3 px narrower than a ninth of the
                // width, which leaves small gaps between neighbours.
                scope.drawRect(
                    color,
                    Offset(scope.size.width * i / 9f + 1f, 2f),
                    Size(scope.size.width / 9f - 3f, 7f),
                )
            }
            else -> {
                `MathKt$$ExternalSyntheticBUOutline0`.`m$2`()
                return null
            }
        }
        Unit
    }
    // Draws the preview icon for a meter style by ordinal. An ordinal without a branch returns
    // null.
    19 -> {
        val style = capturedA as EstiloMedidor
        val colores = capturedB as Colores
        val scope = p0 as DrawScope
        when (style.ordinal) {
            0 -> scope.arquito(Marca.azul, 6f)
            1 -> {
                scope.arquito(colores.linea, 3f)
                scope.drawLine(
                    Color.White,
                    Offset(scope.size.width / 2f, scope.size.height * 0.75f),
                    Offset(scope.size.width * 0.75f, scope.size.height * 0.3f),
                    strokeWidth = 3f,
                    cap = StrokeCap.Round,
                )
            }
            // Draws a full-width track inset 2 px on each side, then paints a fill covering 62 %
            // of the width over it.
            2 -> {
                scope.drawRect(
                    colores.linea,
                    Offset(2f, scope.size.height * 0.4f),
                    Size(scope.size.width - 4f, 9f),
                )
                scope.drawRect(
                    Color(0xFF27CC72),
                    Offset(2f, scope.size.height * 0.4f),
                    Size(scope.size.width * 0.62f, 9f),
                )
            }
            3 -> scope.drawRect(
                Color.White,
                Offset(scope.size.width * 0.3f, scope.size.height * 0.2f),
                Size(scope.size.width * 0.4f, scope.size.height * 0.6f),
                style = Stroke(3f),
            )
            // Seven heights give six segments, each spanning a sixth of the width.
            4 -> {
                val alturas = listOf(0.9f, 0.7f, 0.78f, 0.4f, 0.48f, 0.15f, 0.25f)
                for (i in 0 until alturas.size - 1) {
                    scope.drawLine(
                        Color(0xFFFFA51F),
                        Offset(scope.size.width * i / 6f, alturas[i] * scope.size.height),
                        Offset(scope.size.width * (i + 1) / 6f, alturas[i + 1] * scope.size.height),
                        strokeWidth = 3f,
                    )
                }
            }
            else -> {
                `MathKt$$ExternalSyntheticBUOutline0`.`m$2`()
                return null
            }
        }
        Unit
    }
    // Converts an entered value to the form the ECU stores for this constant. If the conversion
    // throws, the value is returned unchanged.
    20 -> {
        val constante = capturedA as Constante
        val ecu = capturedB as ContextoEcu
        val v = p0 as Double
        val guardado = runCatching {
            Ejes.comoLaGuarda(constante, ecu, v)
        }.getOrDefault(v)
        guardado
    }
    // Draws a bar gauge in zones, with a marker at the current value.
    21 -> {
        val escala = capturedA as Escala
        val valor = capturedB as Double?
        val scope = p0 as DrawScope
        // The warning limit defaults to the maximum, and the danger limit uses peligro when set,
        // otherwise the maximum. A scale whose minimum exceeds its maximum makes coerceIn throw.
        val techoBarra = escala.aviso ?: escala.maximo
        val tope = escala.peligro?.toDouble() ?: escala.maximo
        // The bar starts from zero when zero lies in the range, otherwise from the nearest bound.
        // Example: min -40 and max 150 give 0, while min 10 gives 10.
        val base = 0.0.coerceIn(escala.minimo, escala.maximo)
        fun x(v: Double) = MedidoresKt.`barraDe$lambda$0$x`(v, scope, escala)
        scope.drawRect(
            MedidoresKt.COLOR_VACIO,
            topLeft = Offset(0f, 0f),
            size = Size(x(base), scope.size.height),
        )
        scope.drawRect(
            Marca.azul,
            topLeft = Offset(x(base), 0f),
            size = Size(x(min(techoBarra, tope)) - x(base), scope.size.height),
        )
        // The amber and red widths are clamped to 0, so a warning limit past the danger limit, or
        // a danger limit past the bar's right edge, draws nothing instead of a negative rectangle.
        scope.drawRect(
            Marca.ambar,
            topLeft = Offset(x(techoBarra), 0f),
            size = Size(max(0f, x(tope) - x(techoBarra)), scope.size.height),
        )
        scope.drawRect(
            Marca.rojo,
            topLeft = Offset(x(tope), 0f),
            size = Size(max(0f, scope.size.width - x(tope)), scope.size.height),
        )
        // A null or NaN value draws no marker. Otherwise the marker is 3 dp wide and extends 5 dp
        // above and below the bar.
        if (valor != null && !valor.isNaN()) {
            val xi = x(valor)
            with(scope) {
                drawRect(
                    Color.White,
                    topLeft = Offset(xi - 1.5.dp.toPx(), -5.dp.toPx()),
                    size = Size(3.dp.toPx(), 10.dp.toPx() + size.height),
                )
            }
        }
        Unit
    }
    else -> {
        val scope = capturedA as HandlerContext
        val delayed = capturedB as `ComponentActivity$$ExternalSyntheticLambda10`
        val cause = p0 as Throwable
        scope.handler.removeCallbacks(delayed)
        Unit
    }
}
}
}
