@file:JvmName("PremiumKt")

package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonIcono
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Pestanas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.cuenta.EstadoCuenta
import com.quadenix.stuner.cuenta.Membresia
import com.quadenix.stuner.cuenta.PermisoAfinar

/** Funciones de ST Premium que se muestran. */
val FUNCIONES = FuncionesPremium.todas


/**
 * Caja de ST Premium del Inicio: estado, funciones incluidas y, con
 * ST Premium bloqueado, el botón para desbloquear.
 */
@Composable
fun BloquePremiumInicio(app: EstadoApp) {
    val colores = LocalColores.current
    val premium = estadoPremium(app)
    // The whole box opens the Premium screen. Each function cell has its own click, which goes to
    // that function's destination instead.
    androidx.compose.foundation.layout.Column(
        Modifier.fillMaxWidth().panel(radio = 16.dp).clickable { app.ir(Destino.Premium) }.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconoLinea("estrella", 22f, Marca.ambar)
            Spacer(Modifier.width(10.dp))
            Text("ST Premium", Modifier.weight(1f), style = it(17.sp))
            if (premium.bloqueado) IconoLinea("candado", 18f, Marca.ambar)
            Text(
                if (premium.bloqueado) " Bloqueado" else " Activo",
                style = cuerpo(13.sp, FontWeight.Bold, if (premium.bloqueado) Marca.ambar else Marca.verde),
            )
        }
        // Las funciones en grilla compacta: dos columnas.
        FUNCIONES.chunked(2).forEach { fila ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // With an odd number of functions the last row has one cell, and its weight of 1
                // makes it fill the whole row.
                fila.forEach { f ->
                    Column(
                        Modifier.weight(1f)
                            .heightIn(min = 64.dp)
                            .panel(radio = 10.dp)
                            .clickable { app.ir(f.destino) }
                            .padding(10.dp),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(f.titulo, Modifier.weight(1f), style = cuerpo(14.sp, FontWeight.SemiBold))
                            if (premium.bloqueado) IconoLinea("candado", 15f, Marca.ambar)
                        }
                    }
                }
            }
        }
        Text(premium.detalle, style = cuerpo(12.5.sp, color = colores.tenue))
        // Without payment links a blocked user sees no unlock button here.
        if (premium.bloqueado && app.enlacesDePago) {
            BotonInclinado(
                "DESBLOQUEAR EN TIENDA.EXAMPLE",
                Marca.rojoST, Modifier.fillMaxWidth(),
                altura = 46.dp,
                onClick = { app.ir(Destino.Cuenta) },
            )
        }
    }
}

/**
 * Franja del Inicio que solo aparece con ST Premium bloqueado.
 */
@Composable
fun FranjaPremiumInicio(app: EstadoApp) {
    // Nothing is drawn unless ST Premium is blocked.
    if (!estadoPremium(app).bloqueado) return
    Row(
        Modifier.fillMaxWidth().panel(radio = 10.dp).clickable { app.ir(Destino.Premium) }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconoLinea("candado", 20f, Marca.ambar)
        Spacer(Modifier.width(10.dp))
        Text(
            "Afinar, autoafinación, medidor GPS, mapas base y Mis mapas son de ST Premium",
            Modifier.weight(1f), style = cuerpo(13.sp, FontWeight.Medium),
        )
        Text("Desbloquear", textAlign = TextAlign.End,
            style = cuerpo(13.sp, FontWeight.Bold, Marca.enlace))
    }
}

/**
 * Pantalla de ST Premium. Con la maqueta en la opción 'A' se muestra como
 * la pestaña Premium y sin botón de volver.
 */
@Composable
fun PantallaPremium(app: EstadoApp) {
    val colores = LocalColores.current
    val premium = estadoPremium(app)
    // Option 'A' shows this as the Premium tab, with no back action in the header.
    val estiloA = MaquetaPremium.opcion == 'A'
    // Unit as the key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { app.reiniciarDemostracion() }
    Pantalla(app, pestana = if (estiloA) Pestanas.PREMIUM else null) {
        Cabecera(
            "ST Premium", "Para afinar desde el teléfono",
            onAtras = if (estiloA) null else ({ app.atras() }),
        ) { AccionesCabecera(app) }
        Desplazable(espacio = 10.dp) {
            TarjetaEstadoPremium(app, premium)
            FUNCIONES.forEach { f ->
                Text(f.titulo, style = cuerpo(14.sp, FontWeight.SemiBold, colores.textoSuave))
            }
        }
    }
}

/**
 * Tarjeta con el estado de ST Premium y un botón según ese estado:
 *  - Cuenta bloqueada: "VER MI CUENTA".
 *  - ST Premium bloqueado: desbloquear (si hay enlaces de pago) y, sin
 *    sesión activa, "YA TENGO CUENTA: ENTRAR".
 *  - En otro caso: "VER MI CUENTA".
 */
@Composable
fun TarjetaEstadoPremium(app: EstadoApp, premium: EstadoPremium) {
    val cuenta   = app.cuenta
    val colores  = LocalColores.current
    // Color del ícono según el tipo de estado.
    val colorIcono = when (premium.tipo) {
        TipoPremium.BLOQUEADO -> Marca.ambar
        TipoPremium.PRUEBA    -> Marca.azul
        else                  -> Marca.verde
    }
    // Trial and gift states share the check glyph and differ only by icon color.
    val glifo = if (premium.bloqueado) "candado" else "ok"

    Column(
        Modifier.fillMaxWidth().panel(radio = 16.dp).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconoLinea(glifo, 34f, colorIcono)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(premium.titulo, style = it(19.sp))
                Text(premium.detalle,
                    style = cuerpo(13.sp, color = colores.textoSuave),
                    modifier = Modifier.padding(top = 2.dp))
            }
        }

        // Botón contextual: una sola acción clara según estado
        when {
            // Cuenta bloqueada → ver la cuenta
            premium.bloqueado && cuenta.estado.value is EstadoCuenta.Bloqueada ->
                BotonSecundario("VER MI CUENTA", Modifier.fillMaxWidth(), altura = 44.dp) { app.ir(Destino.Cuenta) }

            // ST Premium bloqueado → desbloquear
            premium.bloqueado -> {
                if (app.enlacesDePago) {
                    BotonInclinado("DESBLOQUEAR EN TIENDA.EXAMPLE",
                        Marca.rojoST, Modifier.fillMaxWidth(),
                        altura = 48.dp,
                        onClick = { app.ir(Destino.Cuenta) })
                }
                // Sin sesión activa se ofrece entrar con la cuenta.
                if (cuenta.estado.value !is EstadoCuenta.Activa) {
                    // This goes to the same account screen as the unlock button.
                    BotonSecundario("YA TENGO CUENTA: ENTRAR", Modifier.fillMaxWidth(), altura = 46.dp) {
                        app.ir(Destino.Cuenta)
                    }
                }
            }

            // ST Premium activo, prueba o regalo
            else -> BotonSecundario("VER MI CUENTA", Modifier.fillMaxWidth(), altura = 44.dp) { app.ir(Destino.Cuenta) }
        }
    }
}

/**
 * Abre la hoja para una función no permitida: con ST Premium bloqueado (y la
 * cuenta sin bloqueo) la de Premium; si no, la de no permitido.
 */
fun ventanaPremium(app: EstadoApp, no: PermisoAfinar.No, visible: FuncionVisible) {
    val premium = estadoPremium(app)
    // With the account blocked, the not-permitted sheet opens even if ST Premium is blocked,
    // matching the card's "VER MI CUENTA" path.
    if (premium.bloqueado && app.cuenta.estado.value !is EstadoCuenta.Bloqueada) {
        app.hoja = { PantallaPremium(app) }
        return
    }
    app.hoja = { PantallaNoPermitido(app, no) }
}

/**
 * Acciones de la cabecera: en el medidor, el reloj que abre el historial; y el "?" con la ayuda de
 * la pantalla que se muestra.
 */
@Composable
fun RowScope.AccionesCabecera(app: EstadoApp) {
    val medidor = app.actual == Destino.MedidorGps
    if (medidor) BotonIcono("reloj", "Historial", { app.ir(Destino.GpsHistorial) })
    AyudaCabecera(app, if (medidor) "medidor-gps" else "premium")
}

/**
 * Hoja de una función no permitida: el motivo y, según [PermisoAfinar.No.puedeEntrar],
 * entrar con la cuenta o verla.
 */
@Composable
fun PantallaNoPermitido(app: EstadoApp, no: PermisoAfinar.No) {
    val colores = LocalColores.current
    Column(
        Modifier.fillMaxWidth().panel(radio = 16.dp).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Aviso(no.motivo, Marca.azul)
        Text("El dashboard, los registros, el diagnóstico y calibrar los sensores siguen libres.",
            style = cuerpo(12.5.sp, color = colores.tenue))
        if (no.puedeEntrar) {
            BotonInclinado("INICIAR SESIÓN", Marca.azul, Modifier.fillMaxWidth(), altura = 48.dp,
                onClick = { app.hoja = null; app.ir(Destino.Cuenta) })
        } else {
            BotonSecundario("VER MI CUENTA", Modifier.fillMaxWidth(), altura = 46.dp, onClick = { app.hoja = null; app.ir(Destino.Cuenta) })
        }
        BotonEntendido { app.hoja = null }
    }
}
