/*
 * Runs one of twelve suspend bodies chosen by classId, and label records where a body resumes. A
 * caller builds an instance with a receiver, and invoke then copies it through create with a fresh
 * completion and starts the copy's invokeSuspend. A body that suspends stores its next label and
 * returns COROUTINE_SUSPENDED; on resumption invokeSuspend re-enters the same branch with the
 * result. Most bodies hand off to a suspend call on their receiver or collect a flow, while the
 * last body downloads a URL into a byte array bounded by a size cap, with label carrying that cap
 * instead of a resume point.
 */
package com.quadenix.stuner.ecu

import androidx.collection.MutableObjectList
import androidx.compose.foundation.`BorderKt$$ExternalSyntheticLambda1`
import androidx.compose.foundation.DefaultDebugIndication
import androidx.compose.foundation.FocusableNode
import androidx.compose.foundation.MagnifierNode
import androidx.compose.foundation.gestures.MouseWheelScrollingLogic
import androidx.compose.foundation.text.LinkStateInteractionSourceObserver
import androidx.compose.foundation.text.`TextLinkScope$$ExternalSyntheticLambda3`
import androidx.compose.foundation.text.input.internal.CursorAnimationState
import androidx.compose.runtime.Updater
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNodeImpl
import androidx.compose.ui.text.font.AsyncFontListLoader
import com.quadenix.stuner.app.`AppKt$AppSTuner$1$1`
import com.quadenix.stuner.app.`EstadoApp$desconectar$2`
import com.quadenix.stuner.app.`EstadoApp$empezarAutoVe$1$1`
import com.quadenix.stuner.protocolo.Enlace
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import kotlin.ResultKt
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelayKt
import kotlinx.coroutines.flow.`FlowKt__LimitKt$drop$2$1`
import kotlinx.coroutines.flow.SharedFlowImpl

// Several suspend lambda bodies share this class; classId selects which one runs.
class DesconectarLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Fixed at construction, and create passes it on so the copy runs the same body; any value
     * above 10 falls to the download body.
     */
    val classId: Int
    /**
     * Object the selected body acts on. Its expected type depends on classId, and create casts it,
     * so a mismatched receiver throws ClassCastException when the lambda is started.
     */
    var receiver: Any? = null
    /**
     * Resume point: 0 on the first run, and set before each suspending call so the next
     * invokeSuspend continues after it. For the download body it instead holds the byte cap for
     * the whole run.
     */
    var label: Int = 0

    /**
     * Used for body 5. The receiver stays null until create stores the value passed to invoke,
     * which is the CoroutineScope the frame loop checks.
     */
    constructor(arity: Int, completion: Continuation<*>?) : super(arity, completion) {
        classId = 5
    }

    /**
     * General constructor for bodies that capture their target object up front. Arity is fixed at
     * 2 to match Function2.
     */
    constructor(receiver: Any?, completion: Continuation<*>?, cls: Int) : super(2, completion) {
        this.classId = cls
        this.receiver = receiver
    }

    // Download body: the URL and the maximum number of bytes to accept.
    constructor(s: String, maxBytes: Int, completion: Continuation<*>?) : super(2, completion) {
        // Here label doubles as the byte cap, so the download body never reads it as a resume
        // point.
        this.classId = 11
        this.receiver = s
        this.label = maxBytes
    }

    /**
     * Copies the lambda for a new run with the same classId and receiver, bound to the given
     * completion. Only body 5 takes its receiver from value; the other bodies ignore value.
     */
    override fun create(value: Any?, completion: Continuation<*>?): Continuation<*> {
        return when (classId) {
            0 -> DesconectarLambda(receiver as SesionEcu, completion, 0)
            1 -> DesconectarLambda(
                receiver as DefaultDebugIndication.DefaultDebugIndicationInstance, completion, 1
            )
            2 -> DesconectarLambda(receiver as FocusableNode, completion, 2)
            3 -> DesconectarLambda(receiver as MagnifierNode, completion, 3)
            4 -> DesconectarLambda(receiver as MouseWheelScrollingLogic, completion, 4)
            5 -> DesconectarLambda(2, completion).also { it.receiver = value }
            6 -> DesconectarLambda(receiver as CursorAnimationState, completion, 6)
            7 -> DesconectarLambda(receiver as LinkStateInteractionSourceObserver, completion, 7)
            8 -> DesconectarLambda(
                receiver as SuspendingPointerInputModifierNodeImpl, completion, 8
            )
            9 -> DesconectarLambda(receiver as AsyncFontListLoader, completion, 9)
            10 -> DesconectarLambda(receiver as Enlace, completion, 10)
            else -> DesconectarLambda(receiver as String, label, completion)
        }
    }

    /**
     * Starts a fresh copy rather than running this instance, so one instance can be invoked
     * repeatedly. value must be a CoroutineScope or the cast throws.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        return when (classId) {
            // Body 3 contains an endless loop, so its only normal exits are suspensions. Its
            // return is dropped, and COROUTINE_SUSPENDED is reported either way.
            3 -> {
                (create(value as CoroutineScope, completion as Continuation<*>) as DesconectarLambda)
                    .invokeSuspend(Unit)
                CoroutineSingletons.COROUTINE_SUSPENDED
            }
            else -> (create(value as CoroutineScope, completion as Continuation<*>) as DesconectarLambda)
                .invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Sentinel compared against each delegated call's return. Identity with it means the
        // callee suspended and this body will be resumed later.
        val intrinsics = CoroutineSingletons.COROUTINE_SUSPENDED
        when (classId) {
            0 -> {
                when (label) {
                    0 -> {
                        // Rethrows an exception the resumed call failed with, so the failure
                        // propagates to the completion instead of being treated as a value.
                        ResultKt.throwOnFailure(result)
                        label = 1
                        // Label is set to 1 before the call. If apagarPrueba suspends, the resume
                        // then lands in the branch that just returns its result.
                        val ref = (receiver as SesionEcu).apagarPrueba(this)
                        return if (ref === intrinsics) intrinsics else ref
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return result
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            1 -> {
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val jobCiclo = Ref.IntRef()
                        val jobDesligar = Ref.IntRef()
                        val jobSube = Ref.IntRef()
                        val indication =
                            receiver as DefaultDebugIndication.DefaultDebugIndicationInstance
                        label = 1
                        // Collecting a shared flow never completes normally.
                        SharedFlowImpl.`collect$suspendImpl`(
                            indication.interactionSource.interactions,
                            `EstadoApp$empezarAutoVe$1$1`(
                                jobCiclo, jobDesligar, jobSube, indication, 1
                            ),
                            this
                        )
                        // The return value of collect is ignored, and COROUTINE_SUSPENDED is
                        // returned unconditionally. A failed resumption, such as cancellation,
                        // arrives at label 1, where throwOnFailure rethrows it.
                        return intrinsics
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            2 -> {
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        label = 1
                        val r = RectKt.bringIntoView(receiver as FocusableNode, null, this)
                        // The value of bringIntoView is discarded. Unit is returned whether the
                        // call finished at once or after resuming at label 1.
                        return if (r === intrinsics) intrinsics else Unit
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            3 -> {
                val node = receiver as MagnifierNode
                // Resuming at label 1 means the draw signal was already received.
                var awaitDraw = true
                when (label) {
                    0 -> ResultKt.throwOnFailure(result)
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        awaitDraw = false
                    }
                    2 -> {
                        ResultKt.throwOnFailure(result)
                        // Resuming at label 2 means a frame wait finished. The content update
                        // skipped by the early return happens here, before the loop continues.
                        node.magnifier?.updateContent()
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                // Each pass waits for a draw signal when a channel exists, then waits one frame
                // and updates the magnifier. The loop ends only through suspension or an
                // exception.
                while (true) {
                    if (awaitDraw) {
                        val channel = node.drawSignalChannel
                        // With no channel the wait is skipped, and the pass goes straight to the
                        // frame step.
                        if (channel != null) {
                            label = 1
                            if (channel.receive(this) === intrinsics) return intrinsics
                        }
                    }
                    // Reset so that the next pass waits again, even when this pass resumed with
                    // the signal already received.
                    awaitDraw = true
                    // When no magnifier exists, the pass ends without waiting for a frame or
                    // updating content.
                    if (node.magnifier != null) {
                        val onFrame = `BorderKt$$ExternalSyntheticLambda1`(21)
                        label = 2
                        val r = Updater.withFrameMillis(onFrame, this)
                        if (r === intrinsics) return intrinsics
                        // Uses ?. again because the property is read anew after the frame wait.
                        node.magnifier?.updateContent()
                    }
                }
            }
            4 -> {
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val ticks = (receiver as MouseWheelScrollingLogic).channel
                        label = 1
                        // Runs the scroll work through coroutineScope, so this body finishes only
                        // when that block and its children end. Their result becomes this lambda's
                        // result.
                        val r = DelayKt.coroutineScope(`EstadoApp$desconectar$2`(ticks, null, 6), this)
                        return if (r === intrinsics) intrinsics else r
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return result
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            5 -> {
                when (label) {
                    // Labels 0 and 1 share one path: the first run and every resumption after a
                    // frame both re-enter the while loop.
                    0, 1 -> ResultKt.throwOnFailure(result)
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                val scope = receiver as CoroutineScope
                // Runs once per frame while the scope is active.
                while (DelayKt.isActive(scope.coroutineContext)) {
                    val onTick = `TextLinkScope$$ExternalSyntheticLambda3`(1)
                    receiver = scope
                    label = 1
                    // The frame clock is fetched from this coroutine's context on every pass. Once
                    // the scope is no longer active, the loop exits and the body returns Unit.
                    val r = Updater.getMonotonicFrameClock(context).withFrameNanos(onTick, this)
                    if (r === intrinsics) return intrinsics
                }
                return Unit
            }
            6 -> {
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val state = receiver as CursorAnimationState
                        label = 1
                        val r = DelayKt.coroutineScope(`AppKt$AppSTuner$1$1`(state, null, 1), this)
                        // Returns Unit whatever the scoped block produced; label 1 handles
                        // completion after suspension.
                        return if (r === intrinsics) intrinsics else Unit
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            7 -> {
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val observer = receiver as LinkStateInteractionSourceObserver
                        label = 1
                        // A fresh list is created on every run and handed to the collector
                        // together with the observer.
                        val list = MutableObjectList<Any>()
                        // Collecting a shared flow never completes normally.
                        SharedFlowImpl.`collect$suspendImpl`(
                            observer.interactionSource.interactions,
                            `FlowKt__LimitKt$drop$2$1`(1, list, observer),
                            this
                        )
                        // As in body 1, the collect result is ignored, and a failed resumption is
                        // rethrown at label 1.
                        return intrinsics
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            8 -> {
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val impl = receiver as SuspendingPointerInputModifierNodeImpl
                        // Label 2 is stored, and labels 1 and 2 are handled alike, so resuming
                        // after either returns Unit.
                        label = 2
                        // The handler receives the node itself as its first argument and this
                        // lambda as the continuation.
                        val r = impl._pointerInputEventHandler.invoke(impl, this)
                        return if (r === intrinsics) intrinsics else Unit
                    }
                    1, 2 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            9 -> {
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        label = 1
                        val r = (receiver as AsyncFontListLoader).load(this)
                        // The font load result is discarded; completion is signalled only by
                        // returning Unit.
                        return if (r === intrinsics) intrinsics else Unit
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            10 -> {
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        label = 1
                        val r = (receiver as Enlace).leerInfoModulo(this)
                        // Unlike most bodies, this one passes the module info through as its own
                        // result, both when the read finishes at once and when it resumes at label
                        // 1.
                        return if (r === intrinsics) intrinsics else r
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return result
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            else -> {
                // This body never suspends. The result is checked once, and the whole download
                // runs inside this call on the current thread.
                ResultKt.throwOnFailure(result)
                // Downloads the URL with at most maxBytes bytes, following up to 6 HTTP(S)
                // redirects; any failure yields null.
                var url = receiver as String
                // Widened to Long to compare with contentLengthLong. That value is -1 when the
                // length is unknown, so it never triggers the early rejection on its own.
                val maxBytes = label.toLong()
                // Six passes in total: the first request plus at most five followed redirects. A
                // redirect on the sixth pass leaves the loop and returns null.
                for (attempt in 0 until 6) {
                    val conn = try {
                        // A malformed or relative string, an unknown scheme, or a connection that
                        // is not HTTP makes the parse, conversion or cast throw, and the download
                        // returns null.
                        URI(url).toURL().openConnection() as HttpURLConnection
                    } catch (_: Exception) {
                        return null
                    }
                    try {
                        conn.requestMethod = "GET"
                        conn.connectTimeout = 10_000
                        conn.readTimeout = 20_000
                        // Redirects are handled by this loop so that each new location is checked
                        // for an http or https scheme before it is requested.
                        conn.instanceFollowRedirects = false
                        conn.useCaches = false
                        // Reading responseCode sends the request; a network error throws
                        // IOException, which the catch below turns into null.
                        val code = conn.responseCode
                        if (code in 300..399) {
                            val loc = conn.getHeaderField("Location") ?: return null
                            url = try {
                                URI(url).resolve(loc).toString()
                            } catch (_: IllegalArgumentException) {
                                return null
                            }
                            if (!url.startsWith("https://") && !url.startsWith("http://")) return null
                            // continue still runs finally, so the previous connection is
                            // disconnected before the next pass.
                            continue
                        }
                        // Only 200 is accepted, so codes such as 204 or 404 give null. A declared
                        // length above the cap fails before any body is read.
                        if (code != HttpURLConnection.HTTP_OK || conn.contentLengthLong > maxBytes) return null
                        val buf = ByteArrayOutputStream()
                        conn.inputStream.use { input ->
                            val tmp = ByteArray(16_384)
                            // Reading stops once more than maxBytes are buffered. With a cap of
                            // 100000, reaching 100001 bytes leaves the loop and returns null,
                            // while end of stream at exactly 100000 returns the bytes.
                            do {
                                val n = input.read(tmp)
                                // Returning from inside use closes the stream, and finally then
                                // disconnects.
                                if (n < 0) return buf.toByteArray()
                                buf.write(tmp, 0, n)
                            } while (buf.size() <= maxBytes)
                        }
                        return null
                    } catch (_: IOException) {
                        return null
                    } finally {
                        conn.disconnect()
                    }
                }
                // Reached only when all six passes were redirects.
                return null
            }
        }
    }

}
