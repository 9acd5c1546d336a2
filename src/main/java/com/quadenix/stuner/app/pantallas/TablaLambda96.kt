/*
 * Packs several composable bodies into one two-argument function object. A constructor picks a
 * classId and fills five slots, and invoke later casts those slots back to the types its branch
 * expects and renders that branch. Branch 0 draws a 3D surface, branch 1 wraps content in a
 * positioned Box with a text context menu, branch 2 opens the large-gauge editor, and every other
 * id opens a numeric editor for the end of a gauge's scale. Slot order differs per branch, so each
 * constructor must store values in the order its branch reads them.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.Escala
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.DefinicionIni
import kotlin.math.max

// classId selects which of the grouped lambdas this instance stands for.
class TablaLambda96 private constructor(val classId: Int, val primero: Any?, val segundo: Any?, val tercero: Any?, val cuarto: Any?, val quinto: Any?) :
    Function2<Any?, Any?, Any?> {

    /**
     * Builds id 1, storing state first and modifier last so branch 1 reads them in its slot order;
     * impl is later called as plain composable content.
     */
    constructor(modifier: Modifier, state: MutableState<*>, impl: ComposableLambda, provider: BasicTextContextMenuProvider, function: () -> Unit) :
        this(1, state, impl, provider, function, modifier)

    /**
     * Builds id 3, which reaches the else branch; the scale goes first because that branch reads
     * primero as the Escala.
     */
    constructor(app: EstadoApp, dato: DatoTablero, esc: Escala, conE: MedidorGrande, pagina: PaginaTablero) :
        this(3, esc, app, dato, pagina, conE)

    // reservado only keeps this constructor's signature apart from the others.
    constructor(primero: Any?, segundo: Any?, tercero: Any?, cuarto: Any?, quinto: Any?, reservado: Int, classId: Int) :
        this(classId, primero, segundo, tercero, cuarto, quinto)

    /**
     * Both arguments are ignored and the result is always Unit; a slot whose type does not match
     * its branch throws ClassCastException at its cast.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (classId) {
            0 -> {
                val xs = primero as DoubleArray
                val ys = segundo as DoubleArray
                val valores = tercero as DoubleArray
                val accion = cuarto as () -> Unit
                val modifier = quinto as Modifier
                Superficie3D(xs, ys, valores, accion, modifier)
                return kotlin.Unit
            }
            1 -> {
                val coordenadas = primero as MutableState<LayoutCoordinates?>
                val contenido = segundo as @Composable () -> Unit
                val menuTexto = tercero as androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
                val alMostrarDiente = cuarto as () -> Unit
                val modListener = quinto as Modifier
                // propagateMinConstraints passes the Box's minimum constraints on to its children,
                // and the remembered callback writes the latest layout coordinates into the shared
                // state after each placement.
                Box(
                    modifier = modListener.onGloballyPositioned(remember<(LayoutCoordinates) -> Unit> { { coordenadas.value = it } }),
                    contentAlignment = Alignment.TopStart,
                    propagateMinConstraints = true,
                ) {
                    contenido()
                    // Composed after the content, so the menu stacks above it inside the Box.
                    menuTexto.ContextMenu(alMostrarDiente)
                }
                return kotlin.Unit
            }
            2 -> {
                // Branch 2 reads slots in app, page, definition, context, gauge order, unlike the
                // else branch, which starts with the scale.
                val app = primero as EstadoApp
                val pagina = segundo as PaginaTablero
                val dato = tercero as DefinicionIni
                val medidor = cuarto as ContextoEcu
                val conE = quinto as MedidorGrande
                EditorMedidorGrande(app, pagina, dato, medidor, conE)
                return kotlin.Unit
            }
            else -> {
                val esc = primero as Escala
                val app = segundo as EstadoApp
                val dato = tercero as DatoTablero
                val pagina = cuarto as PaginaTablero
                val conE = quinto as MedidorGrande
                // With minimo -2, paso 0.5, maximo 10, decimales 0 and factor 2.0, this passes
                // current value 10, then 0.0 + 0.5 = 0.5, then 40, step 0.05 and 1 decimal; a
                // factor of exactly 1.0 keeps decimales. The callback forwards the edited value to
                // editarMedidorGrande for this page, gauge and data.
                EditorNumero(
                    app, "Escala hasta", esc.maximo, dato.unidades,
                    (if (esc.minimo < 0) 0.0 else esc.minimo) + esc.paso * 1,
                    esc.maximo * 4, esc.paso / 10, max(dato.decimales, if (dato.factor == 1.0) 0 else 1),
                    "El final de la escala del medidor. El vacío sigue a la izquierda del cero.",
                    false,
                ) { v -> app.editarMedidorGrande(pagina, conE, dato, v) }
                return kotlin.Unit
            }
        }
    }
}
