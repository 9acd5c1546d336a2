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

class MetadataRepo : VectorizedFiniteAnimationSpec<AnimationVector> {

    @JvmField
    var mRootNode: Any? = null

    @JvmField
    var mTypeface: Any? = null

    @JvmField
    var mMetadataList: Any? = null

    @JvmField
    var mEmojiCharArray: Any? = null

    constructor(mTypeface: Typeface, mMetadataList: MetadataList) {
        this.mTypeface = mTypeface
        this.mMetadataList = mMetadataList
        this.mRootNode = Node(1024)
        val listOffset = mMetadataList.__offset(6)
        val listLength = if (listOffset != 0) {
            val vectorPos = listOffset + mMetadataList.bb_pos
            mMetadataList.bb.getInt(mMetadataList.bb.getInt(vectorPos) + vectorPos)
        } else {
            0
        }
        this.mEmojiCharArray = CharArray(listLength * 2)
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
            val idOffset = metadataItem.__offset(4)
            Character.toChars(
                if (idOffset != 0) metadataItem.bb.getInt(idOffset + metadataItem.bb_pos) else 0,
                this.mEmojiCharArray as CharArray,
                i * 2
            )
            val metadataItem1 = emojiRasterizer.getMetadataItem()
            val lengthOffset1 = metadataItem1.__offset(16)
            val codepointsLength1 = if (lengthOffset1 != 0) {
                val vectorPos = lengthOffset1 + metadataItem1.bb_pos
                metadataItem1.bb.getInt(metadataItem1.bb.getInt(vectorPos) + vectorPos)
            } else {
                0
            }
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
            rootNode.put(emojiRasterizer, 0, codepointsLength2 - 1)
        }
    }

    constructor(mMetadataList: Any?, mEmojiCharArray: Any?, mRootNode: Any?, mTypeface: Any?) {
        this.mMetadataList = mMetadataList
        this.mEmojiCharArray = mEmojiCharArray
        this.mRootNode = mRootNode
        this.mTypeface = mTypeface
    }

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

    constructor(mMetadataList: Any?) {
        this.mMetadataList = mMetadataList
    }

    constructor() {
        // Da el ámbito de corrutinas del nodo al que está unido el despachador
        mRootNode = { (mEmojiCharArray as NestedScrollNode?)?.nestedCoroutineScope }
    }

    constructor(spec: FloatAnimationSpec) : this(DrawResult(5, spec))

    constructor(i: Int)

    fun addInput(input: OnBackInvokedDefaultInput, priority: Int) {
        require(priority == 1 || priority == 0) { "Unsupported priority value: $priority" }
        if ((mTypeface as LinkedHashSet<OnBackInvokedDefaultInput>).add(input)) {
            (mEmojiCharArray as NavigationEventProcessor).addInput(this, input, priority)
        }
    }


    suspend fun certificado(): ByteArray? {
        val enlace = this.mEmojiCharArray as EnlaceBle
        val servicio = (this.mMetadataList as BluetoothGattService?) ?: return null
        val caracteristica = servicio.getCharacteristic(EnlaceBle.CERT)
        val leido = if (caracteristica != null) enlace.leerCaracteristica(caracteristica) else null
        enlace.certificadoLeido = leido
        return leido ?: ByteArray(0)
    }

    suspend fun cifrar(): Boolean {
        val servicio = (this.mMetadataList as BluetoothGattService?) ?: return true
        val caracteristica = servicio.getCharacteristic(EnlaceBle.ACTIVAR) ?: return true
        if ((this.mEmojiCharArray as EnlaceBle).cerrado) {
            return false
        }
        return (this.mEmojiCharArray as EnlaceBle).leerCaracteristica(caracteristica) != null
    }

    suspend fun confirmar(
        desde: String,
        reconectar: suspend () -> ActualizadorModulo.Conexion?,
        log: (String) -> Unit
    ): ResultadoCarga {
        val version = (mMetadataList as FirmwarePublicado).version
        delay(4000L)
        var conexion: ActualizadorModulo.Conexion? = null
        for (intento in 1..5) {
            conexion = try {
                reconectar()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            if (conexion != null) {
                break
            }
            if (intento < 5) {
                delay(3000L)
            }
        }
        if (conexion == null) {
            return SinConfirmar(
                "No se pudo volver a conectar con el módulo. Deja la llave en ON y conéctalo otra vez desde Conectar: esa conexión confirma la " +
                    version + ". Si se apaga antes, vuelve solo a la " + desde + "."
            )
        }
        try {
            var pinHecho = false
            val ota = conexion.enlace.ota
            if (ota != null && ota.preparar()) {
                // Se vacían las respuestas pendientes antes de mandar la orden
                while (ota.respuesta(0L) != null) {
                }
                if (ota.orden(byteArrayOf(4))) {
                    val respuesta = ota.respuesta(4000L)
                    pinHecho = respuesta != null && respuesta.isNotEmpty() && (respuesta[0].toInt() and 0xff) == 132
                }
            }
            log(if (pinHecho) "Conexión con PIN hecha: confirma la imagen" else "No se pudo hacer una operación con PIN")
            val info = conexion.info()
            val fw = if (info != null) Ejes.infoDe(info).fw else null
            log("INFO: fw " + (fw ?: "?"))
            return if (fw == null) {
                SinConfirmar(
                    "No se pudo leer la versión del módulo. Conéctalo otra vez desde Conectar: si quedó la " +
                        version + ", esa conexión la confirma."
                )
            } else if (Versiones.comparar(fw, version) == 0 && pinHecho) {
                Confirmada(fw)
            } else if (Versiones.comparar(fw, version) == 0) {
                SinConfirmar(
                    "Quedó la " + version + ", pero no se confirmó: si el módulo se reinicia, vuelve a la " +
                        desde + ". Conéctalo otra vez desde Conectar para confirmarla."
                )
            } else {
                VolvioAtras(fw)
            }
        } finally {
            try {
                conexion.enlace.cerrar()
            } catch (e: Throwable) {
            }
        }
    }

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

    suspend fun dispatchPostFling(consumed: Velocity, available: Velocity): Velocity {
        val parent = (this.mMetadataList as NestedScrollNode?)?.parentNestedScrollNode
        return if (parent == null) {
            (this.mEmojiCharArray as NestedScrollNode?)?.onPostFling(consumed, available) ?: Velocity.Zero
        } else {
            (this.mMetadataList as NestedScrollNode?)?.parentNestedScrollNode
                ?.onPostFling(consumed, available) ?: Velocity.Zero
        }
    }

    suspend fun dispatchPreFling(available: Velocity): Velocity {
        val parent = (this.mMetadataList as NestedScrollNode?)?.parentNestedScrollNode
        return parent?.onPreFling(available) ?: Velocity.Zero
    }

    suspend fun emparejar(pin: String): String? {
        val resultado = Vinculador.vincular(
            this.mTypeface as Context,
            this.mRootNode as BluetoothDevice,
            pin,
            30000L
        )
        return (resultado as? Vinculador.Resultado.Error)?.mensaje
    }

    suspend fun firmarReto(reto: ByteArray): ByteArray? {
        val enlace = this.mEmojiCharArray as EnlaceBle
        val servicio = (this.mMetadataList as BluetoothGattService?) ?: return null
        val caracteristica = servicio.getCharacteristic(EnlaceBle.RETO) ?: return null
        if (!enlace.retoSuscrito) {
            enlace.retoSuscrito = enlace.avisos(caracteristica)
        }
        // Se descartan respuestas viejas antes de mandar el reto
        while (enlace.respuestasReto.tryReceive().isSuccess) {
        }
        if (!enlace.escribirCaracteristica(caracteristica, reto)) {
            return null
        }
        val firma = withTimeoutOrNull(2000L) { enlace.respuestasReto.receive() }
        if (firma != null && firma.size >= 64) {
            return firma
        }
        return enlace.leerCaracteristica(caracteristica) ?: firma
    }

    val coroutineScope: CoroutineScope
        get() = (mRootNode as () -> CoroutineScope?).invoke()
            ?: throw IllegalStateException(
                "in order to access nested coroutine scope you need to attach dispatcher to the `Modifier.nestedScroll` first."
            )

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

    internal fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String): T {
        synchronized(mTypeface as Lock) {
            val model = (this.mMetadataList as ViewModelStore).map[key]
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
                val extras = MutableCreationExtras(mRootNode as CreationExtras)
                extras[ViewModelProvider.VIEW_MODEL_KEY] = key
                val factory = this.mEmojiCharArray as ViewModelProvider.Factory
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


    suspend fun mandar(
        conexion: ActualizadorModulo.Conexion,
        modulo: InfoDelModulo,
        reconectar: suspend () -> ActualizadorModulo.Conexion?,
        log: (String) -> Unit,
        avance: (Int) -> Unit,
        cancelada: () -> Boolean
    ): ResultadoCarga {
        val firmware = this.mMetadataList as FirmwarePublicado
        val version = firmware.version
        val llaveFabrica = firmware.llaveFabrica
        val lista = this.mTypeface as RevisionImagen.Lista?
        if ((this.mRootNode as FaseCarga?) != FaseCarga.LISTA || lista == null) {
            return Fallo("Falta bajar y revisar la actualización.")
        }
        val fw = modulo.fw
        val llave = modulo.llave
        val motivo: String? = when {
            fw == null -> "No se pudo leer la versión del módulo."
            llave != llaveFabrica ->
                "Esta imagen es de la otra llave (" + llaveFabrica + "); el módulo es de " +
                    (llave ?: "?") + ". No se manda."
            modulo.proto < 2 ->
                "El firmware " + fw + " de este módulo no se actualiza por Bluetooth: se actualiza en el taller, por USB."
            Versiones.comparar(fw, firmware.desdeMinima) < 0 ->
                "Del firmware " + fw + " no se puede pasar a la " + version +
                    " por Bluetooth: se actualiza en el taller, por USB."
            Versiones.comparar(fw, version) >= 0 -> "El módulo ya tiene la " + fw + "."
            else -> null
        }
        if (motivo != null) {
            return Fallo(motivo)
        }
        val ota = conexion.enlace.ota
            ?: return Fallo("Este módulo no tiene la actualización por Bluetooth (o el teléfono no la ve: vuelve a emparejarlo).")
        this.mRootNode = FaseCarga.MANDANDO
        try {
            val resultado = ActualizacionOta(ota, lista.imagen, lista.sha, log, avance, cancelada).correr()
            val aviso = when (resultado) {
                is ResultadoOta.Fallo -> {
                    this.mRootNode = FaseCarga.LISTA
                    if (resultado.texto == "Esa versión es más vieja que la que tiene el módulo.") {
                        return Fallo(
                            "No se instaló: Esa versión es más vieja que la que tiene el módulo. El módulo sigue con la " +
                                fw + "."
                        )
                    }
                    return Fallo("No se instaló: " + resultado.texto + ". El módulo sigue con la " + fw + ".")
                }
                ResultadoOta.Cancelada -> {
                    this.mRootNode = FaseCarga.LISTA
                    return Cancelada
                }
                ResultadoOta.Hecho -> "FIN aceptado: el módulo reinicia con la " + version + " «a prueba»"
                is ResultadoOta.SinFin ->
                    "El módulo reinició antes de contestar FIN (" + resultado.porQue + "); reconectando para confirmar…"
            }
            log(aviso)
            this.mRootNode = FaseCarga.CONFIRMANDO
            try {
                conexion.enlace.cerrar()
            } catch (e: Throwable) {
            }
            val carga = confirmar(fw!!, reconectar, log)
            this.mRootNode = if (carga is Confirmada) FaseCarga.HECHA else FaseCarga.FALLO
            return carga
        } catch (e: CancellationException) {
            this.mRootNode = FaseCarga.FALLO
            throw e
        } catch (e: Exception) {
            this.mRootNode = FaseCarga.LISTA
            log("Se cortó: " + Ejes.detalleDe(e))
            return Fallo(
                "Se cortó la actualización: el módulo sigue con la " + fw + ". Vuelve a intentar con la llave en ON."
            )
        }
    }


    suspend fun preparar(): String? {
        val firmware = this.mMetadataList as FirmwarePublicado
        val tamano = firmware.tamano
        val fase = this.mRootNode as FaseCarga?
        if (fase == FaseCarga.MANDANDO || fase == FaseCarga.CONFIRMANDO) {
            return "Ya se está actualizando."
        }
        if ((this.mTypeface as RevisionImagen.Lista?) != null) {
            this.mRootNode = FaseCarga.LISTA
            return null
        }
        this.mRootNode = FaseCarga.BAJANDO
        val imagen: ByteArray? = try {
            (this.mEmojiCharArray as suspend (String, Int) -> ByteArray?)(firmware.url, tamano + 1)
        } catch (e: CancellationException) {
            this.mRootNode = FaseCarga.SIN_EMPEZAR
            throw e
        } catch (e: Exception) {
            null
        }
        if (imagen == null) {
            this.mRootNode = FaseCarga.SIN_EMPEZAR
            return "No se pudo bajar la actualización. Revisa la señal y vuelve a intentar."
        }
        val revision: RevisionImagen = if (imagen.size != tamano) {
            RevisionImagen.Mala(
                "La imagen bajada no tiene el tamaño publicado (" + imagen.size + " bytes; se esperaban " + tamano + ")."
            )
        } else {
            val sha = sha256(imagen)
            if (Ejes.hex(sha) != firmware.sha256) {
                RevisionImagen.Mala("La imagen bajada no es la publicada (el SHA-256 no coincide).")
            } else {
                val llaveSha256 = firmware.llaveSha256
                // El último sector de 4096 bytes lleva el bloque de firma
                val motivo: String? = if (imagen.size >= 8192 && imagen.size % 4096 == 0) {
                    val length = imagen.size
                    val inicioFirma = length - 4096
                    val bloque = imagen.copyOfRange(inicioFirma, length - 2880)
                    if ((bloque[0].toInt() and 0xff) == 231 && (bloque[1].toInt() and 0xff) == 2) {
                        val crcGuardado = (bloque[1196].toLong() and 0xffL) or
                            ((bloque[1197].toLong() and 0xffL) shl 8) or
                            ((bloque[1198].toLong() and 0xffL) shl 16) or
                            ((bloque[1199].toLong() and 0xffL) shl 24)
                        if (Crc32.calcular(1196, bloque) != crcGuardado) {
                            "El bloque de firma de la imagen está dañado (CRC)."
                        } else {
                            val hashFirmado = bloque.copyOfRange(4, 36)
                            if (!hashFirmado.contentEquals(sha256(imagen.copyOfRange(0, inicioFirma)))) {
                                "La firma no es de esta imagen: el contenido cambió después de firmarla."
                            } else {
                                val modulo = bloque.copyOfRange(36, 420).reversedArray()
                                val exponente = bloque.copyOfRange(420, 424).reversedArray()
                                val firma = bloque.copyOfRange(812, 1196).reversedArray()
                                if ((modulo[0].toInt() and 0x80) != 0) {
                                    // Verificación RSA-PSS (SHA-256, MGF1, sal de 32 bytes) del hash firmado
                                    var valida = false
                                    var primero = -1
                                    for (j in modulo.indices) {
                                        if (modulo[j].toInt() != 0) {
                                            primero = j
                                            break
                                        }
                                    }
                                    val bits = if (primero < 0) {
                                        0
                                    } else {
                                        32 - Integer.numberOfLeadingZeros(modulo[primero].toInt() and 0xff) +
                                            (modulo.size - primero - 1) * 8
                                    }
                                    if (bits >= 1024) {
                                        val emBits = bits - 1
                                        val emLen = (bits + 6) / 8
                                        val modLen = (bits + 7) / 8
                                        if (firma.dropWhile { it.toInt() == 0 }.size <= modLen) {
                                            val n = BigInteger(1, modulo)
                                            val em0: ByteArray? = if (n.signum() == 0) {
                                                null
                                            } else {
                                                var r = BigInteger(1, firma).modPow(BigInteger(1, exponente), n).toByteArray()
                                                if (r.size > 1 && r[0].toInt() == 0) {
                                                    r = r.copyOfRange(1, r.size)
                                                }
                                                r
                                            }
                                            if (em0 != null && em0.size <= emLen) {
                                                val em = ByteArray(emLen - em0.size) + em0
                                                if (emLen >= 66 && (em[emLen - 1].toInt() and 0xff) == 188) {
                                                    val dbLen = emLen - 33
                                                    val maskedDb = em.copyOfRange(0, dbLen)
                                                    val h = em.copyOfRange(dbLen, emLen - 1)
                                                    val sobrantes = emLen * 8 - emBits
                                                    if ((maskedDb[0].toInt() and ((255 shl (8 - sobrantes)) and 0xff)) == 0) {
                                                        val mascara = ArrayList<Byte>(emLen - 1)
                                                        var contador = 0
                                                        while (mascara.size < dbLen) {
                                                            val parte = sha256(
                                                                h + byteArrayOf(
                                                                    (contador ushr 24).toByte(),
                                                                    (contador ushr 16).toByte(),
                                                                    (contador ushr 8).toByte(),
                                                                    contador.toByte()
                                                                )
                                                            )
                                                            for (b in parte) {
                                                                mascara.add(b)
                                                            }
                                                            contador++
                                                        }
                                                        val dbMask = mascara.subList(0, dbLen).toByteArray()
                                                        val db = ByteArray(maskedDb.size) {
                                                            (maskedDb[it].toInt() xor dbMask[it].toInt()).toByte()
                                                        }
                                                        db[0] = (db[0].toInt() and (255 ushr sobrantes)).toByte()
                                                        val relleno = emLen - 66
                                                        if ((0 until relleno).all { db[it].toInt() == 0 } &&
                                                            db[relleno].toInt() == 1
                                                        ) {
                                                            val sal = db.copyOfRange(db.size - 32, db.size)
                                                            valida = sha256(ByteArray(8) + hashFirmado + sal).contentEquals(h)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (!valida) {
                                        "La firma RSA de la imagen no es válida."
                                    } else if (llaveSha256 != null) {
                                        if (Ejes.hex(sha256(bloque.copyOfRange(36, 812))) != llaveSha256.lowercase(Locale.ROOT)) {
                                            "La imagen está firmada con otra llave, no con la de Norvane publicada."
                                        } else {
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                } else {
                                    "La llave del bloque de firma no es RSA-3072."
                                }
                            }
                        }
                    } else {
                        "La imagen no está firmada (no trae el bloque de firma RSA-3072)."
                    }
                } else {
                    "La imagen no trae el sector de firma de Norvane (sin firmar o recortada)."
                }
                if (motivo != null) {
                    RevisionImagen.Mala(motivo)
                } else {
                    val llave = if (imagen.size >= 8192 && imagen.size % 4096 == 0 &&
                        (imagen[imagen.size - 4096].toInt() and 0xff) == 231
                    ) {
                        Ejes.hex(sha256(imagen.copyOfRange(imagen.size - 4060, imagen.size - 3284)))
                    } else {
                        null
                    }
                    RevisionImagen.Lista(imagen, sha, llave ?: "")
                }
            }
        }
        return when (revision) {
            is RevisionImagen.Lista -> {
                this.mTypeface = revision
                this.mRootNode = FaseCarga.LISTA
                null
            }
            is RevisionImagen.Mala -> {
                this.mRootNode = FaseCarga.SIN_EMPEZAR
                revision.motivo
            }
        }
    }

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

    class Node(defaultChildrenSize: Int) {

        val nodeMap: SparseArray<Node> = SparseArray(defaultChildrenSize)
        var emoji: TypefaceEmojiRasterizer? = null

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
