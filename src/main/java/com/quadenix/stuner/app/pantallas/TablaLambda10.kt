/*
 * Zero-argument callback whose action is chosen by caso, with four untyped captured values cast to
 * whatever that case expects. The cases apply an edited table, restart an infinite float
 * animation, launch coroutines, save a PIN, store chart channel choices, load a backup, read the
 * live cursor position on a 3D table, open or restyle a large gauge, and rebuild the favourite
 * indicator list. Both secondary constructors move the EstadoApp into tercero, so every case that
 * needs the app reads it from there. Case 7 returns a Pair or null, and every other case returns
 * Unit.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.`MutatorMutex$mutate$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.layout.`RootMeasurePolicy$$ExternalSyntheticLambda2`
import androidx.emoji2.text.EmojiProcessor
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda35
import com.quadenix.stuner.app.EstadoAppCargarRespaldo2
import com.quadenix.stuner.app.tablero.EstiloMedidor
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.app.tema.TemaKtLambda2
import com.quadenix.stuner.ecu.Bloqueo
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Tabla3D
import com.quadenix.stuner.modulo.ActivacionModulo
import com.quadenix.stuner.tablero.Favorito
import com.quadenix.stuner.tablero.Testigo
import com.quadenix.stuner.tablero.Testigos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Cada caso es una acción distinta; el tipo de los valores capturados depende del caso.
class TablaLambda10(
    private val primero: Any?,
    private val segundo: Any?,
    private val tercero: Any?,
    private val cuarto: Any?,
    private val caso: Int
) : () -> Any? {

    /**
     * Lets callers pass the app first and a MutableState second; the arguments are reordered so
     * the app lands in tercero.
     */
    constructor(app: EstadoApp, primero: Any?, segundo: MutableState<*>, cuarto: Any?, caso: Int) :
        this(primero, segundo, app, cuarto, caso)

    /**
     * Lets callers pass the app in second position; it is likewise stored in tercero.
     */
    constructor(primero: Any?, app: EstadoApp, segundo: Any?, cuarto: Any?, caso: Int) :
        this(primero, segundo, app, cuarto, caso)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (caso) {
            0 -> {
                val valores = primero as DoubleArray?
                val tabla = segundo as EjeTabla
                val app = tercero as EstadoApp
                val procesador = cuarto as EmojiProcessor
                // A null array means there is nothing to apply, so app.hoja is left as it is;
                // otherwise the values are applied with the Boolean held in the MutableState found
                // in procesador.mGlyphChecker, and then app.hoja is cleared.
                if (valores != null) {
                    tabla.aplicar(app, valores, (procesador.mGlyphChecker as MutableState<Boolean>).value)
                    app.hoja = null
                }
                return Unit
            }
            1 -> {
                val inicial = primero as Float
                val estado = segundo as InfiniteTransition.TransitionAnimationState<Float, AnimationVector1D>
                val objetivo = tercero as Float
                val spec = cuarto as InfiniteRepeatableSpec<Float>
                // The animation is rebuilt only when the start or target differs from the running
                // one. Calling this again with the same bounds leaves the animation running
                // instead of restarting it. When it is rebuilt, the parent transition is flagged
                // to refresh its children, and the animation is marked unfinished so it starts on
                // the next frame.
                if (inicial != estado.initialValue || objetivo != estado.targetValue) {
                    estado.initialValue = inicial
                    estado.targetValue = objetivo
                    estado.animation = TargetBasedAnimation(spec, Float.VectorConverter, inicial, objetivo, null)
                    estado.`this$0`.`refreshChildNeeded$delegate`.value = true
                    estado.isFinished = false
                    estado.startOnTheNextFrame = true
                }
                return Unit
            }
            2 -> {
                val alcance = primero as CoroutineScope
                val app = tercero as EstadoApp
                val primerEstado = segundo as MutableState<*>
                val segundoEstado = cuarto as MutableState<*>
                // The suspend block, built from the app and both states, runs in alcance; invoke
                // returns without waiting for it.
                alcance.launch(
                    block = `MutatorMutex$mutate$2`(app, primerEstado, segundoEstado, null, 4)
                        as suspend CoroutineScope.() -> Unit
                )
                return Unit
            }
            3 -> {
                guardarPedido(tercero as EstadoApp, primero as String, segundo as MutableState<String>, cuarto as MutableState<Boolean>)
                return Unit
            }
            4 -> {
                val app = tercero as EstadoApp
                val equipo = primero as Equipo
                val pin = segundo as MutableState<String>
                val guardadoPin = cuarto as MutableState<Boolean>
                // The typed PIN is saved for the device and marked as saved, and then the input
                // field is emptied.
                app.guardarPin(equipo, pin.value)
                guardadoPin.value = true
                pin.value = ""
                return Unit
            }
            5 -> {
                val canales = primero as ArrayList<*>
                val app = tercero as EstadoApp
                val alGuardar = segundo as (String) -> Unit
                val elegidos = cuarto as MutableState<List<Int>>
                val validos = ArrayList<Int>()
                // Indices outside canales are dropped; for example, with 3 channels a selection of
                // [0, 5, 2] keeps [0, 2].
                for (indice in elegidos.value) {
                    if (indice >= 0 && indice < canales.size) {
                        validos.add(indice)
                    }
                }
                // Each kept index is turned into text by a lambda that captures canales, and the
                // results are joined with commas. The same string is stored under the
                // visor.canales preference, passed to alGuardar, and then app.hoja is cleared.
                val seleccion = validos.joinToString(
                    ",",
                    transform = `RootMeasurePolicy$$ExternalSyntheticLambda2`(4, canales) as (Int) -> CharSequence
                )
                app.plataforma.guardarPreferencia("visor.canales", seleccion)
                alGuardar(seleccion)
                app.hoja = null
                return Unit
            }
            6 -> {
                val app = tercero as EstadoApp
                val ecu = primero as MemoriaEcu
                val opcion = segundo as State<Boolean>
                val etiqueta = cuarto as String
                val valor = opcion.value
                val alTerminar = EstadoAppLambda35(app, etiqueta, 1)
                // motivoNoCambiar returns a reason when a change is not allowed. In that case
                // alTerminar gets a Bloqueado result carrying that reason, and no load is
                // launched.
                val motivo = app.motivoNoCambiar(true, "Pasa a modo Afinación para cargar un respaldo", false)
                if (motivo != null) {
                    alTerminar.invoke(ResultadoCambio.Bloqueado(Bloqueo(motivo, false)))
                } else {
                    // Otherwise the current session connection is captured, and the backup load
                    // runs in app.alcance, reporting to the same alTerminar callback.
                    val conexion = app.sesion.conexion
                    app.alcance.launch(
                        block = EstadoAppCargarRespaldo2(app, ecu, valor, conexion, alTerminar, null)
                            as suspend CoroutineScope.() -> Unit
                    )
                }
                return Unit
            }
            7 -> {
                val vivos = primero as State<DatosVivos?>
                val tabla3d = segundo as Tabla3D
                val presionX = tercero as VistaPresion
                val presionY = cuarto as VistaPresion
                val datos = vivos.value
                val canalX = tabla3d.canalX
                // Each axis value is read from the live channel named by the table, through
                // datos.o with 0.0 as its first argument. A table with no channel, or no live
                // data, gives null.
                val x = if (canalX != null && datos != null) datos.o(0.0, canalX) else null
                val canalY = tabla3d.canalY
                val y = if (canalY != null && datos != null) datos.o(0.0, canalY) else null
                // A point is returned only when both axes resolve and rpm is above 0; missing data
                // counts as 0 rpm. Each value is converted for display by its own axis's
                // VistaPresion.
                if (x != null && y != null && (if (datos != null) datos.o(0.0, "rpm") else 0.0) > 0.0) {
                    return Pair(presionX.mostrar(x), presionY.mostrar(y))
                }
                return null
            }
            8 -> {
                val ini = primero as DefinicionIni
                val app = tercero as EstadoApp
                val grande = segundo as MedidorGrande
                val pagina = cuarto as PaginaTablero
                // The channels allowed by the INI definition are collected first, then app.hoja is
                // set to a composable that receives them together with the large gauge and the
                // page.
                val canales = canalesElegibles(ini)
                app.hoja = composableLambdaInstance(716804465, true, TemaKtLambda2(app, canales, grande, pagina, 9))
                return Unit
            }
            9 -> {
                val grande = primero as MedidorGrande
                val estilo = segundo as EstiloMedidor
                // The page's large gauge is replaced by a copy that keeps its first component and
                // takes the chosen style.
                cambiarMedidorGrande(
                    tercero as EstadoApp,
                    cuarto as PaginaTablero,
                    grande.copy(grande.component1(), estilo)
                )
                return Unit
            }
            else -> {
                val favorito = primero as Favorito
                val testigo = segundo as Testigo
                val lista = tercero as ArrayList<Favorito>
                val elegidos = cuarto as MutableState<List<String>>
                // One id is built for each recommended slot. The slot at favorito.lugar takes the
                // chosen testigo. Every other slot keeps the favourite already placed there, or
                // else the current selection at that position, or else the recommended default.
                val total = Testigos.RECOMENDADOS.size
                val ids = ArrayList<String>(total)
                for (lugar in 0 until total) {
                    val id: String
                    if (lugar != favorito.lugar) {
                        val otro = lista.firstOrNull { it.lugar == lugar }
                        if (otro != null) {
                            id = otro.testigo.id
                        } else {
                            val actuales = elegidos.value
                            // For example, with 4 recommended slots and a current list of 2 ids,
                            // slot 3 with no favourite falls back to RECOMENDADOS[3].
                            id = if (lugar >= 0 && lugar < actuales.size) actuales[lugar]
                            else Testigos.RECOMENDADOS[lugar]
                        }
                    } else {
                        id = testigo.id
                    }
                    ids.add(id)
                }
                // The whole list is replaced in one assignment, so it always holds exactly
                // RECOMENDADOS.size ids.
                elegidos.value = ids
                return Unit
            }
        }
    }
}
