/*
 * Routes each emitted flow value to a handler chosen by classId, and each handler reads the four
 * untyped constructor fields as the objects it needs. One handler counts press, hover and focus
 * interactions and redraws an indication when the derived flags change. Another opens or closes a
 * text input session from a boolean. The fallback cancels and awaits the previously launched job,
 * then launches a transform for the new value. Counters and the job live in Ref holders passed in
 * by the caller, so their state carries over between emit calls.
 */
package com.quadenix.stuner.app

import androidx.compose.foundation.DefaultDebugIndication.DefaultDebugIndicationInstance
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.text.startInputSession
import androidx.compose.foundation.text.endInputSession
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextInputService

import com.quadenix.stuner.afinacion.AutoVe
import com.quadenix.stuner.afinacion.DescarteVe
import com.quadenix.stuner.afinacion.FiltroDelIni
import com.quadenix.stuner.afinacion.MuestraVe
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ini.Tabla3D

import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlowTransformLatest
import kotlinx.coroutines.flow.internal.ChildCancelledException
import kotlinx.coroutines.launch

/**
 * The fields hold different types in each classId branch, so pairing a classId with the wrong
 * objects makes the casts in that branch throw.
 */
internal class EstadoAppAutoVeCollector(
    private val principal: Any?,
    private val outer: Any?,
    private val t: Any?,
    private val ultima: Any?,
    private val classId: Int,
) : FlowCollector<Any?> {
override suspend fun emit(value: Any?) {
      when(classId) {
        0 -> {
          // Its body stands in ColectorAutoVe.kt (in the build), moved from here.
        }
        1 -> {
          val interaction = value as Interaction
          val currentPressCount = principal as Ref.IntRef
          val currentHoverCount = outer as Ref.IntRef
          val currentFocusCount = t as Ref.IntRef
          val indication = ultima as DefaultDebugIndicationInstance
          // Each counter goes up on the opening interaction and down on its matching end, with
          // Cancel counting like Release. For example, two presses then one release leave the
          // count at 1, so pressed stays true. Any other interaction type leaves all counts
          // unchanged.
          if (interaction is FocusInteraction.Focus) {
            currentFocusCount.element++
          } else if (interaction is FocusInteraction.Unfocus) {
            currentFocusCount.element--
          } else if (interaction is HoverInteraction.Enter) {
            currentHoverCount.element++
          } else if (interaction is HoverInteraction.Exit) {
            currentHoverCount.element--
          } else if (interaction is PressInteraction.Press) {
            currentPressCount.element++
          } else if (interaction is PressInteraction.Release) {
            currentPressCount.element--
          } else if (interaction is PressInteraction.Cancel) {
            currentPressCount.element--
          }
          val hovered = currentHoverCount.element > 0
          val focused = currentFocusCount.element > 0
          val pressed = currentPressCount.element > 0
          // The new flags are compared with the current ones first, so invalidateDraw runs only
          // when at least one of them changes.
          if (hovered != indication.isHovered || pressed != indication.isPressed
                || focused != indication.isFocused
          ) {
            indication.isHovered = hovered
            indication.isPressed = pressed
            indication.isFocused = focused
            indication.invalidateDraw()
          }
        }
        2 -> {
          val it = value as Boolean
          val state = principal as LegacyTextFieldState
          val manager = t as TextFieldSelectionManager
          // A session starts only when the value is true and the state has focus; a true value
          // without focus ends the session instead.
          if (it && state.hasFocus) {
            startInputSession(outer as TextInputService, state, manager.value, ultima as ImeOptions, manager.offsetMapping)
          } else {
            endInputSession(state)
          }
        }
        else -> {
          val previousJob = principal as Ref.ObjectRef<Job?>
          val scope = outer as CoroutineScope
          val transformLatest = t as ChannelFlowTransformLatest<Any?, Any?>
          val collector = ultima as FlowCollector<Any?>
          val previousFlow = previousJob.element
          // The earlier job is cancelled and then joined before the next launch, so the older
          // value's transform has finished cancelling before the new one starts.
          if (previousFlow != null) {
            previousFlow.cancel(cause = ChildCancelledException("Child of the scoped flow was cancelled"))
            previousFlow.join()
          }
          // The new job is stored back in the shared Ref so that the next emit can cancel it.
          previousJob.element = scope.launch {
                transformLatest.transform(collector, value)
              }
        }
      }
    }
}
