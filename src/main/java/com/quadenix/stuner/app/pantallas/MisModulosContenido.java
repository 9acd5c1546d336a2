/*
 * Draws a module's order screen as a three-argument composable function (scope, composer, change
 * flags), with the part drawn chosen by modo. The header mode draws a title from the serial and
 * then a scroll container whose body is a second instance made by the other constructor, so
 * reaching the body this way places it inside the header's scroll area. The body looks for an
 * order already tied to the module, first in the known module's receipt and then in the account's
 * module list. It shows either a notice or an order form, then a contact row. Both constructors
 * store the same three values, and only the argument order picks the mode.
 */
package com.quadenix.stuner.app.pantallas;

import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.internal.Expect_jvmKt;

import com.quadenix.stuner.app.EstadoApp;
import com.quadenix.stuner.app.tema.Marca;
import com.quadenix.stuner.app.tema.PiezasKt;
import com.quadenix.stuner.modulo.ComprobanteModulo;
import com.quadenix.stuner.modulo.ModuloConocido;
import com.quadenix.stuner.modulo.ModuloDeCuenta;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class MisModulosContenido implements Function3 {
    // 0: cabecera con el número de pedido; 1: contenido desplazable
    public final int modo;
    public final ModuloConocido conocido;
    public final EstadoApp app;
    public final String serie;

    /**
     * Putting the known module first selects the body mode, and the header branch builds its
     * nested body through this constructor.
     */
    public MisModulosContenido(ModuloConocido moduloConocido, EstadoApp estadoApp, String serieModulo) {
        this.modo = 1;
        this.conocido = moduloConocido;
        this.app = estadoApp;
        this.serie = serieModulo;
    }

    @Override
    public final Object invoke(Object scope, Object composerArg, Object changedArg) {
        int modoActual = this.modo;
        NeverEqualPolicy neverEqualPolicy = Composer$Companion.Empty;
        Unit unit = Unit.INSTANCE;
        EstadoApp estadoApp = this.app;
        String serieModulo = this.serie;
        ModuloConocido moduloConocido = this.conocido;
        // Any modo other than 0 falls into the default branch, and the constructors only ever
        // assign 0 or 1.
        switch (modoActual) {
            case 0: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = (Integer) changedArg;
                // shouldExecute reads the change bits to decide whether this group must run; when
                // it returns false, skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
                    String titulo = "MINI BT ".concat(serieModulo);
                    boolean changedInstance = composer.changedInstance(estadoApp);
                    Object rememberedValue = composer.rememberedValue();
                    // The callback is rebuilt only on first composition, when the Empty sentinel
                    // comes back, or when a different EstadoApp instance arrives, so
                    // recompositions reuse the same Function0.
                    if (changedInstance || rememberedValue == neverEqualPolicy) {
                        rememberedValue = new InicioKt$$ExternalSyntheticLambda1(estadoApp, 28);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    PiezasKt.Cabecera("Número de pedido", titulo, (Function0) rememberedValue, null, null, composer, 6, 24);
                    // rememberComposableLambda stores the nested body under a fixed key so it
                    // survives recomposition, and the body gets the same module, state and serial
                    // as this header.
                    ComunKt.Desplazable_uFdPcIQ(null, 10.0f, Expect_jvmKt.rememberComposableLambda(-592821362, new MisModulosContenido(moduloConocido, estadoApp, serieModulo), composer), composer, 432, 1);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                GapComposer composer = (GapComposer) composerArg;
                int changed = (Integer) changedArg;
                if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
                    // The order is looked up first in the known module's receipt and then in the
                    // account list; a null result means neither source had one.
                    String pedido = null;
                    if (moduloConocido != null) {
                        ComprobanteModulo comprobanteModulo = moduloConocido.comprobante;
                        String pedidoComprobante = comprobanteModulo != null ? comprobanteModulo.pedido : null;
                        if (pedidoComprobante != null) {
                            pedido = pedidoComprobante;
                        }
                    }
                    // Sin comprobante: se busca el pedido entre los módulos de la cuenta
                    if (pedido == null) {
                        // The scan stops at the first account module whose serie equals
                        // serieModulo, and an empty list or no match leaves encontrado null.
                        // Example: serial A1 with no receipt and a list entry A1 tied to order P7
                        // gives pedido P7.
                        Iterator it = ((List) estadoApp.modulosCuenta$delegate.getValue()).iterator();
                        Object encontrado;
                        while (true) {
                            if (it.hasNext()) {
                                encontrado = it.next();
                                if (((ModuloDeCuenta) encontrado).serie.equals(serieModulo)) {
                                    break;
                                }
                            } else {
                                encontrado = null;
                                break;
                            }
                        }
                        ModuloDeCuenta moduloDeCuenta = (ModuloDeCuenta) encontrado;
                        if (moduloDeCuenta != null) {
                            pedido = moduloDeCuenta.pedido;
                        }
                    }
                    if (pedido != null) {
                        // The two branches use distinct group keys, so Compose replaces the slots
                        // instead of reusing them when an order appears or disappears.
                        composer.startReplaceGroup(1529325803);
                        PiezasKt.Aviso_sW7UJKQ("Este módulo ya está ligado al pedido " + pedido + ".", Marca.verde, null, "Pedido ligado", composer, 3072, 4);
                        composer.end(false);
                    } else {
                        composer.startReplaceGroup(1529329293);
                        CurvaKt.FormularioPedido(estadoApp, serieModulo, moduloConocido, composer, 8);
                        composer.end(false);
                    }
                    long verde = Marca.verde;
                    boolean changedInstance = composer.changedInstance(estadoApp);
                    Object rememberedValue = composer.rememberedValue();
                    if (changedInstance || rememberedValue == neverEqualPolicy) {
                        rememberedValue = new InicioKt$$ExternalSyntheticLambda1(estadoApp, 24);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    // The contact row is drawn after both the notice and the form, and its
                    // callback is remembered per EstadoApp in the same way as the header's.
                    PiezasKt.Fila_QdJeg3g("¿No lo encuentras?", "Escríbenos por WhatsApp", verde, false, null, false, 60.0f, (Function0) rememberedValue, null, null, composer, 1572918, 824);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }

    /**
     * Putting the serial first selects the header mode.
     */
    public MisModulosContenido(String serieModulo, EstadoApp estadoApp, ModuloConocido moduloConocido) {
        this.modo = 0;
        this.serie = serieModulo;
        this.app = estadoApp;
        this.conocido = moduloConocido;
    }
}
