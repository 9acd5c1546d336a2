/*
 * Supplies four composable bodies for the app screen, picked by classId. invoke receives a layout
 * scope, a GapComposer and an Int of change flags. Body 0 draws the animated screen stack inside a
 * box, adds overlay layers, an optional tappable message banner and an optional opening logo. Body
 * 1 draws the vibration switch in a row. Body 2 draws the vehicles header and a scrollable column
 * whose content is body 3, a new AppLambda3 sharing app and z, which lists vehicles and creation
 * buttons. Every body caches the lambdas it hands down in remembered slots, read in a fixed order,
 * and opens and closes groups in matched pairs.
 */
package com.quadenix.stuner.app

import androidx.compose.animation.AnimatedContentKt
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.pantallas.AperturaKt
import com.quadenix.stuner.app.pantallas.AvisosKt
import com.quadenix.stuner.app.pantallas.ComunKt
import com.quadenix.stuner.app.pantallas.ConectarLambda9
import com.quadenix.stuner.app.pantallas.CurvaKt
import com.quadenix.stuner.app.pantallas.PremiumKt
import com.quadenix.stuner.app.pantallas.QuemarLambda6
import com.quadenix.stuner.app.pantallas.TableroLambda21
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.app.tema.TemaKt
import com.quadenix.stuner.vehiculos.Vehiculo

import kotlin.Pair

/** Cuerpos componibles de App.kt; classId elige cuál se ejecuta. */
internal class AppLambda3(
    private val app: EstadoApp,
    private val z: Boolean,
    private val classId: Int,
) : kotlin.jvm.functions.Function3<Any?, Any?, Any?, Unit> {
    /**
     * Any classId other than 0, 1 or 2 falls to the else branch, so body 3 is reached by that
     * default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val base = Modifier
        // rememberedValue returns this sentinel while a slot has never been filled, which is how
        // each cache below detects its first run.
        val empty = Composer.Empty
        when (classId) {
            0 -> {
                val scope = p1 as BoxScope
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // When bits 1 and 2 of changed carry no state for the scope, the body works it out
                // itself: 4 if the composer reports the scope changed, 2 if not.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(scope)) 4 else 2)
                }
                // For example, changed = 18 (scope unchanged, 2, plus 16) gives 18 and 0x13 = 18,
                // so the first argument is false and shouldExecute may skip the whole body.
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    // la clave de la animación es el destino actual junto con el tamaño de la pila
                    val tamano = app.pila.size
                    // AnimatedContent treats a different pair as a new target, so pushing or
                    // popping changes the stack size and animates even when the destination is the
                    // same; AppLambda4 reads that size to choose the slide direction.
                    val pantalla = Pair(app.actual, tamano)
                    val cambioAnimacion = composer.changed(z)
                    // The transition spec is rebuilt only when z changes, because it captures z.
                    var transicion = composer.rememberedValue()
                    if (cambioAnimacion || transicion === empty) {
                        transicion = AppLambda4(0, z)
                        composer.updateRememberedValue(transicion)
                    }
                    // This key lambda never depends on app or z, so it is created once and kept.
                    var clave = composer.rememberedValue()
                    if (clave === empty) {
                        clave = AppLambda5(0)
                        composer.updateRememberedValue(clave)
                    }
                    AnimatedContentKt.AnimatedContent(
                        pantalla, null, transicion as Function1<Any?, Any?>, null, "pantalla",
                        clave as Function1<Any?, Any?>,
                        Expect_jvmKt.rememberComposableLambda(-261696904, AppLambda6(0, app), composer),
                        composer, 1794056,
                    )
                    // Keeps only the scope bits of changed and sets 0x40, e.g. changed = 4 becomes
                    // 68; both layers receive the same value.
                    val flagsCapas = (changed and 0xe) or 0x40
                    CurvaKt.Capas(scope, app, composer, flagsCapas)
                    // The two branches open groups with different keys and share the single end at
                    // 94, so the composer can tell which branch ran last time.
                    if (app.avisosNuevos) {
                        composer.startReplaceGroup(1194082804)
                        AvisosKt.CapaAvisos(scope, app, composer, flagsCapas)
                    } else {
                        composer.startReplaceGroup(-1638124323)
                    }
                    composer.end(false)
                    val mensaje = app.mensaje
                    if (mensaje != null) {
                        composer.startReplaceGroup(-1638049303)
                        // Rebuilt when either the app instance or the text changes, so the effect
                        // always captures the current pair.
                        val cambioMensaje = composer.changedInstance(app) or composer.changed(mensaje)
                        var efecto = composer.rememberedValue()
                        if (cambioMensaje || efecto === empty) {
                            efecto = EstadoAppComando(app, mensaje, null, 1)
                            composer.updateRememberedValue(efecto)
                        }
                        // Keyed on mensaje, so a new message cancels the running effect and starts
                        // it again.
                        Updater.LaunchedEffect(composer, mensaje, efecto as Function2<Any?, Any?, Any?>)
                        // align needs the BoxScope receiver, which is why the scope from p1 is
                        // used here.
                        val modifier = with(scope) { base.align(Alignment.BottomCenter) }
                            .padding(start = 16.dp, end = 16.dp, bottom = 92.dp)
                            .fillMaxWidth(1.0f)
                        val modifier1 = modifier.background(Color(4029296439L))
                        val cambioApp = composer.changedInstance(app)
                        var alTocar = composer.rememberedValue()
                        if (cambioApp || alTocar === empty) {
                            alTocar = AppLambda7(app, 0)
                            composer.updateRememberedValue(alTocar)
                        }
                        // clickable comes before padding(14.dp), so the padded area is part of the
                        // touch target.
                        val modifier2 = modifier1.clickable(onClick = alTocar as () -> Unit).padding(14.dp)
                        // recuadro del mensaje: nodo de Box emitido a mano con su texto dentro
                        val medida = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                        // The key hash, the composition locals and the materialized modifier are
                        // read before the node starts, then written into it by the set_impl calls.
                        val hash = composer.compositeKeyHashCode.hashCode()
                        val locales = composer.currentCompositionLocalScope()
                        val materializado = composer.materializeModifier(modifier2)
                        composer.startReusableNode()
                        // On first insertion a new LayoutNode is created; on later passes the
                        // existing node is reused and only its changed properties are updated.
                        if (composer.inserting) {
                            composer.createNode(LayoutNode.Constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, medida, ComposeUiNode.SetMeasurePolicy)
                        Updater.set_impl(composer, locales, ComposeUiNode.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, hash, ComposeUiNode.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, materializado, ComposeUiNode.SetModifier)
                        TextKt.Text_Nvy7gAk(
                            mensaje, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                            TemaKt.cuerpo_qokw3YI(14.sp, FontWeight.SemiBold, Color.White, composer, 0),
                            composer, 0, 0, 131070,
                        )
                        // end(true) closes the node started at 121; the following end(false)
                        // closes the replace group opened at 97.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1637568803)
                        composer.end(false)
                    }
                    // The logo appears only while the opening has not been seen, z is true and the
                    // animation settings enable it.
                    if (!app.aperturaVista && z && app.ajustesAnimacion.logo) {
                        composer.startReplaceGroup(1194106062)
                        val cambioApp = composer.changedInstance(app)
                        var alTerminar = composer.rememberedValue()
                        if (cambioApp || alTerminar === empty) {
                            // AppLambda7 with id 1 is the finish handler, separate from id 0 used
                            // for tapping the banner.
                            alTerminar = AppLambda7(app, 1)
                            composer.updateRememberedValue(alTerminar)
                        }
                        AperturaKt.AperturaLogo(alTerminar as Function0<Any?>, composer, 0)
                    } else {
                        composer.startReplaceGroup(-1637378339)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val scope = p1 as RowScope
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // The switch shows on only when vibration notices are enabled and the platform
                    // reports vibration.
                    val encendido = app.avisosVibracion && app.plataforma.tieneVibracion
                    val cambioApp = composer.changedInstance(app)
                    var alCambiar = composer.rememberedValue()
                    if (cambioApp || alCambiar === empty) {
                        // Rebuilt only when the app instance changes, so the switch keeps the same
                        // callback otherwise.
                        alCambiar = EstadoAppLambda4(app, 12)
                        composer.updateRememberedValue(alCambiar)
                    }
                    PiezasKt.Interruptor(encendido, z, alCambiar as Function1<Any?, Any?>, composer, 0, 0)
                    OffsetKt.Spacer(composer, base.width(6.dp))
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                val scope = p1 as ColumnScopeInstance
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // The count comes from a copy of the list cast from garaje.mRootNode, e.g.
                    // three vehicles give "3 en este teléfono".
                    val subtitulo = (app.garaje.mRootNode as ArrayList<*>).toList().size.toString() +
                        " en este teléfono"
                    val cambioApp = composer.changedInstance(app)
                    var alTocar = composer.rememberedValue()
                    if (cambioApp || alTocar === empty) {
                        alTocar = TableroLambda21(app, 20)
                        composer.updateRememberedValue(alTocar)
                    }
                    PiezasKt.Cabecera(
                        "Vehículos", subtitulo, alTocar as Function0<Any?>, null,
                        Expect_jvmKt.rememberComposableLambda(-1572477307, QuemarLambda6(app, 13), composer),
                        composer, 24582, 8,
                    )
                    // The scrollable content is this class again with classId 3, so the vehicle
                    // list below runs in that scroll area.
                    ComunKt.Desplazable_uFdPcIQ(
                        null, 8.0f,
                        Expect_jvmKt.rememberComposableLambda(1187824254, AppLambda3(app, z, 3), composer),
                        composer, 432, 1,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val scope = p1 as ColumnScopeInstance
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val garaje = app.garaje
                    // The empty-state message is only added; the loop and the buttons below still
                    // run, so the buttons show even with no vehicles.
                    if ((garaje.mRootNode as ArrayList<Vehiculo>).toList().isEmpty()) {
                        composer.startReplaceGroup(-962190947)
                        ComunKt.Vacio(
                            "Sin vehículos",
                            "Crea uno por carro: guarda sus respaldos, registros, su mapa y notas.", null,
                            composer, 54,
                        )
                    } else {
                        composer.startReplaceGroup(236943012)
                    }
                    composer.end(false)
                    // The loop sits in its own group; without item keys its remembered slots match
                    // by position, so a reordered list rebuilds the callbacks for rows whose
                    // vehiculo instance differs.
                    composer.startReplaceGroup(-962186971)
                    for (vehiculo in (garaje.mRootNode as ArrayList<Vehiculo>).toList()) {
                        // A vehicle is active when its id equals the String cast from
                        // garaje.mTypeface; a null there makes no row active.
                        val activo = vehiculo.id == (garaje.mTypeface as String?)
                        val equipoNombre = vehiculo.equipoNombre
                        val ecu = if (equipoNombre != null) "ECU: " + equipoNombre else null
                        val firma = vehiculo.firma
                        // Keeps the text after the last space, or the whole firma if it has no
                        // space.
                        val finFirma = firma?.substringAfterLast(' ')
                        // A blank serie counts as missing and adds no entry.
                        val serie = vehiculo.serie.takeIf { it.isNotBlank() }
                        // Example: equipoNombre "X", firma "A B" and a blank serie give "ECU: X ·
                        // B"; with all three missing the join is empty and the fallback text
                        // replaces it.
                        var detalle = arrayOf(ecu, finFirma, if (serie != null) "Serie " + serie else null)
                            .filterNotNull()
                            .joinToString(" · ")
                        if (detalle.isEmpty()) {
                            detalle = "Sin ECU asignada"
                        }
                        // The active row gets the green brand accent and the "ACTIVO" label; every
                        // other row gets Paletas.pizarra.b and no label.
                        val acento = if (activo) Marca.verde else Paletas.pizarra.b
                        val etiqueta = if (activo) "ACTIVO" else null
                        // Rebuilt when the app or this row's vehicle instance changes, so each
                        // row's tap handler captures its own vehicle.
                        val cambio = composer.changedInstance(app) or composer.changedInstance(vehiculo)
                        var alTocar = composer.rememberedValue()
                        if (cambio || alTocar === empty) {
                            alTocar = ConectarLambda9(app, vehiculo, 9)
                            composer.updateRememberedValue(alTocar)
                        }
                        PiezasKt.Fila_QdJeg3g(
                            vehiculo.nombre, detalle, acento, false, etiqueta, false, 0.0f,
                            alTocar as Function0<Any?>, null, null, composer, 0, 872,
                        )
                    }
                    composer.end(false)
                    OffsetKt.Spacer(composer, base.height(6.dp))
                    val azul = Marca.azul
                    val modifier = base.fillMaxWidth(1.0f)
                    // Depends on z as well as app because EstadoAppLambda0 captures both.
                    val cambioNuevo = composer.changedInstance(app) or composer.changed(z)
                    var alCrear = composer.rememberedValue()
                    if (cambioNuevo || alCrear === empty) {
                        alCrear = EstadoAppLambda0(app, z, 6)
                        composer.updateRememberedValue(alCrear)
                    }
                    PiezasKt.BotonInclinado_IbSSMzY(
                        "NUEVO VEHÍCULO", azul, modifier, 0L, 48.0f, false,
                        alCrear as Function0<Any?>, composer, 24966, 40,
                    )
                    val modifier1 = base.fillMaxWidth(1.0f)
                    // The premium state is read on every pass and handed to the secondary button
                    // as its sixth argument.
                    val bloqueado = PremiumKt.estadoPremium(app).bloqueado
                    val cambioApp = composer.changedInstance(app)
                    var desdeMapa = composer.rememberedValue()
                    if (cambioApp || desdeMapa === empty) {
                        desdeMapa = TableroLambda21(app, 22)
                        composer.updateRememberedValue(desdeMapa)
                    }
                    PiezasKt.BotonSecundario__b7W0Lw(
                        "DESDE UN MAPA BASE", modifier1, null, 46.0f, false, bloqueado,
                        desdeMapa as Function0<Any?>, composer, 3126, 20,
                    )
                    // The notice about an ECU without a vehicle is shown only when z is true and
                    // app.ecuSinVehiculo is set.
                    if (z && app.ecuSinVehiculo) {
                        composer.startReplaceGroup(-962150904)
                        PiezasKt.Aviso_sW7UJKQ(
                            "La ECU conectada todavía no tiene vehículo: ábrelo y toca «Asignar la ECU conectada».",
                            azul, null, null, composer, 6, 12,
                        )
                    } else {
                        composer.startReplaceGroup(238194916)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
