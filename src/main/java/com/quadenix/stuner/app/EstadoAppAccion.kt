/*
 * Packs several unrelated callbacks into one function object: the four slots hold whatever state a
 * branch needs, and classId picks which branch invoke runs, casting the slots and the argument to
 * the types that branch reads. The secondary constructors fix the slot order and id for cases 5, 9
 * and the else branch, so callers must place each value exactly where its branch expects it.
 * Branches cover an infinite-transition frame step, a mouse-wheel scroll animation step, opening a
 * text input session on focus, and dashboard, gauge and shift-light edits routed through
 * EstadoApp. A wrong id or slot type fails with a ClassCastException only when invoke runs.
 */
package com.quadenix.stuner.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.getDurationScale
import androidx.compose.foundation.gestures.MouseWheelScrollingLogic
import androidx.compose.foundation.gestures.NestedScrollScope
import androidx.compose.foundation.gestures.isLowScrollingDelta
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TextInputService
import androidx.compose.ui.text.input.TextInputSession
import androidx.emoji2.text.EmojiProcessor

import com.quadenix.stuner.afinacion.AutoVe
import com.quadenix.stuner.afinacion.AutoWue
import com.quadenix.stuner.afinacion.CeldaVe
import com.quadenix.stuner.afinacion.PuntoWue
import com.quadenix.stuner.app.pantallas.Celda
import com.quadenix.stuner.app.pantallas.DatoTablero
import com.quadenix.stuner.app.pantallas.EjeTabla
import com.quadenix.stuner.app.pantallas.EstadoShift
import com.quadenix.stuner.app.pantallas.TINTA_OSCURO
import com.quadenix.stuner.app.pantallas.TintaTabla
import com.quadenix.stuner.app.pantallas.editorMedidorGrandeCambiar
import com.quadenix.stuner.app.pantallas.hojaEjeCompleto
import com.quadenix.stuner.app.pantallas.hojaMedidorGrande
import com.quadenix.stuner.app.pantallas.pantallaShiftLightCambiar
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.tablero.AjusteShift
import com.quadenix.stuner.tablero.OrigenShift

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Varias acciones agrupadas en una sola clase; [classId] elige cuál ejecuta [invoke]. */
class EstadoAppAccion(val primero: Any?, val segundo: Any?, val tercero: Any?, val cuarto: Any?, val classId: Int) : (Any?) -> Any? {

    /**
     * Id 11 falls to the else branch, which reads the slots in the order tablero, pagina, app,
     * ini.
     */
    constructor(app: EstadoApp, tablero: ConfigTablero, pagina: PaginaTablero, ini: DefinicionIni) :
        this(tablero, pagina, app, ini, 11)

    /**
     * Reorders the arguments so case 5 finds the axis in primero, the processor in segundo, the
     * app in tercero and the callback in cuarto.
     */
    constructor(alCambiar: (Double) -> Unit, app: EstadoApp, tabla: EjeTabla, processor: EmojiProcessor) :
        this(tabla, processor, app, alCambiar, 5)

    /**
     * Feeds case 9, which uses the data item's factor and cero to convert the incoming value
     * before alCambiar sees it.
     */
    constructor(alCambiar: (Double) -> Unit, dato: DatoTablero, app: EstadoApp, pagina: PaginaTablero) :
        this(dato, pagina, app, alCambiar, 9)

    /**
     * Every branch casts its argument without checking, so a caller must pass the type its id
     * expects; case 3 returns the onDispose result, and every other branch returns Unit or the
     * result of the delegated call.
     */
    override fun invoke(argumento: Any?): Any? {
        when (classId) {
            0 -> return EstadoAppLambda8(primero, segundo, tercero, cuarto, classId).invoke(argumento as ResultadoCambio)
            1 -> {
                val tiempo = argumento as Long
                // The frame time comes from the stored state when one is set; with no state, the
                // argument time itself is used.
                val inicio = (primero as MutableState<State<Long>?>).value?.value ?: tiempo
                val t = segundo as InfiniteTransition
                val animaciones = t.animations
                // Restarts the clock on the first frame, when the start time is still
                // Long.MIN_VALUE, or when the coroutine context's duration scale differs from the
                // last one seen, and flags every child to re-anchor its offset.
                if (t.startTimeNanos == Long.MIN_VALUE || (tercero as Ref.FloatRef).element != getDurationScale((cuarto as CoroutineScope).coroutineContext)) {
                    t.startTimeNanos = tiempo
                    animaciones.forEach { it.startOnTheNextFrame = true }
                    (tercero as Ref.FloatRef).element = getDurationScale((cuarto as CoroutineScope).coroutineContext)
                }
                // A scale of zero skips timing entirely: each child jumps to its target and stays
                // flagged to restart.
                if ((tercero as Ref.FloatRef).element == 0f) {
                    animaciones.forEach { anim ->
                        val target = anim.animation.mutableTargetValue
                        anim.value = target
                        anim.startOnTheNextFrame = true
                    }
                } else {
                    // Elapsed time is divided by the scale; for example, 200,000,000 ns elapsed at
                    // scale 2 gives 100,000,000 ns of play time.
                    val playTimeNanos = ((inicio - t.startTimeNanos) / (tercero as Ref.FloatRef).element).toLong()
                    var todasTerminadas = true
                    animaciones.forEach { anim ->
                        if (!anim.isFinished) {
                            t.refreshChildNeeded = false
                            if (anim.startOnTheNextFrame) {
                                anim.startOnTheNextFrame = false
                                // A flagged child records the current play time as its offset, so
                                // its own clock starts at zero on this frame.
                                anim.playTimeNanosOffset = playTimeNanos
                            }
                            val playTime = playTimeNanos - anim.playTimeNanosOffset
                            val nuevoValor = anim.animation.getValueFromNanos(playTime)
                            anim.value = nuevoValor
                            anim.isFinished = anim.animation.isFinishedFromNanos(playTime)
                        }
                        if (!anim.isFinished) todasTerminadas = false
                    }
                    // The transition keeps running while at least one child is unfinished.
                    t.isRunning = !todasTerminadas
                }
                return Unit
            }
            2 -> {
                val scope = argumento as AnimationScope<Float, AnimationVector1D>
                val target = scope.value
                // delta is how far the animated target has moved beyond the amount already
                // dispatched, which is kept in the shared float reference.
                val delta = target - (primero as Ref.FloatRef).element
                // Tiny steps are not dispatched; the animation is cancelled only if the cuarto
                // predicate accepts the accumulated value.
                if (isLowScrollingDelta(delta)) {
                    if ((cuarto as (Float) -> Boolean)((primero as Ref.FloatRef).element)) {
                        scope.cancelAnimation()
                    }
                } else {
                    val consumed = (segundo as MouseWheelScrollingLogic).dispatchMouseWheelScroll((tercero as NestedScrollScope), delta)
                    // A meaningful unconsumed remainder cancels the animation; otherwise the whole
                    // delta counts as dispatched before the predicate is checked again.
                    if (!isLowScrollingDelta(delta - consumed)) {
                        scope.cancelAnimation()
                    } else {
                        (primero as Ref.FloatRef).element += delta
                        if ((cuarto as (Float) -> Boolean)((primero as Ref.FloatRef).element)) {
                            scope.cancelAnimation()
                        }
                    }
                }
                return Unit
            }
            3 -> {
                val scope = argumento as DisposableEffectScope
                // Only a focused field starts an input session; an unfocused one just registers an
                // empty dispose.
                if ((primero as LegacyTextFieldState).hasFocus) {
                    val processor = (primero as LegacyTextFieldState).processor
                    val onValueChange = (primero as LegacyTextFieldState).onValueChange
                    // The session is created after startInput, so the edit callback reaches it
                    // through this reference, and updateState is skipped while it is still null.
                    val sesionRef = Ref.ObjectRef<TextInputSession?>()
                    val servicio = segundo as TextInputService
                    val plataforma = servicio.platformTextInputService
                    plataforma.startInput(
                        (tercero as TextFieldValue),
                        (cuarto as ImeOptions),
                        { comandos: List<EditCommand> ->
                            val nuevo = processor.apply(comandos)
                            // The processed value is pushed back to the session before the field's
                            // onValueChange listener receives it.
                            sesionRef.element?.updateState(null, nuevo)
                            onValueChange(nuevo)
                        },
                        (primero as LegacyTextFieldState).onImeActionPerformed
                    )
                    val session = TextInputSession(servicio, plataforma)
                    // The new session becomes the service's current session and is also stored on
                    // the field state.
                    servicio._currentInputSession.set(session)
                    sesionRef.element = session
                    (primero as LegacyTextFieldState).inputSession = session
                }
                return scope.onDispose { }
            }
            // Cases 0 and 4 (what follows writing the auto-tune proposal) stand in EstadoAppLambda8.
            4 -> return EstadoAppLambda8(primero, segundo, tercero, cuarto, classId).invoke(argumento as ResultadoCambio)
            // Passes the new value to the callback, then reopens the full axis sheet for the same
            // axis and processor.
            5 -> {
                (cuarto as (Any?) -> Any?)(argumento as Double)
                (tercero as EstadoApp).hojaEjeCompleto(primero as EjeTabla, segundo as EmojiProcessor)
                return Unit
            }
            // Stores the tapped cell, runs the stored callback, then animates the Animatable to 0
            // in the given scope without waiting for it.
            6 -> {
                val tinta: TintaTabla = TINTA_OSCURO
                (segundo as MutableState<Celda?>).value = (argumento as Celda)
                (tercero as MutableState<() -> Unit>).value()
                (primero as CoroutineScope).launch { (cuarto as Animatable<Float, AnimationVector1D>).animateTo(0f) }
                return Unit
            }
            7 -> {
                // The argument is an index into the option list; choosing a new big-gauge source
                // also resets the minimum, maximum and fixed value to null before the gauge sheet
                // is reopened.
                val nuevaId = (segundo as List<String>)[(argumento as Int)]
                (tercero as EstadoApp).editorMedidorGrandeCambiar((cuarto as PaginaTablero), (primero as MedidorGrande).copy(grande = nuevaId, minimo = null, maximo = null, valorFijo = null))
                (tercero as EstadoApp).hojaMedidorGrande((cuarto as PaginaTablero))
                return Unit
            }
            8 -> {
                // The entered value is converted by dividing by factor and adding cero: with
                // factor 10 and cero 5, an input of 300 stores 35.
                val v = (argumento as Double)
                (tercero as EstadoApp).editorMedidorGrandeCambiar((cuarto as PaginaTablero), (primero as MedidorGrande).copy(valorFijo = v / (segundo as DatoTablero).factor + (segundo as DatoTablero).cero))
                (tercero as EstadoApp).hojaMedidorGrande((cuarto as PaginaTablero))
                return Unit
            }
            // Applies the same conversion as case 8, but hands the converted value to the callback
            // instead of writing it into a gauge, then reopens the gauge sheet.
            9 -> {
                (cuarto as (Any?) -> Any?)((argumento as Double) / (primero as DatoTablero).factor + (primero as DatoTablero).cero)
                (tercero as EstadoApp).hojaMedidorGrande((segundo as PaginaTablero))
                return Unit
            }
            10 -> {
                // The argument is an OrigenShift ordinal; an index outside the entries list
                // throws.
                val target = OrigenShift.entries[argumento as Int]
                var punto = (primero as AjusteShift).aMano
                // Switching to A_MANO keeps an existing manual point, otherwise takes the current
                // shift state's point, otherwise falls back to 6500.0; any other origin keeps
                // aMano as it was.
                if (target == OrigenShift.A_MANO) { if (punto == null) punto = (segundo as EstadoShift).punto; if (punto == null) punto = 6500.0 }
                (tercero as EstadoApp).pantallaShiftLightCambiar((cuarto as ConfigTablero), (primero as AjusteShift).copy(origen = target, aMano = punto))
                return Unit
            }
            else -> {
                // The argument indexes CASILLAS; conPagina is called with the page id and a
                // transform that applies those slots using the ini definition, and the resulting
                // config is passed to cambiarTablero.
                val casillas = ConfigTablero.CASILLAS[argumento as Int]
                val ini = cuarto as DefinicionIni
                (tercero as EstadoApp).cambiarTablero((primero as ConfigTablero).conPagina((segundo as PaginaTablero).id) { pagina ->
                    pagina.conCasillas(casillas, ini)
                })
                return Unit
            }
        }
    }
}
