/*
 * Bundles a dozen Compose pieces behind one three-argument function object. classId picks the
 * branch on every invoke, and firstCapture and secondCapture carry the values that branch needs.
 * p1, p2 and p3 hold a branch-specific value, the composer and the change flags. Most branches are
 * composable bodies: they read a bitmask in p3 to decide between running and skipping, keep
 * callbacks and objects in the composer's remembered slots, and emit layout nodes by hand in a
 * start, create-or-reuse, set, end order. Branch 2 is a plain calculation that picks a pager snap
 * bound, and branch 4 puts a resolved typeface on a span of text. Optional pieces open a replace
 * group even when absent, so the group structure stays the same between compositions.
 */
package com.quadenix.stuner.app.pantallas

import android.graphics.Typeface
import android.text.Spannable
import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda1`
import androidx.compose.foundation.text.selection.SelectionMagnifierKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotStateKt__DerivedStateKt
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.RulerKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.`ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`
import androidx.compose.ui.text.AndroidParagraphIntrinsics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.android.style.TypefaceSpan
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.os.BundleKt
import androidx.emoji2.text.EmojiProcessor
import com.quadenix.stuner.app.`AppKt$$ExternalSyntheticLambda6`
import com.quadenix.stuner.app.AyudaFuncion
import com.quadenix.stuner.app.AyudaPantalla
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.`EstadoApp$conectar$1`
import com.quadenix.stuner.app.`TextosIniEsKt$$ExternalSyntheticOutline0`
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.app.tema.TemaKt
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.ecu.`SesionEcu$$ExternalSyntheticLambda6`
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.tablero.ListaTestigos
import kotlin.math.MathKt

// Varios lambdas agrupados en una sola clase; classId elige cuál se ejecuta.
class AyudaLambda6 : (Any?, Any?, Any?) -> Any? {
    /**
     * Chooses the branch of invoke. Values 0 to 11 have their own branches, and any other value
     * falls into the final else, which builds the testigos header.
     */
    val classId: Int
    /**
     * Holds the EstadoApp in every branch that uses one. In other branches it holds the second
     * captured value, such as the ContextMenuColors, the LayoutDirection or the magnifier
     * function.
     */
    val secondCapture: Any?
    val firstCapture: Any?

    // Con este constructor el estado de la app queda como segunda captura.
    constructor(classId: Int, app: EstadoApp, value: Any?) {
        // Overload resolution picks this constructor whenever the second argument is statically an
        // EstadoApp. A call such as (0, app, pantalla) therefore stores pantalla as firstCapture
        // and app as secondCapture, which is the order the branches cast them in.
        this.classId = classId
        this.secondCapture = app
        this.firstCapture = value
    }

    /**
     * Stores the captures in argument order, with no swap. The caller must pass them in the order
     * the chosen branch casts them, or invoke throws ClassCastException.
     */
    constructor(classId: Int, firstCapture: Any?, secondCapture: Any?) {
        this.classId = classId
        this.firstCapture = firstCapture
        this.secondCapture = secondCapture
    }

    /**
     * Dispatches on classId and casts the captures and arguments to the types that branch expects.
     * For composable branches p2 is the composer and p3 the change bitmask, and p1 is either
     * unused or the scope or value being passed in. A mismatch between classId and the stored
     * types fails at the cast, not earlier.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // These node setters and the constructor are shared by every branch that emits a layout
        // node by hand. Each such node runs startReusableNode, then createNode or useNode, then
        // the set calls, and is later closed by end(true).
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setResolvedLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        val companion = Modifier
        // rememberedValue returns this marker on the first composition of a slot. Every remember
        // block below compares against it with === to decide whether to build and store a new
        // value.
        val empty = Composer.Companion.Empty
        when (classId) {
            0 -> {
                val pantalla = firstCapture as AyudaPantalla?
                val app = secondCapture as EstadoApp
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // Bits 0 and 4 of changed decide the skip. With changed = 0x10 the masked value is
                // 16, so the first argument is false and the body may be skipped if nothing else
                // forces it. With changed = 0 or 1 the body always runs.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // A non-null pantalla opens group 1913776986. A null one opens the empty group
                    // -801801135, so switching between the two states swaps one group for another
                    // instead of shifting the slots.
                    if (pantalla != null) {
                        composer.startReplaceGroup(1913776986)
                        // The panel is capped at 640 wide and at 720 tall, with the minimum height
                        // left at its default, and fills the available width inside that cap.
                        val panel = PiezasKt.panel_rAjV9yQ(
                            SizeKt.`heightIn_VpY3zN4$default`(
                                SizeKt.fillMaxWidth(SizeKt.`widthIn_VpY3zN4$default`(companion, 640.0f), 1.0f),
                                0.0f, 720.0f, 1
                            ),
                            0.0f,
                            composer
                        )
                        val interaction = MutableInteractionSourceImpl()
                        // The click handler is created only once and then kept in the slot, so the
                        // clickable modifier sees the same instance on every recomposition.
                        var noAction = composer.rememberedValue()
                        if (noAction === empty) {
                            noAction = `SesionEcu$$ExternalSyntheticLambda6`(9)
                            composer.updateRememberedValue(noAction)
                        }
                        val clickablePanel = ImageKt.`clickable_O2vRcR0$default`(panel, interaction, noAction as () -> Unit)
                        val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
                        val columnHash = composer.compositeKeyHashCode.hashCode()
                        val columnLocals = composer.currentCompositionLocalScope()
                        // The column node takes the clickable panel modifier, and the handle, the
                        // content and the button box below become its children in that order.
                        val columnModifier = AbsoluteAlignment.materializeModifier(composer, clickablePanel)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeConstructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, columnLocals, setResolvedLocals)
                        Updater.set_impl(composer, columnHash, setCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        val setModifier = ComposeUiNode.Companion.SetModifier
                        Updater.set_impl(composer, columnModifier, setModifier)
                        // Asa superior del panel
                        val handleBox = OffsetKt.`padding_qDBjuR0$default`(
                            SizeKt.fillMaxWidth(companion, 1.0f),
                            0.0f, 8.0f, 0.0f, 0.0f, 13
                        )
                        val handlePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.Center, false)
                        val handleHash = composer.compositeKeyHashCode.hashCode()
                        val handleLocals = composer.currentCompositionLocalScope()
                        val handleModifier = AbsoluteAlignment.materializeModifier(composer, handleBox)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeConstructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, handlePolicy, setMeasurePolicy)
                        Updater.set_impl(composer, handleLocals, setResolvedLocals)
                        // Does the same work as the hash set and reconcile pair used for the outer
                        // column, written as one helper call.
                        `ObjectListKt$$ExternalSyntheticOutline0`.m(handleHash, composer, setCompositeKeyHash, composer)
                        Updater.set_impl(composer, handleModifier, setModifier)
                        val handleSize = SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(companion, 44.0f), 4.0f)
                        // Draws the 44 by 4 bar inside the centered box in the theme's linea
                        // color. The color is read from LocalColores at this point, so a theme
                        // change recomposes this call.
                        BoxKt.Box(
                            ImageKt.`background_bw27NRU$default`(
                                (composer.consume(TemaKt.LocalColores) as Colores).linea,
                                handleSize
                            ),
                            composer,
                            0
                        )
                        // Closes the handle box node opened just above and returns to the column
                        // as the parent.
                        composer.end(true)
                        // Weight 1 gives the help content the column height left over after the
                        // handle and the button box. Its own vertical scroll keeps long text
                        // reachable while the button stays visible. The padding mask 8 leaves the
                        // bottom padding at its default.
                        ContenidoPantalla(
                            pantalla,
                            OffsetKt.`padding_qDBjuR0$default`(
                                ImageKt.`verticalScroll$default`(
                                    LayoutWeightElement(1.0f, false),
                                    ImageKt.rememberScrollState(composer),
                                    14
                                ),
                                20.0f, 12.0f, 20.0f, 0.0f, 8
                            ),
                            composer,
                            0
                        )
                        val buttonBox = OffsetKt.padding_qDBjuR0(companion, 20.0f, 12.0f, 20.0f, 20.0f)
                        val buttonPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                        val buttonHash = composer.compositeKeyHashCode.hashCode()
                        val buttonLocals = composer.currentCompositionLocalScope()
                        val buttonModifier = AbsoluteAlignment.materializeModifier(composer, buttonBox)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeConstructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, buttonPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, buttonLocals, setResolvedLocals)
                        `ObjectListKt$$ExternalSyntheticOutline0`.m(buttonHash, composer, setCompositeKeyHash, composer)
                        Updater.set_impl(composer, buttonModifier, setModifier)
                        // changedInstance is called before rememberedValue on purpose. The handler
                        // built from app with code 15 is rebuilt whenever a different EstadoApp
                        // instance arrives, so it never holds a stale app.
                        val appChanged = composer.changedInstance(app)
                        var onEntendido = composer.rememberedValue()
                        if (appChanged || onEntendido === empty) {
                            onEntendido = `ComunKt$$ExternalSyntheticLambda6`(app, 15)
                            composer.updateRememberedValue(onEntendido)
                        }
                        BotonEntendido(null, onEntendido as () -> Unit, composer, 0, 1)
                        // Closes the button box, the column and the group 1913776986 that were
                        // opened in this branch.
                        `TextosIniEsKt$$ExternalSyntheticOutline0`.m(composer, true, true, false)
                    } else {
                        composer.startReplaceGroup(-801801135)
                        composer.end(false)
                    }
                } else {
                    // When the flags allow skipping, the whole group is skipped and its existing
                    // nodes stay as they are.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                // content is run on every composition against the remembered scope. That scope
                // then draws the entries registered during the run with the given colors.
                val content = firstCapture as (Any?) -> Any?
                val colors = secondCapture as ContextMenuColors
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    var scopeValue = composer.rememberedValue()
                    if (scopeValue === empty) {
                        scopeValue = ContextMenuScope()
                        composer.updateRememberedValue(scopeValue)
                    }
                    val scope = scopeValue as ContextMenuScope
                    // The list is cleared first because the scope survives recompositions, so
                    // without the clear each recomposition would add the same entries again.
                    scope.composables.clear()
                    content.invoke(scope)
                    scope.`Content$foundation`(colors, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                // Elige el límite de página según la velocidad y el desplazamiento
                val state = firstCapture as DefaultPagerState
                val direction = secondCapture as LayoutDirection
                // velocity, lowerBound and upperBound arrive as p1, p2 and p3. The branch returns
                // one of the two bounds, or 0 in the fling case where neither direction applies.
                val velocity = p1 as Float
                val lowerBound = p2 as Float
                val upperBound = p3 as Float
                var scrollingForward = MathKt.isScrollingForward(state, velocity)
                // In a horizontal pager laid out right to left, positive movement goes the other
                // way on screen, so the forward flag is inverted. Vertical pagers and LTR layouts
                // keep the flag as it was computed.
                if (state.layoutInfo.orientation != Orientation.Vertical && direction != LayoutDirection.Ltr) {
                    scrollingForward = !scrollingForward
                }
                val pageSize = state.layoutInfo.pageSize
                val offsetInPages: Float
                // A page size of 0 would make the float division yield Infinity or NaN. Treating
                // the offset as 0 pages makes fraction 0, which sends the no-fling case to the
                // distance check instead.
                if (pageSize == 0) {
                    offsetInPages = 0.0f
                } else {
                    offsetInPages = MathKt.dragGestureDelta(state) / pageSize
                }
                // Keeps only the part of a page beyond whole pages, with its sign. For example 1.7
                // gives 0.7 and -0.3 stays -0.3.
                val fraction = offsetInPages - offsetInPages.toInt()
                val density = state.density
                // 0: sin lanzamiento, 1: velocidad positiva, 2: velocidad negativa
                var flingDirection = 0
                // The fling threshold is 400 dp per second in pixels. At density 2.5 that is 1000,
                // so a velocity of -1200 gives direction 2 and 800 gives 0. A NaN velocity fails
                // the < test, so it counts as a fling and, not being above zero, as direction 2.
                if (!(Math.abs(velocity) < density.toPx_0680j_4(400.0f))) {
                    flingDirection = if (velocity > 0.0f) 1 else 2
                }
                var target = 0.0f
                if (flingDirection == 0) {
                    // More than half a page dragged decides by direction alone. With fraction 0.7
                    // and forward scrolling the result is upperBound, and without forward
                    // scrolling it is lowerBound.
                    if (Math.abs(fraction) > 0.5f) {
                        target = if (!scrollingForward) lowerBound else upperBound
                    } else {
                        val distance = Math.abs(offsetInPages)
                        // The threshold is the smaller of 56 dp and half a page, as a fraction of
                        // the page. With a 1000 px page at density 2, min(112, 500) / 1000 =
                        // 0.112.
                        val threshold = Math.abs(
                            Math.min(
                                state.density.toPx_0680j_4(56.0f),
                                state.`getPageSize$foundation`() / 2.0f
                            ) / state.`getPageSize$foundation`()
                        )
                        val useLower = if (distance >= threshold) {
                            scrollingForward
                        } else {
                            // Below the threshold the bound nearer to zero wins. For example, with
                            // bounds -0.2 and 0.9 the result is lowerBound.
                            Math.abs(lowerBound) < Math.abs(upperBound)
                        }
                        target = if (useLower) lowerBound else upperBound
                    }
                } else if (flingDirection != 1) {
                    if (flingDirection == 2) {
                        target = lowerBound
                    }
                } else {
                    target = upperBound
                }
                return target
            }
            3 -> {
                // Anima la posición de la lupa hacia el objetivo
                val targetCalculation = firstCapture as () -> Any?
                val magnifier = secondCapture as (Any?) -> Any?
                val composer = p2 as GapComposer
                // The whole branch sits in one replace group that is closed before the modifier is
                // returned. The four remembered slots are always read in the same order.
                composer.startReplaceGroup(759876635)
                var derived = composer.rememberedValue()
                if (derived === empty) {
                    // The target calculation is wrapped once in derived state, so later reads of
                    // targetState recompute only when the state it reads changes.
                    derived = SnapshotStateKt__DerivedStateKt.derivedStateOf(targetCalculation)
                    composer.updateRememberedValue(derived)
                }
                val targetState = derived as State<*>
                var animatableValue = composer.rememberedValue()
                if (animatableValue === empty) {
                    val initial = targetState.value as Offset
                    // The Animatable starts at the target's value at first composition, not at
                    // zero, so the first frame shows no jump from the origin.
                    animatableValue = Animatable(
                        initial,
                        SelectionMagnifierKt.UnspecifiedSafeOffsetVectorConverter,
                        Offset(SelectionMagnifierKt.OffsetDisplacementThreshold)
                    )
                    composer.updateRememberedValue(animatableValue)
                }
                val animatable = animatableValue as Animatable<*, *>
                val animatableChanged = composer.changedInstance(animatable)
                var effect = composer.rememberedValue()
                if (animatableChanged || effect === empty) {
                    effect = `EstadoApp$conectar$1`(targetState, animatable, null, 12)
                    composer.updateRememberedValue(effect)
                }
                // Because the key is Unit, the effect starts once when this branch enters
                // composition. A new effect object stored after the animatable changes does not
                // restart it, since the key stays the same.
                Updater.LaunchedEffect(composer, Unit, effect as Function2<Any?, Any?, Any?>)
                val internalState = animatable.internalState
                val stateChanged = composer.changed(internalState)
                var position = composer.rememberedValue()
                if (stateChanged || position === empty) {
                    // This is rebuilt only when the animatable's internalState object differs. The
                    // magnifier receives a function rather than a value, so reading the position
                    // is deferred until that function is called.
                    position = `QuemarKt$$ExternalSyntheticLambda8`(internalState, 1)
                    composer.updateRememberedValue(position)
                }
                val modifier = magnifier.invoke(position as Function0<*>) as Modifier
                composer.end(false)
                return modifier
            }
            4 -> {
                // Aplica la tipografía resuelta al tramo del texto
                val spannable = firstCapture as Spannable
                val resolver = secondCapture as `AppKt$$ExternalSyntheticLambda6`
                val style = p1 as SpanStyle
                val start = p2 as Int
                val end = p3 as Int
                val fontFamily = style.fontFamily
                val fontWeight = style.fontWeight
                // Missing style fields fall back to defaults before resolution: weight becomes
                // Normal, style 0 and synthesis 65535.
                val weight = if (fontWeight == null) FontWeight.Normal else fontWeight
                val fontStyle = style.fontStyle
                val styleValue = if (fontStyle != null) fontStyle.value else 0
                val fontSynthesis = style.fontSynthesis
                val synthesisValue = if (fontSynthesis != null) fontSynthesis.value else 65535
                // The paragraph intrinsics come from the f$0 field of the captured resolver
                // object, and its font family resolver is cast to the implementation type to call
                // resolve directly.
                val intrinsics = resolver.`f$0` as AndroidParagraphIntrinsics
                val result = (intrinsics.fontFamilyResolver as FontFamilyResolverImpl)
                    .resolve_DPcqOEQ(fontFamily, weight, styleValue, synthesisValue)
                val typeface: Typeface
                // Only a result that is not Immutable is wrapped, together with the previous
                // resolvedTypefaces, in an EmojiProcessor that is then stored back on the
                // intrinsics. The typeface used is read from its mGlyphChecker field. An Immutable
                // result supplies its Typeface directly.
                if (result !is TypefaceResult.Immutable) {
                    val previous = intrinsics.resolvedTypefaces
                    val tracker = EmojiProcessor(result, previous)
                    intrinsics.resolvedTypefaces = tracker
                    typeface = tracker.mGlyphChecker as Typeface
                } else {
                    typeface = result.value as Typeface
                }
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text later inserted at start or end
                // does not take this typeface. start and end are the range passed in p2 and p3.
                spannable.setSpan(TypefaceSpan(0, typeface), start, end, 33)
                return Unit
            }
            5 -> {
                val avisos = firstCapture as List<*>
                val app = secondCapture as EstadoApp
                val scope = p1 as BoxWithConstraintsScopeImpl
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // Bits 1 and 2 at zero mean the caller did not say whether the scope changed. The
                // code then asks the composer and records 4 for changed or 2 for same, before the
                // skip check uses mask 0x13.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(scope)) 4 else 2)
                }
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    // Landscape means the available width is greater than the height. For example,
                    // 900 by 400 dp is landscape and gets a cap of 900 / 2 - 18 = 432 dp aligned
                    // top-end, while portrait is capped at 520 dp and centered at the top.
                    val landscape = Dp.compareTo_0680j_4(scope.getMaxWidth_D9Ej5fM(), scope.getMaxHeight_D9Ej5fM()) > 0
                    val maxAvisoWidth: Float
                    if (landscape) {
                        maxAvisoWidth = scope.getMaxWidth_D9Ej5fM() / 2.0f - 18.0f
                    } else {
                        maxAvisoWidth = 520.0f
                    }
                    val modifier = SizeKt.fillMaxWidth(
                        SizeKt.`widthIn_VpY3zN4$default`(
                            OffsetKt.`padding_qDBjuR0$default`(
                                scope.align(
                                    companion,
                                    if (landscape) Alignment.Companion.TopEnd else Alignment.Companion.TopCenter
                                ),
                                12.0f, 6.0f, 12.0f, 0.0f, 8
                            ),
                            maxAvisoWidth
                        ),
                        1.0f
                    )
                    val density = composer.consume(CompositionLocalsKt.LocalDensity) as Density
                    val widthPx = density.toPx_0680j_4(scope.getMaxWidth_D9Ej5fM())
                    val heightPx = density.toPx_0680j_4(scope.getMaxHeight_D9Ej5fM())
                    // Tamaño del contenedor empaquetado como ancho y alto en píxeles
                    val packedSize = (widthPx.toRawBits().toLong() shl 32) or
                        (heightPx.toRawBits().toLong() and 0xffffffffL)
                    // Only in portrait, when the width is at most 520 plus the 24 dp of side
                    // padding, that is 544 dp or less, is the aviso marked full width.
                    val fullWidth = !landscape &&
                        Dp.compareTo_0680j_4(scope.getMaxWidth_D9Ej5fM(), maxAvisoWidth + 24.0f) <= 0
                    Baja(
                        (avisos.first() as AvisoApp).id,
                        modifier,
                        Expect_jvmKt.rememberComposableLambda(
                            782587585,
                            `AvisosKt$$ExternalSyntheticLambda14`(app, avisos, fullWidth, packedSize),
                            composer
                        ),
                        composer,
                        384
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            6 -> {
                val destino = firstCapture as Rect?
                val app = secondCapture as EstadoApp
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    var originValue = composer.rememberedValue()
                    if (originValue === empty) {
                        // origin starts at Offset zero and is kept as snapshot state. Reading its
                        // value in the composition below subscribes this body, so any later write
                        // to it recomposes it.
                        originValue = Updater.`mutableStateOf$default`(Offset(0L))
                        composer.updateRememberedValue(originValue)
                    }
                    val origin = originValue as MutableState<*>
                    val fill = SizeKt.FillWholeMaxSize
                    var onPositioned = composer.rememberedValue()
                    if (onPositioned === empty) {
                        // The positioning callback is built once around the origin state and
                        // attached to a box that fills the whole available size.
                        onPositioned = `BasicTextKt$$ExternalSyntheticLambda1`(origin, 9)
                        composer.updateRememberedValue(onPositioned)
                    }
                    val modifier = RulerKt.onGloballyPositioned(fill, onPositioned as (Any?) -> Unit)
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val boxHash = composer.compositeKeyHashCode.hashCode()
                    val boxLocals = composer.currentCompositionLocalScope()
                    val boxModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, boxPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, boxLocals, setResolvedLocals)
                    Updater.set_impl(composer, boxHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, boxModifier, ComposeUiNode.Companion.SetModifier)
                    if (destino != null) {
                        composer.startReplaceGroup(160025862)
                        // Posición del globo relativa al contenedor
                        val x = Float.fromBits((destino.getCenter_F1C5BW0() shr 32).toInt()) -
                            Float.fromBits(((origin.value as Offset).packedValue shr 32).toInt())
                        val y = destino.bottom -
                            Float.fromBits(((origin.value as Offset).packedValue and 0xffffffffL).toInt())
                        // Globo is a child of the full-size box, so x and y are measured from that
                        // box's corner.
                        Globo(app, x, y, composer, 8)
                    } else {
                        composer.startReplaceGroup(665894010)
                    }
                    // Closes the replace group for the destino case, then closes the box node with
                    // end(true).
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            7 -> {
                val funcion = firstCapture as AyudaFuncion?
                val app = secondCapture as EstadoApp
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // A null funcion opens the empty group 799087443, keeping the group structure
                    // stable when the function help appears or goes away.
                    if (funcion != null) {
                        composer.startReplaceGroup(857042376)
                        // The panel has 24 padding on every side, then a cap of 520 wide, and
                        // fills the width inside that cap. 16 is passed as the panel's second
                        // argument.
                        val panel = PiezasKt.panel_rAjV9yQ(
                            SizeKt.fillMaxWidth(
                                SizeKt.`widthIn_VpY3zN4$default`(OffsetKt.padding_3ABfNKs(companion, 24.0f), 520.0f),
                                1.0f
                            ),
                            16.0f,
                            composer
                        )
                        val interaction = MutableInteractionSourceImpl()
                        // The click handler is built once with code 10 and reused, so the
                        // clickable modifier keeps the same handler across recompositions.
                        var noAction = composer.rememberedValue()
                        if (noAction === empty) {
                            noAction = `SesionEcu$$ExternalSyntheticLambda6`(10)
                            composer.updateRememberedValue(noAction)
                        }
                        val content = OffsetKt.padding_3ABfNKs(
                            ImageKt.`clickable_O2vRcR0$default`(panel, interaction, noAction as () -> Unit),
                            20.0f
                        )
                        val spacingAlignment =
                            `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`(3)
                        // Children of this column are spaced 12 apart and aligned at the start:
                        // the title, the text, the care block and the button.
                        val columnPolicy = ColumnKt.columnMeasurePolicy(
                            Arrangement.SpacedAligned(12.0f, true, spacingAlignment),
                            Alignment.Companion.Start,
                            composer,
                            6
                        )
                        val columnHash = composer.compositeKeyHashCode.hashCode()
                        val columnLocals = composer.currentCompositionLocalScope()
                        val columnModifier = AbsoluteAlignment.materializeModifier(composer, content)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeConstructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, columnLocals, setResolvedLocals)
                        Updater.set_impl(composer, columnHash, setCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, columnModifier, ComposeUiNode.Companion.SetModifier)
                        EncabezadoAyuda(false, funcion.titulo, composer, 6)
                        // The body text is drawn at 14 sp in the theme's textoSuave color. All
                        // other parameters are left at their defaults through the final mask.
                        TextKt.Text_Nvy7gAk(
                            funcion.texto, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                            TemaKt.cuerpo_qokw3YI(
                                BundleKt.getSp(14),
                                null,
                                (composer.consume(TemaKt.LocalColores) as Colores).textoSuave,
                                composer,
                                2
                            ),
                            composer, 0, 0, 131070
                        )
                        // The cuidado comes first, followed by every consejo in order, and the
                        // combined list goes to BloqueCuidado.
                        val cuidados = listOf(funcion.cuidado) + funcion.consejos
                        if (!cuidados.isEmpty()) {
                            composer.startReplaceGroup(824131700)
                            BloqueCuidado(cuidados, composer, 0)
                        } else {
                            composer.startReplaceGroup(-221699932)
                        }
                        composer.end(false)
                        val appChanged = composer.changedInstance(app)
                        var onEntendido = composer.rememberedValue()
                        if (appChanged || onEntendido === empty) {
                            // The handler built from app with code 18 is rebuilt only when a
                            // different EstadoApp instance is passed.
                            onEntendido = `ComunKt$$ExternalSyntheticLambda6`(app, 18)
                            composer.updateRememberedValue(onEntendido)
                        }
                        BotonEntendido(null, onEntendido as () -> Unit, composer, 0, 1)
                        // Closes the column node first and then the group 857042376, the reverse
                        // of the order they were opened in.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(799087443)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            8 -> {
                val app = secondCapture as EstadoApp
                val pasada = firstCapture as Pasada?
                val scope = p1 as RowScope
                val composer = p2 as GapComposer
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(scope)) 4 else 2)
                }
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    // The header always gets the key gps-pasada. The forwarded flags keep the
                    // scope's change bits from changed.
                    AyudaCabecera(scope, app, "gps-pasada", composer, (changed and 0xe) or 0x1c0)
                    // The share button is composed only while a pasada exists. Otherwise the empty
                    // group 962229568 takes its place, and both paths are closed by the shared end
                    // below.
                    if (pasada != null) {
                        composer.startReplaceGroup(-1492983346)
                        val appChanged = composer.changedInstance(app)
                        var onCompartir = composer.rememberedValue()
                        if (appChanged || onCompartir === empty) {
                            // The share handler built from app with code 19 is rebuilt when the
                            // EstadoApp instance changes.
                            onCompartir = `InicioKt$$ExternalSyntheticLambda1`(app, 19)
                            composer.updateRememberedValue(onCompartir)
                        }
                        PiezasKt.BotonIcono_q9LK7_k(
                            "compartir", "Compartir tarjeta", onCompartir as () -> Unit, 0L, 0.0f,
                            composer, 54, 24
                        )
                    } else {
                        composer.startReplaceGroup(962229568)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            9 -> {
                val firstContent = firstCapture as ComposableLambdaImpl
                val secondContent = secondCapture as ComposableLambdaImpl
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // The two contents run in this order with no change flags, so each decides for
                    // itself whether to skip.
                    firstContent.invoke(composer, 0)
                    secondContent.invoke(composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            10 -> {
                val hintBlocked = firstCapture as MutableState<*>
                val hintEnabled = secondCapture as MutableState<*>
                // hideHint comes in as p1, and its change state is placed in bits 1 and 2 the same
                // way as a scope argument.
                val hideHint = p1 as Boolean
                val composer = p2 as GapComposer
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(hideHint)) 4 else 2)
                }
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    // The hint shows only when it is not hidden by the caller, not blocked, and
                    // enabled. Both states are read here, so a change in either recomposes this
                    // body.
                    if (!hideHint && !(hintBlocked.value as Boolean) && (hintEnabled.value as Boolean)) {
                        composer.startReplaceGroup(769990128)
                        val style = TemaKt.cuerpo_qokw3YI(
                            BundleKt.getSp(12),
                            FontWeight.Medium,
                            (composer.consume(TemaKt.LocalColores) as Colores).tenue,
                            composer,
                            0
                        )
                        // The hint fills the width, with 3 of vertical padding and the horizontal
                        // padding at its default.
                        TextKt.Text_Nvy7gAk(
                            "Arrastra para seleccionar \u00b7 dos dedos para mover",
                            OffsetKt.`padding_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), 0.0f, 3.0f, 1),
                            0L, 0L, 0L, TextAlign(3), 0L, 0, false, 1, 0, style, composer, 54, 24576, 113660
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(770259208)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            11 -> {
                val tablero = firstCapture as ConfigTablero
                val app = secondCapture as EstadoApp
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val ledsEnTodas = tablero.ledsEnTodas
                    // Non-short-circuit or makes sure both changedInstance calls run on every
                    // composition. Each call uses a slot, so skipping the second would misalign
                    // every slot after it.
                    val inputsChanged = composer.changedInstance(app) or composer.changedInstance(tablero)
                    var onToggle = composer.rememberedValue()
                    if (inputsChanged || onToggle === empty) {
                        // The toggle handler built from app and tablero with code 1 is rebuilt
                        // when either instance changes, and the switch shows the current
                        // ledsEnTodas.
                        onToggle = `TableroEditarKt$$ExternalSyntheticLambda9`(app, tablero, 1)
                        composer.updateRememberedValue(onToggle)
                    }
                    PiezasKt.Interruptor(ledsEnTodas, false, onToggle as (Any?) -> Unit, composer, 0, 2)
                    // The 4-wide spacer after the switch separates it from what follows in the
                    // parent.
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 4.0f))
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // Any classId outside 0 to 11 lands here. It builds the header keyed testigos-ecu,
                // with the edit button shown only when testigos is not null.
                val app = secondCapture as EstadoApp
                val testigos = firstCapture as ListaTestigos?
                val scope = p1 as RowScope
                val composer = p2 as GapComposer
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(scope)) 4 else 2)
                }
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    AyudaCabecera(scope, app, "testigos-ecu", composer, (changed and 0xe) or 0x1c0)
                    if (testigos != null) {
                        composer.startReplaceGroup(1648005597)
                        val appChanged = composer.changedInstance(app)
                        var onEditar = composer.rememberedValue()
                        if (appChanged || onEditar === empty) {
                            // The edit handler built from app with code 17 is rebuilt when a
                            // different EstadoApp instance is passed.
                            onEditar = `TableroKt$$ExternalSyntheticLambda21`(app, 17)
                            composer.updateRememberedValue(onEditar)
                        }
                        PiezasKt.BotonIcono_q9LK7_k(
                            "lapiz", "Cambiar favoritos", onEditar as () -> Unit, 0L, 0.0f,
                            composer, 54, 24
                        )
                    } else {
                        // The empty group stands in for the missing button so the shared
                        // end(false) below always closes a group.
                        composer.startReplaceGroup(-451374461)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
