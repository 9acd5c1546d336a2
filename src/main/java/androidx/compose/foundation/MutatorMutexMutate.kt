/*
 * Coordinates suspending mutations so that a newer one takes over from an earlier one, feeds
 * values from a channel into an Animatable, and runs a Bluetooth device search step. Each mutate
 * function installs a mutator tied to its own scope's Job and runs the block under the mutex's
 * lock. Afterwards it clears the current mutator only if that mutator is still its own. The search
 * step updates shared error and device-list state and overlaps a permission check with the scan.
 */
package androidx.compose.foundation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector
import androidx.compose.runtime.MutableState

import com.quadenix.stuner.android.EquipoBle
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.datos.ClienteHttp
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.registros.Nivel

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class MutatorMutexMutate {
    /**
     * Runs [block] as the only active mutation of [mutex], cancelling the mutation that was
     * active before, and returns the result of [block].
     */
    suspend fun <R> mutateWithMutator(
        mutex: MutatorMutex,
        block: suspend () -> R
    ): R = coroutineScope {
        // The mutator wraps this coroutineScope's Job, so cancelling it through the mutex cancels
        // the running block.
        val mutator = MutatorMutex.Mutator(
            MutatePriority.Default,
            coroutineContext[Job] as Job
        )
        mutex.tryMutateOrCancel(mutator)
        mutex.mutex.withLock {
            try {
                block()
            } finally {
                // This uses compare-and-set rather than a plain reset, so a mutator that replaced
                // this one in the meantime stays registered.
                mutex.currentMutator.compareAndSet(mutator, null)
            }
        }
    }
}

suspend fun MutatorMutexMutate.consumeChannel(
    bt: Channel<Any?>,
    animatable: Animatable<Any?, AnimationVector>,
    st: MutableState<AnimationSpec<Any?>>,
    btnLeave: MutableState<((Any?) -> Unit)?>
) {
    coroutineScope {
        // Each received value starts its own animation, and coroutineScope returns only after the
        // channel closes and every launched child finishes.
        for (awaitResult in bt) {
            // Si ya llegaron más valores, se usa el más reciente.
            val x = bt.tryReceive().getOrNull() ?: awaitResult
            launch {
                animatable.animateTo(x, st.value)
                // Reports the value the Animatable holds once animateTo returns.
                btnLeave.value?.invoke(animatable.value)
            }
        }
    }
}

suspend fun <R> MutatorMutexMutate.mutateAnimatable(
    mutex: androidx.compose.animation.core.MutatorMutex,
    block: suspend () -> R
): R = coroutineScope {
    val mutator = androidx.compose.animation.core.MutatorMutex.Mutator(coroutineContext[Job] as Job)
    do {
        val machine = mutex.currentMutator.get()
        // Todas las mutaciones usan la prioridad por defecto.
        val priority = androidx.compose.animation.core.MutatePriority.Default
        if (machine != null && priority < priority) {
            throw CancellationException("Current mutation had a higher priority")
        }
        // Retries until the swap succeeds against the mutator just read, and then cancels the
        // previous mutator's job, if any, with MutationInterruptedException.
        if (mutex.currentMutator.compareAndSet(machine, mutator)) {
            machine?.job?.cancel(
                androidx.compose.animation.core.MutationInterruptedException("Mutation interrupted")
            )
            break
        }
    } while (true)
    mutex.mutex.withLock {
        try {
            block()
        } finally {
            mutex.currentMutator.compareAndSet(mutator, null)
        }
    }
}

suspend fun MutatorMutexMutate.buscarEquiposPaso(
    sc: CoroutineScope,
    app: EstadoApp,
    error: MutableState<String?>,
    equipos: MutableState<List<EquipoBle>>
) {
    error.value = null
    // The permission check runs in sc alongside the scan, and the timeout below does not cancel
    // it.
    val devDef = sc.async { app.permisoPremium() }
    val encontrados: List<EquipoBle> = try {
        app.plataforma.buscarEquipos()
    } catch (e: Exception) {
        app.anotar(Nivel.AVISO, "bluetooth", "No se pudo ver los equipos", e)
        error.value = Ejes.textoParaPersona(
            e,
            "No se pudo ver los equipos Bluetooth. Revisa que el Bluetooth esté encendido y toca «Buscar»."
        )
        // A failed scan still sets an empty device list and reaches pairing with no devices.
        emptyList()
    }
    equipos.value = encontrados
    // Espera hasta 4 segundos a que termine la tarea iniciada antes de la búsqueda.
    withTimeoutOrNull(4000L) { devDef.await() }
    // Runs whether or not the permission check finished within 4000 ms.
    app.emparejarPorCuenta(encontrados)
}
