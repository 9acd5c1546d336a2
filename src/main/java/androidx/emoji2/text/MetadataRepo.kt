/*
 * Four untyped fields are filled differently by each constructor, and every method casts them back
 * to the type its own job expects, so an instance supports only the methods that match how it was
 * built. The Typeface/MetadataList constructor builds an emoji lookup trie of Nodes keyed by
 * codepoint, plus a char array of item ids. The ViewModelStore constructor serves ViewModels under
 * a lock. Other constructors back navigation-event input dispatch, nested-scroll fling dispatch
 * and per-dimension animation, whose methods allocate a result vector on first call and overwrite
 * that same vector on later calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package androidx.emoji2.text

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.graphics.Typeface
import android.util.SparseArray
import androidx.collection.internal.Lock
import androidx.compose.animation.AndroidFlingSpline
import androidx.compose.animation.DecelerationRate
import androidx.compose.animation.FlingCalculator
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.Animations
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.input.nestedscroll.NestedScrollNode
import androidx.compose.ui.unit.Velocity
import androidx.emoji2.text.flatbuffer.MetadataList
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.navigationevent.NavigationEvent
import androidx.navigationevent.NavigationEventInput
import androidx.navigationevent.NavigationEventProcessor
import androidx.navigationevent.NavigationEventTransitionState
import androidx.navigationevent.OnBackInvokedDefaultInput
import com.quadenix.stuner.android.EnlaceBle
import com.quadenix.stuner.android.Vinculador
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.pantallas.ActualizadorModulo
import com.quadenix.stuner.cuenta.Versiones
import com.quadenix.stuner.datos.Json
import com.quadenix.stuner.datos.sha256
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.modulo.ActualizacionOta
import com.quadenix.stuner.modulo.FaseCarga
import com.quadenix.stuner.modulo.FirmwarePublicado
import com.quadenix.stuner.modulo.InfoDelModulo
import com.quadenix.stuner.modulo.ResultadoCarga
import com.quadenix.stuner.modulo.ResultadoCarga.Cancelada
import com.quadenix.stuner.modulo.ResultadoCarga.Confirmada
import com.quadenix.stuner.modulo.ResultadoCarga.Fallo
import com.quadenix.stuner.modulo.ResultadoCarga.SinConfirmar
import com.quadenix.stuner.modulo.ResultadoCarga.VolvioAtras
import com.quadenix.stuner.modulo.ResultadoOta
import com.quadenix.stuner.modulo.RevisionImagen
import com.quadenix.stuner.protocolo.Crc32
import java.math.BigInteger
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.exp
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SafeFlow
import kotlinx.coroutines.withTimeoutOrNull

/**
 * As a VectorizedFiniteAnimationSpec, its overrides (getDurationNanos, getEndVelocity,
 * getValueFromNanos and the four-argument getVelocityFromNanos) expect mMetadataList to hold an
 * Animations indexed by vector dimension.
 */
class MetadataRepo : VectorizedFiniteAnimationSpec<AnimationVector> {

    /**
     * Trie root Node in the emoji constructor, creation extras in the ViewModel constructor, a
     * scope-providing lambda in the no-argument constructor, and the reused velocity vector for
     * both getVelocityFromNanos methods.
     */
    @JvmField
    var mRootNode: Any? = null

    /**
     * Typeface in the emoji constructor, the Lock guarding getViewModel, the input set used by
     * addInput, or the reused vector that getEndVelocity and getTargetValue both write, so a call
     * to one overwrites what the other returned.
     */
    @JvmField
    var mTypeface: Any? = null

    /**
     * MetadataList, ViewModelStore, NestedScrollNode, Animations, or a DrawResult whose block is
     * read as a FlingCalculator, depending on the constructor.
     */
    @JvmField
    var mMetadataList: Any? = null

    /**
     * Id char array, ViewModelProvider.Factory, NavigationEventProcessor, NestedScrollNode read by
     * the scope lambda, or the reused value vector of getValueFromNanos.
     */
    @JvmField
    var mEmojiCharArray: Any? = null

    /**
     * For each metadata item, writes its id as UTF-16 into the char array at index i * 2 and
     * inserts the item into the trie; an id above 0xFFFF fills both slots with a surrogate pair,
     * while a smaller one fills only the first slot.
     */
    constructor(mTypeface: Typeface, mMetadataList: MetadataList) {
        this.mTypeface = mTypeface
        this.mMetadataList = mMetadataList
        // The root SparseArray starts with capacity 1024, while each child Node created by put
        // starts at 1.
        this.mRootNode = Node(1024)
        // __offset returns 0 when the table lacks field slot 6, and the length then counts as 0;
        // otherwise the stored relative offset leads to the vector, whose first int is its length.
        val listOffset = mMetadataList.__offset(6)
        val listLength = if (listOffset != 0) {
            val vectorPos = listOffset + mMetadataList.bb_pos
            mMetadataList.bb.getInt(mMetadataList.bb.getInt(vectorPos) + vectorPos)
        } else {
            0
        }
        this.mEmojiCharArray = CharArray(listLength * 2)
        // Reads the same slot again, so count equals listLength and the loop fills exactly the
        // array sized above.
        val countOffset = mMetadataList.__offset(6)
        val count = if (countOffset != 0) {
            val vectorPos = countOffset + mMetadataList.bb_pos
            mMetadataList.bb.getInt(mMetadataList.bb.getInt(vectorPos) + vectorPos)
        } else {
            0
        }
        for (i in 0 until count) {
            val emojiRasterizer = TypefaceEmojiRasterizer(this, i)
            val metadataItem = emojiRasterizer.getMetadataItem()
            // Id field sits at slot 4 and defaults to 0 when absent.
            val idOffset = metadataItem.__offset(4)
            Character.toChars(
                if (idOffset != 0) metadataItem.bb.getInt(idOffset + metadataItem.bb_pos) else 0,
                this.mEmojiCharArray as CharArray,
                i * 2
            )
            val metadataItem1 = emojiRasterizer.getMetadataItem()
            // Codepoint vector sits at slot 16; its length sets the last trie index passed to put.
            val lengthOffset1 = metadataItem1.__offset(16)
            val codepointsLength1 = if (lengthOffset1 != 0) {
                val vectorPos = lengthOffset1 + metadataItem1.bb_pos
                metadataItem1.bb.getInt(metadataItem1.bb.getInt(vectorPos) + vectorPos)
            } else {
                0
            }
            // Items with no codepoints raise IllegalArgumentException here, before anything is
            // inserted for them, because put would be given an end index of -1.
            require(codepointsLength1 > 0) { "invalid metadata codepoint length" }
            val rootNode = this.mRootNode as Node
            val metadataItem2 = emojiRasterizer.getMetadataItem()
            val lengthOffset2 = metadataItem2.__offset(16)
            val codepointsLength2 = if (lengthOffset2 != 0) {
                val vectorPos = lengthOffset2 + metadataItem2.bb_pos
                metadataItem2.bb.getInt(metadataItem2.bb.getInt(vectorPos) + vectorPos)
            } else {
                0
            }
            // Inserts indices 0..length-1; for a two-codepoint item this is put(item, 0, 1),
            // creating two trie levels. A later item with the same sequence replaces the earlier
            // one at the final node.
            rootNode.put(emojiRasterizer, 0, codepointsLength2 - 1)
        }
    }

    constructor(mMetadataList: Any?, mEmojiCharArray: Any?, mRootNode: Any?, mTypeface: Any?) {
        this.mMetadataList = mMetadataList
        this.mEmojiCharArray = mEmojiCharArray
        this.mRootNode = mRootNode
        this.mTypeface = mTypeface
    }

    /**
     * The Lock created here is what getViewModel synchronizes on, so instances from this
     * constructor serialize lookups and creation.
     */
    constructor(
        mMetadataList: ViewModelStore,
        mEmojiCharArray: ViewModelProvider.Factory,
        mRootNode: CreationExtras
    ) {
        this.mMetadataList = mMetadataList
        this.mEmojiCharArray = mEmojiCharArray
        this.mRootNode = mRootNode
        this.mTypeface = Lock(24)
    }

    /**
     * Only mMetadataList is set; the fling dispatch methods read it as a NestedScrollNode.
     */
    constructor(mMetadataList: Any?) {
        this.mMetadataList = mMetadataList
    }

    /**
     * The lambda reads mEmojiCharArray each time it runs, so a node assigned after construction is
     * seen, and coroutineScope throws while it is null.
     */
    constructor() {
        // Da el ámbito de corrutinas del nodo al que está unido el despachador
        mRootNode = { (mEmojiCharArray as NestedScrollNode?)?.nestedCoroutineScope }
    }

    /**
     * Wraps the spec in a DrawResult and delegates to the one-argument constructor, so
     * mMetadataList holds that DrawResult.
     */
    constructor(spec: FloatAnimationSpec) : this(DrawResult(5, spec))

    /**
     * Leaves all four fields null.
     */
    constructor(i: Int)

    /**
     * Priorities other than 0 or 1 raise IllegalArgumentException. The set's add returns false for
     * an input already present, so a repeated input is not registered with the processor a second
     * time.
     */
    fun addInput(input: OnBackInvokedDefaultInput, priority: Int) {
        require(priority == 1 || priority == 0) { "Unsupported priority value: $priority" }
        if ((mTypeface as LinkedHashSet<OnBackInvokedDefaultInput>).add(input)) {
            (mEmojiCharArray as NavigationEventProcessor).addInput(this, input, priority)
        }
    }





    /**
     * Starts a transition only while the processor's direction is 0, setting it to -1 together
     * with the handler resolved for -1; calls made while a transition is in progress change
     * nothing, and a null event leaves the transition state untouched.
     */
    internal fun dispatchOnStarted(inProgressInput: NavigationEventInput, event: NavigationEvent?) {
        val processor = this.mEmojiCharArray as NavigationEventProcessor
        if (processor.inProgressDirection == 0) {
            processor.inProgressHandler = processor.resolveEnabledHandler(-1)
            processor.inProgressDirection = -1
            processor.inProgressInput = inProgressInput
            if (event != null) {
                processor._transitionState.value = NavigationEventTransitionState.InProgress(event)
            }
        }
    }

    /**
     * Returns Velocity.Zero when there is no parent; otherwise it returns what the parent reports
     * consumed after the fling.
     */
    suspend fun dispatchPostFling(consumed: Velocity, available: Velocity): Velocity {
        val parent = (this.mMetadataList as NestedScrollNode?)?.parentNestedScrollNode
        return if (parent == null) {
            Velocity.Zero
        } else {
            (this.mMetadataList as NestedScrollNode?)?.parentNestedScrollNode
                ?.onPostFling(consumed, available) ?: Velocity.Zero
        }
    }

    /**
     * Lets the parent consume velocity before the fling, giving Velocity.Zero when no parent is
     * attached.
     */
    suspend fun dispatchPreFling(available: Velocity): Velocity {
        val parent = (this.mMetadataList as NestedScrollNode?)?.parentNestedScrollNode
        return parent?.onPreFling(available) ?: Velocity.Zero
    }



    /**
     * Runs the stored lambda on each access and throws IllegalStateException when it yields null.
     */
    val coroutineScope: CoroutineScope
        get() = (mRootNode as () -> CoroutineScope?).invoke()
            ?: throw IllegalStateException(
                "in order to access nested coroutine scope you need to attach dispatcher to the `Modifier.nestedScroll` first."
            )

    /**
     * Result is the longest per-dimension duration: dimensions taking 300 ms and 500 ms give 500
     * ms, and an empty vector gives 0.
     */
    override fun getDurationNanos(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): Long {
        var maxDuration = 0L
        for (i in 0 until initialValue.size) {
            maxDuration = Math.max(
                maxDuration,
                (mMetadataList as Animations)[i].getDurationNanos(initialValue[i], targetValue[i], initialVelocity[i])
            )
        }
        return maxDuration
    }

    override fun getEndVelocity(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        if (this.mTypeface == null) {
            this.mTypeface = initialVelocity.newVector()
        }
        val size = (this.mTypeface as AnimationVector).size
        for (i in 0 until size) {
            (this.mTypeface as AnimationVector)[i] =
                (mMetadataList as Animations)[i].getEndVelocity(initialValue[i], targetValue[i], initialVelocity[i])
        }
        return this.mTypeface as AnimationVector
    }

    /**
     * Each dimension's target is value + signum(velocity) * distance, with distance = friction *
     * magicPhysicalCoefficient * exp(rate / (rate - 1) * splineDeceleration); a zero velocity
     * makes the target equal the start value.
     */
    fun getTargetValue(initialValue: AnimationVector, initialVelocity: AnimationVector): AnimationVector {
        if (this.mTypeface == null) {
            this.mTypeface = initialValue.newVector()
        }
        val size = (this.mTypeface as AnimationVector).size
        for (i in 0 until size) {
            val value = initialValue[i]
            val velocity = initialVelocity[i]
            val flingCalculator = (this.mMetadataList as DrawResult).block as FlingCalculator
            val splineDeceleration = flingCalculator.getSplineDeceleration(velocity)
            val rate = DecelerationRate
            val coefficient = flingCalculator.friction * flingCalculator.magicPhysicalCoefficient
            val distance = (exp(rate / (rate - 1.0) * splineDeceleration) * coefficient).toFloat()
            (this.mTypeface as AnimationVector)[i] = Math.signum(velocity) * distance + value
        }
        return this.mTypeface as AnimationVector
    }

    /**
     * Fills the vector in mEmojiCharArray dimension by dimension from the matching Animations
     * entry.
     */
    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        if (this.mEmojiCharArray == null) {
            this.mEmojiCharArray = initialValue.newVector()
        }
        val size = (this.mEmojiCharArray as AnimationVector).size
        for (i in 0 until size) {
            (this.mEmojiCharArray as AnimationVector)[i] = (mMetadataList as Animations)[i]
                .getValueFromNanos(playTimeNanos, initialValue[i], targetValue[i], initialVelocity[i])
        }
        return this.mEmojiCharArray as AnimationVector
    }


    /**
     * Computes each dimension's velocity from the fling spline: fraction = elapsed ms / duration
     * (1 when duration is not positive), then signum * velocityCoefficient * distance / duration *
     * 1000. For example, distance 500 over 1000 ms with coefficient 1 gives 500 per second.
     */
    fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        if (this.mRootNode == null) {
            this.mRootNode = initialValue.newVector()
        }
        val size = (this.mRootNode as AnimationVector).size
        for (i in 0 until size) {
            val velocity = initialVelocity[i]
            // Integer division truncates the play time to whole milliseconds.
            val playTimeMillis = playTimeNanos / 1000000L
            val flingInfo = ((this.mMetadataList as DrawResult).block as FlingCalculator).flingInfo(velocity)
            val duration = flingInfo.duration
            val velocityCoefficient = AndroidFlingSpline.flingPosition(
                if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f
            ).velocityCoefficient
            (this.mRootNode as AnimationVector)[i] =
                Math.signum(flingInfo.initialVelocity) * velocityCoefficient * flingInfo.distance / duration * 1000.0f
        }
        return this.mRootNode as AnimationVector
    }

    /**
     * Runs entirely under the Lock, so a concurrent call for the same key cannot create a second
     * instance. A stored model of the requested class is returned, with a saved-state handle
     * attached when the factory is a SavedStateViewModelFactory with a lifecycle; otherwise a new
     * one is created and stored.
     */
    internal fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String): T {
        synchronized(mTypeface as Lock) {
            val model = (this.mMetadataList as ViewModelStore).map[key]
            // isInstance is false for null, so a missing key also takes the creation path.
            if (modelClass.isInstance(model)) {
                val factory = this.mEmojiCharArray as ViewModelProvider.Factory
                if (factory is SavedStateViewModelFactory) {
                    val lifecycle = factory.lifecycle
                    if (lifecycle != null) {
                        ViewModelProvider.attachHandleIfNeeded(model!!, factory.savedStateRegistry!!, lifecycle)
                    }
                }
                return model as T
            } else {
                // Copies the base extras and adds the key so the factory can see which key it
                // creates for.
                val extras = MutableCreationExtras(mRootNode as CreationExtras)
                extras[ViewModelProvider.VIEW_MODEL_KEY] = key
                val factory = this.mEmojiCharArray as ViewModelProvider.Factory
                // Tries the KClass create first, then the Class overload with extras, then the
                // plain Class overload, moving on only when a factory lacks the newer method.
                val created: T = try {
                    factory.create(modelClass, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        factory.create(modelClass.java, extras)
                    } catch (e1: AbstractMethodError) {
                        factory.create(modelClass.java)
                    }
                }
                (this.mMetadataList as ViewModelStore).map.put(key, created)?.clear()
                return created
            }
        }
    }





    /**
     * Per-dimension velocity from the Animations entries, written into the same mRootNode vector
     * that the three-argument overload uses.
     */
    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        if (this.mRootNode == null) {
            this.mRootNode = initialVelocity.newVector()
        }
        val size = (this.mRootNode as AnimationVector).size
        for (i in 0 until size) {
            (this.mRootNode as AnimationVector)[i] = (mMetadataList as Animations)[i]
                .getVelocityFromNanos(playTimeNanos, initialValue[i], targetValue[i], initialVelocity[i])
        }
        return this.mRootNode as AnimationVector
    }

    /**
     * Trie node: nodeMap maps the next codepoint to a child node, and emoji is set only on nodes
     * where some item's codepoint sequence ends.
     */
    class Node(defaultChildrenSize: Int) {

        val nodeMap: SparseArray<Node> = SparseArray(defaultChildrenSize)
        var emoji: TypefaceEmojiRasterizer? = null

        /**
         * Walks one level per index from start to end, creating missing children on the way; for
         * codepoints [A, B] it goes root → A → B and stores the item on B, while A keeps whatever
         * emoji it already had.
         */
        fun put(typefaceEmojiRasterizer: TypefaceEmojiRasterizer, start: Int, end: Int) {
            val codePoint = typefaceEmojiRasterizer.getCodepointAt(start)
            var node = this.nodeMap.get(codePoint)
            if (node == null) {
                node = Node(1)
                this.nodeMap.put(codePoint, node)
            }
            if (end > start) {
                node.put(typefaceEmojiRasterizer, start + 1, end)
            } else {
                node.emoji = typefaceEmojiRasterizer
            }
        }
    }
}
