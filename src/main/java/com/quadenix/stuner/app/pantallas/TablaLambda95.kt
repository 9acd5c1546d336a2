/*
 * Picks one of five behaviours by tipo and casts the four captured values primero to cuarto to
 * whatever that behaviour needs. Branch 0 fits a 3D surface of a value grid into the available
 * box, animates its scale and centre, and stacks a gesture-handling surface canvas under an axes
 * canvas. Branch 1 emits a context-menu item, and branch 2 builds a cursor-drawing modifier for a
 * legacy text field. Branches 3 and 4 lay out a header with the ini menu or with a run's detail,
 * and any other tipo lists the lit warning lights. Most branches cache objects in the composer's
 * remember slots and rebuild them only when their inputs change, and every branch opens and closes
 * composer groups in matching pairs.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.animation.core.AnimateAsStateKt
import androidx.compose.animation.core.ArcSplineKt
import androidx.compose.animation.core.DurationBasedAnimationSpec
import androidx.compose.animation.core.SnapSpec
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuPopupPositionProviderKt
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.internal.InlineClassHelperKt
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowMeasurePolicy
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.input.internal.CursorAnimationState
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.`AndroidPopup_androidKt$$ExternalSyntheticLambda3`
import androidx.core.os.BundleKt
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.LocalAnimaciones
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.TemaContenidoDetalle
import com.quadenix.stuner.app.tema.TemaContenidoResumen
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.SesionEcuDesconectarTarea
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Menu
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.tablero.ListaTestigos
import com.quadenix.stuner.tablero.Testigo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Holds four untyped captures and a tipo selector. The captures mean nothing outside the branch
 * that tipo picks, so pairing a tipo with the wrong kinds of values fails with ClassCastException
 * when invoke runs.
 */
class TablaLambda95(
    @JvmField val primero: Any?,
    @JvmField val segundo: Any?,
    @JvmField val tercero: Any?,
    @JvmField val cuarto: Any?,
    @JvmField val tipo: Int
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Builds the context-menu-item variant, with tipo fixed at 1. The scope goes into segundo,
     * which branch 1 never reads.
     */
    constructor(
        etiqueta: Function2<*, *, *>,
        scope: ContextMenuScope,
        contenido: Function3<*, *, *, *>,
        alPulsar: Function0<*>
    ) : this(etiqueta, scope, contenido, alPulsar, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(receptor: Any?, composerArg: Any?, cambiosArg: Any?): Any? {
        val modifier: Modifier = Modifier
        val vacio = Composer.Empty
        val unit = Unit
        when (tipo) {
            0 -> {
                val ejeX = primero as DoubleArray
                val ejeY = segundo as DoubleArray
                val valores = tercero as DoubleArray
                val accion = cuarto as Function0<*>
                val ambito = receptor as BoxWithConstraintsScopeImpl
                val composer = composerArg as GapComposer
                var cambios = cambiosArg as Int
                val uno: Double = 1.0
                val menosUno: Double = -1.0
                val constraints = ambito.constraints
                // When the caller left the receiver's change bits unset, they are filled in from
                // composer.changed: 4 when it changed, 2 when it did not. The skip test below
                // reads these bits.
                if ((cambios and 6) == 0) {
                    cambios = cambios or if (composer.changed(ambito)) 4 else 2
                }
                // The body runs unless the flags mark the receiver as unchanged and the call as
                // skippable; in that case skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute((cambios and 0x13) != 18, cambios and 1)) {
                    // The layout counts as wide when the width exceeds 1.6 times the height. For
                    // 800×400 dp, 800 > 640, so apaisado is true.
                    val apaisado = Dp.compareTo_0680j_4(ambito.getMaxWidth_D9Ej5fM(), ambito.getMaxHeight_D9Ej5fM() * 1.6f) > 0
                    // Remember pattern used throughout: read the slot, and if it holds
                    // Composer.Empty (first composition) or a key changed, build a new value and
                    // store it. The rotation starts at -0.75 and, unlike the tilt, is never reset
                    // by an orientation change.
                    var guardadoGiro = composer.rememberedValue()
                    if (guardadoGiro === vacio) {
                        guardadoGiro = ParcelableSnapshotMutableFloatState(-0.75f)
                        composer.updateRememberedValue(guardadoGiro)
                    }
                    val giro = guardadoGiro as ParcelableSnapshotMutableFloatState
                    val cambioApaisado = composer.changed(apaisado)
                    var guardadoInclinacion = composer.rememberedValue()
                    // The tilt restarts at 0.5 when wide or 0.62 when narrow each time apaisado
                    // flips.
                    if (cambioApaisado || guardadoInclinacion === vacio) {
                        val inicial = if (apaisado) 0.5f else 0.62f
                        guardadoInclinacion = ParcelableSnapshotMutableFloatState(inicial)
                        composer.updateRememberedValue(guardadoInclinacion)
                    }
                    val inclinacion = guardadoInclinacion as ParcelableSnapshotMutableFloatState
                    val cambioVista = composer.changed(apaisado)
                    var guardadoVista = composer.rememberedValue()
                    // vista snapshots the current rotation and tilt as a Pair. It is rebuilt on an
                    // orientation change, so the fit below uses the new tilt at once.
                    if (cambioVista || guardadoVista === vacio) {
                        guardadoVista = Updater.`mutableStateOf$default`(Pair(giro.floatValue, inclinacion.floatValue))
                        composer.updateRememberedValue(guardadoVista)
                    }
                    val vista = guardadoVista as MutableState<Any?>
                    val colores = composer.consume(LocalColores) as Colores
                    val columnas = ejeX.size
                    val filas = ejeY.size
                    // min() and max() throw on an empty array, so valores must hold at least one
                    // cell. These two bounds feed nz for every point and are also passed to both
                    // draw lambdas.
                    val minimo = valores.min()
                    val maximo = valores.max()
                    // The bounding box comes from the vista snapshot, not from the live giro and
                    // inclinacion states, so the fit changes only when vista is replaced.
                    val vistaActual = vista.value as Pair<*, *>
                    val giroVista = (vistaActual.first as Number).toFloat()
                    val inclinacionVista = (vistaActual.second as Number).toFloat()
                    // Caja envolvente de la malla proyectada y de sus esquinas a altura cero.
                    val minX = Ref.FloatRef()
                    minX.element = Float.MAX_VALUE
                    val maxX = Ref.FloatRef()
                    maxX.element = -Float.MAX_VALUE
                    val minY = Ref.FloatRef()
                    minY.element = Float.MAX_VALUE
                    val maxY = Ref.FloatRef()
                    maxY.element = -Float.MAX_VALUE
                    for (fila in 0 until filas) {
                        for (columna in 0 until columnas) {
                            // valores is row-major with columnas cells per row. With 3 columns,
                            // fila 1 columna 2 reads index 5, so the array needs filas*columnas
                            // cells.
                            incluir(minX, maxX, minY, maxY,
                                plano(giroVista, inclinacionVista,
                                    fx(columnas, columna),
                                    fy(filas, fila),
                                    nz(maximo, minimo, valores[fila * columnas + columna])))
                        }
                    }
                    // Adding the four corners of the unit square at height zero keeps the floor
                    // plane inside the fit even when every value lies far above or below it.
                    for (esquina in listOf(Pair(menosUno, menosUno), Pair(uno, menosUno),
                            Pair(uno, uno), Pair(menosUno, uno))) {
                        incluir(minX, maxX, minY, maxY,
                            plano(giroVista, inclinacionVista, esquina.first, esquina.second, 0.0))
                    }
                    // Converts 12 dp of padding per side into pixels for the current density.
                    val margen = (composer.consume(CompositionLocalsKt.LocalDensity) as Density).toPx_0680j_4(12.0f)
                    val ancho = Constraints.getMaxWidth_impl(constraints).toFloat()
                    val alto = Constraints.getMaxHeight_impl(constraints).toFloat()
                    val margenes = 2.0f * margen
                    // Takes the smaller per-axis scale so the whole box fits. With 1000×600 px, 24
                    // px padding and a 2.0×1.5 box, (1000-48)/2 = 476 and (600-48)/1.5 = 368, so
                    // escala is 368.
                    var escala = Math.min((ancho - margenes) / (maxX.element - minX.element),
                        (alto - margenes) / (maxY.element - minY.element))
                    // Sets a floor of 1 px per unit. This also catches a negative result when the
                    // area is smaller than the padding.
                    if (escala < 1.0f) {
                        escala = 1.0f
                    }
                    // With animations on, changes ease over 280 ms; otherwise SnapSpec jumps
                    // straight to the new value.
                    val spec: DurationBasedAnimationSpec<Float> =
                        if (composer.consume(LocalAnimaciones) as Boolean) {
                            ArcSplineKt.`tween$default`(280, 6, null)
                        } else {
                            SnapSpec()
                        }
                    val escalaAnimada = AnimateAsStateKt.animateFloatAsState(escala, spec, "escala3d", composer)
                    // These offsets move the box centre to the canvas centre. With ancho 1000,
                    // minX -1 and maxX 1, the offset is 500 - 0 = 500.
                    val centroX = AnimateAsStateKt.animateFloatAsState(ancho / 2.0f
                        - (minX.element + maxX.element) * escala / 2.0f, spec, "centro3dX", composer)
                    val centroY = AnimateAsStateKt.animateFloatAsState(alto / 2.0f
                        - (minY.element + maxY.element) * escala / 2.0f, spec, "centro3dY", composer)
                    val relleno: FillElement = SizeKt.FillWholeMaxSize
                    // Both canvases fill the box, are clipped to it and draw in their own graphics
                    // layer.
                    val capa = ColorKt.`graphicsLayer_56HxDYs$default`(BlurKt.clipToBounds(relleno), 0.0f,
                        null, 1048575)
                    val cambioGestos = composer.changed(vista) or composer.changed(inclinacion)
                    var guardadoGestos = composer.rememberedValue()
                    if (cambioGestos || guardadoGestos === vacio) {
                        guardadoGestos = TablaSuperficie3DGestos(giro, inclinacion, vista)
                        composer.updateRememberedValue(guardadoGestos)
                    }
                    // Keying pointerInput on apaisado restarts the gesture handler when the
                    // orientation changes. The handler is built from giro, inclinacion and vista.
                    val conGestos = SuspendingPointerInputFilterKt.pointerInput(capa, apaisado,
                        guardadoGestos as PointerInputEventHandler)
                    // The surface draw lambda is rebuilt when the grid size, values, range,
                    // colours or any animated state changes. It is given the giro and inclinacion
                    // states, not the vista snapshot.
                    val cambioDibujo = composer.changed(filas) or composer.changed(columnas) or
                        composer.changedInstance(valores) or composer.changed(inclinacion) or
                        composer.changed(centroX) or composer.changed(escalaAnimada) or
                        composer.changed(centroY) or composer.changed(maximo) or
                        composer.changed(minimo) or composer.changed(colores)
                    var guardadoDibujo = composer.rememberedValue()
                    if (cambioDibujo || guardadoDibujo === vacio) {
                        guardadoDibujo = TablaDibujoSuperficie(filas, columnas, valores, colores,
                            maximo, minimo, giro, inclinacion, centroX, escalaAnimada, centroY)
                        composer.updateRememberedValue(guardadoDibujo)
                    }
                    // The surface canvas carries the gesture modifier. The axes canvas is emitted
                    // after it, so it draws on top and has no input handler of its own.
                    ImageKt.Canvas(conGestos, guardadoDibujo as (DrawScope) -> Unit, composer, 0)
                    val capaEjes = ColorKt.`graphicsLayer_56HxDYs$default`(BlurKt.clipToBounds(relleno), 0.0f,
                        null, 1048575)
                    // Axis drawing also depends on accion and the ejeX and ejeY arrays, so it has
                    // its own set of keys.
                    val cambioEjes = composer.changed(accion) or composer.changedInstance(ejeX) or
                        composer.changed(columnas) or composer.changedInstance(ejeY) or
                        composer.changed(filas) or composer.changed(maximo) or
                        composer.changed(minimo) or composer.changedInstance(valores) or
                        composer.changed(inclinacion) or composer.changed(centroX) or
                        composer.changed(escalaAnimada) or composer.changed(centroY)
                    var guardadoEjes = composer.rememberedValue()
                    if (cambioEjes || guardadoEjes === vacio) {
                        guardadoEjes = TablaDibujoEjes(accion, ejeX, columnas, ejeY, filas, valores,
                            maximo, minimo, giro, inclinacion, centroX, escalaAnimada, centroY)
                        composer.updateRememberedValue(guardadoEjes)
                    }
                    ImageKt.Canvas(capaEjes, guardadoEjes as (DrawScope) -> Unit, composer, 6)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                // In this branch primero gives the label, tercero the content and cuarto the click
                // action; the receiver is the menu colours.
                val etiqueta = primero as (Any?, Any?) -> Any?
                val contenido = tercero as Function3<*, *, *, *>
                val alPulsar = cuarto as Function0<*>
                val colores = receptor as ContextMenuColors
                val composer = composerArg as GapComposer
                var cambios = cambiosArg as Int
                if ((cambios and 6) == 0) {
                    cambios = cambios or if (composer.changed(colores)) 4 else 2
                }
                if (composer.shouldExecute((cambios and 0x13) != 18, cambios and 1)) {
                    // The label is itself composable and is invoked with the composer. A blank
                    // result throws IllegalStateException before anything is emitted.
                    val texto = etiqueta(composer, 0) as String
                    if (texto.isBlank()) {
                        InlineClassHelperKt.throwIllegalStateException("Label must not be blank")
                    }
                    // Hands off to the shared item body with the enabled flag fixed to true. The
                    // colours' change bits are shifted left by 9 and masked with 0x1c00 before
                    // going into the callee's flag int.
                    ContextMenuPopupPositionProviderKt.`_lambda$_1571120048`.invoke(texto, true, colores,
                        contenido, alPulsar, composer, (cambios shl 9) and 0x1c00)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val color = primero as SolidColor
                val estado = segundo as LegacyTextFieldState
                val valor = tercero as TextFieldValue
                val seleccion = valor.selection
                val mapeo = cuarto as OffsetMapping
                // This branch acts as a modifier factory: base is the incoming Modifier, and the
                // result starts as the empty Modifier and is replaced only when a cursor must be
                // drawn.
                val base = receptor as Modifier
                val composer = composerArg as GapComposer
                var resultado = modifier
                // Opens the outer group that is closed at the end of the branch. Each inner branch
                // opens and closes its own replace group, so the slot layout stays consistent as
                // the condition flips.
                composer.startReplaceGroup(-84507373)
                val parpadeo = composer.consume(CompositionLocalsKt.LocalCursorBlinkEnabled) as Boolean
                val cambioParpadeo = composer.changed(parpadeo)
                var guardadoCursor = composer.rememberedValue()
                // A new cursor animation state is made whenever the blink setting changes.
                if (cambioParpadeo || guardadoCursor === vacio) {
                    guardadoCursor = CursorAnimationState(parpadeo)
                    composer.updateRememberedValue(guardadoCursor)
                }
                val cursor = guardadoCursor as CursorAnimationState
                // 16L es el color sin especificar: sin color no se dibuja el cursor.
                val conColor = color.value != 16L
                // The cursor is drawn only when the window and the field both have focus, the
                // selection is a single caret and the brush has a colour. In every other case
                // resultado stays the empty Modifier.
                if ((composer.consume(CompositionLocalsKt.LocalWindowInfo) as WindowInfo).isWindowFocused
                        && estado.hasFocus && TextRange.getCollapsed_impl(seleccion) && conColor) {
                    composer.startReplaceGroup(-707487962)
                    val texto: AnnotatedString = valor.annotatedString
                    val rango = TextRange(seleccion)
                    val cambioCursor = composer.changedInstance(cursor)
                    var guardadoEfecto = composer.rememberedValue()
                    if (cambioCursor || guardadoEfecto === vacio) {
                        guardadoEfecto = SesionEcuDesconectarTarea(cursor, null, 6)
                        composer.updateRememberedValue(guardadoEfecto)
                    }
                    // The effect is keyed on the text and the caret range, so typing or moving the
                    // caret restarts it.
                    Updater.LaunchedEffect(texto, rango, guardadoEfecto as suspend CoroutineScope.() -> Unit, composer)
                    // The draw lambda is rebuilt when the cursor state, offset mapping, value,
                    // field state or colour changes.
                    val cambioDibujo = composer.changedInstance(cursor) or composer.changedInstance(mapeo) or
                        composer.changed(valor) or composer.changedInstance(estado) or composer.changed(color)
                    var guardadoDibujo = composer.rememberedValue()
                    if (cambioDibujo || guardadoDibujo === vacio) {
                        val dibujo = `AndroidPopup_androidKt$$ExternalSyntheticLambda3`(cursor,
                            mapeo, valor, estado, color, 2)
                        composer.updateRememberedValue(dibujo)
                        guardadoDibujo = dibujo
                    }
                    // Wraps base in a content-drawing step that uses that lambda.
                    resultado = BlurKt.drawWithContent(base, guardadoDibujo as ContentDrawScope.() -> Unit)
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-705473241)
                    composer.end(false)
                }
                composer.end(false)
                return resultado
            }
            3 -> {
                val titulo = primero as String
                val app = segundo as EstadoApp
                val menu = tercero as Menu
                val ini = cuarto as DefinicionIni
                val composer = composerArg as GapComposer
                val cambios = cambiosArg as Int
                // Branches 3 and the last one read no receiver bits, so their skip test uses the
                // 0x11 mask compared with 16 instead of 0x13 and 18.
                if (composer.shouldExecute((cambios and 0x11) != 16, cambios and 1)) {
                    val cambioApp = composer.changedInstance(app)
                    var guardadoVolver = composer.rememberedValue()
                    // The back action is recreated only when the app state instance changes.
                    if (cambioApp || guardadoVolver === vacio) {
                        guardadoVolver = ComunAccion(app, 23)
                        composer.updateRememberedValue(guardadoVolver)
                    }
                    // The header shows the title with a fixed subtitle, the back action and a help
                    // slot built from app.
                    Cabecera(titulo, "Men\u00fa del .ini", guardadoVolver as () -> Unit, null,
                        Expect_jvmKt.rememberComposableLambda(-2058419898,
                            AyudaContenido(app, 7), composer), composer, 24624, 8)
                    // The menu body is built from menu, app and ini and placed inside Desplazable.
                    Desplazable(null, 6.0f,
                        Expect_jvmKt.rememberComposableLambda(582990061,
                            CurvaContenidoMenu(menu, app, ini, 1), composer), composer, 432, 1)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                // pasada may be null when there is no run to show; pasadas is the full list it is
                // looked up in.
                val pasada = primero as Pasada?
                val app = segundo as EstadoApp
                val pasadas = tercero as List<Pasada>
                val colores = cuarto as Colores
                val columna = receptor as ColumnScopeInstance
                val composer = composerArg as GapComposer
                var cambios = cambiosArg as Int
                if ((cambios and 6) == 0) {
                    cambios = cambios or if (composer.changed(columna)) 4 else 2
                }
                if (composer.shouldExecute((cambios and 0x13) != 18, 1 and cambios)) {
                    // Las pasadas van de la más reciente a la más antigua; se numeran al revés.
                    val titulo = if (pasada != null) {
                        // For example, with 5 runs the first entry reads "Pasada 5" and the last
                        // "Pasada 1". An id that is not found gives -1, which is treated as 0, so
                        // it also reads "Pasada 5".
                        val indice = pasadas.indexOfFirst { it.id == pasada.id }
                        "Pasada " + (pasadas.size - (if (indice < 0) 0 else indice))
                    } else {
                        "Pasada"
                    }
                    // The subtitle is the vehicle (or "Sin vehículo" when it is null), a middle
                    // dot and the run's date. With no run there is no subtitle.
                    val subtitulo: String? = if (pasada != null) {
                        val vehiculo = pasada.vehiculo
                        (vehiculo ?: "Sin veh\u00edculo") + " \u00b7 " + pasada.fecha
                    } else {
                        null
                    }
                    val cambioApp = composer.changedInstance(app)
                    var guardadoVolver = composer.rememberedValue()
                    if (cambioApp || guardadoVolver === vacio) {
                        guardadoVolver = InicioAccion(app, 13)
                        composer.updateRememberedValue(guardadoVolver)
                    }
                    Cabecera(titulo, subtitulo, guardadoVolver as () -> Unit, null,
                        Expect_jvmKt.rememberComposableLambda(516881602,
                            AyudaContenidoPasada(8, app, pasada), composer), composer, 24576, 8)
                    // The two branches open replace groups with different keys, so the composer
                    // can tell the empty and filled layouts apart when a run appears or
                    // disappears.
                    if (pasada == null) {
                        composer.startReplaceGroup(-1621463659)
                        Vacio("Sin pasadas", "Mide una desde el dashboard: Medidor GPS.", null, composer, 54)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1621381013)
                        composer.end(false)
                        // mejor is the best value across all runs for the main milestone of this
                        // run's test, or null when the map has no entry. The detail and summary
                        // panes then split the remaining column height through weight 1.
                        val mejor = Ejes.mejores(pasadas)[Ejes.hitoPrincipal(pasada.prueba)] as Double?
                        DosColumnas(ColumnScopeInstance.`weight$default`(columna, modifier, 1.0f), 10.0f,
                            Expect_jvmKt.rememberComposableLambda(1213062234,
                                TemaContenidoDetalle(pasada, colores, mejor, app, 6), composer),
                            Expect_jvmKt.rememberComposableLambda(528831929,
                                TemaContenidoResumen(pasada, colores, app, 13), composer),
                            composer, 3504, 0)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                // Any tipo other than 0 to 4 lands here. encendidos holds the ids of the lit
                // lights and datos the live data state.
                val colores = primero as Colores
                val encendidos = segundo as Set<*>
                val lista = tercero as ListaTestigos
                val datos = cuarto as State<*>
                val composer = composerArg as GapComposer
                val cambios = cambiosArg as Int
                if (composer.shouldExecute((cambios and 0x11) != 16, cambios and 1)) {
                    // With no live data a notice is shown, but the loop below still runs over
                    // encendidos.
                    if (datos.value == null) {
                        composer.startReplaceGroup(-1408126060)
                        TextKt.Text_Nvy7gAk("Sin datos en vivo", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                            cuerpo(BundleKt.getSp(13), null, colores.tenue, composer, 2),
                            composer, 6, 0, 131070)
                        composer.end(false)
                    } else {
                        // With data but no lit lights, a notice is shown; otherwise an empty group
                        // keeps the structure the same.
                        if (encendidos.isEmpty()) {
                            composer.startReplaceGroup(-1408122444)
                            TextKt.Text_Nvy7gAk("Ninguno encendido", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                                cuerpo(BundleKt.getSp(13), null, colores.tenue, composer, 2),
                                composer, 6, 0, 131070)
                        } else {
                            composer.startReplaceGroup(-702060337)
                        }
                        composer.end(false)
                    }
                    val testigos = lista.testigos
                    val cantidad = testigos.size
                    var i = 0
                    // Indexed loop over the list. i is advanced before the check, so continue
                    // moves on to the next light.
                    while (i < cantidad) {
                        val testigo = testigos[i] as Testigo
                        i++
                        if (encendidos.contains(testigo.id)) {
                            composer.startReplaceGroup(-1408118032)
                            val vertical = Alignment.CenterVertically
                            // The row is emitted inline with a start-aligned, vertically centred
                            // measure policy. A layout node is created on first insertion or
                            // reused after that, and its policy, locals, key hash and modifier are
                            // set in that order.
                            val politica: RowMeasurePolicy = RowKt.rowMeasurePolicy(OffsetKt.Start, vertical, composer,
                                48)
                            val claveHash = composer.compositeKeyHashCode.hashCode()
                            val locales: PersistentCompositionLocalHashMap = composer.currentCompositionLocalScope()
                            val modificador = AbsoluteAlignment.materializeModifier(composer, modifier)
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode(LayoutNode.Constructor)
                            } else {
                                composer.useNode()
                            }
                            Updater.set_impl(composer, politica, ComposeUiNode.SetMeasurePolicy)
                            Updater.set_impl(composer, locales, ComposeUiNode.SetResolvedCompositionLocals)
                            Updater.set_impl(composer, claveHash, ComposeUiNode.SetCompositeKeyHash)
                            Updater.reconcile_impl(composer)
                            Updater.set_impl(composer, modificador, ComposeUiNode.SetModifier)
                            // Each row shows a dot coloured from the light's colour, a 7 dp gap
                            // and the name in bold at 13 sp.
                            Punto(colorTestigo(testigo.color), composer, 0)
                            OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(modifier, 7.0f))
                            TextKt.Text_Nvy7gAk(testigo.nombre, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                                cuerpo(BundleKt.getSp(13), FontWeight.Bold, colores.texto,
                                    composer, 0), composer, 0, 0, 131070)
                            // end(true) closes the layout node and end(false) closes the replace
                            // group opened for this light.
                            composer.end(true)
                            composer.end(false)
                            continue
                        }
                        composer.startReplaceGroup(-701742897)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
